/*
 * Decides the first real screen from the saved user, forwards the alerts flag, and closes itself.
 */
package com.garlanor.mystorm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.SessionStore;
import com.garlanor.mystorm.Shared;

/**
 * The launcher. Restores the saved user, then opens MainActivity for a registered user and
 * RegisterActivity otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.splash);
        // Always reads the store, so a user saved by an earlier run replaces whatever Shared.user
        // held.
        Shared.user = SessionStore.restoreUser(this);

        Intent intent = new Intent(this, Shared.user == null ? RegisterActivity.class : MainActivity.class);
        // Set on the intent of a push notification, so the alerts are shown first.
        intent.putExtra(MainActivity.EXTRA_OPEN_ALERT_TAB,
                getIntent().getBooleanExtra(MainActivity.EXTRA_OPEN_ALERT_TAB, false));
        // The flag is copied as false when the launching intent lacks it, so MainActivity opens on
        // Weather.
        startActivity(intent);
        // Finishing keeps this screen out of the back stack.
        finish();
    }
}
