/*
 * Shows one of four screens at a time in the content area and switches them by tab. Each tab
 * view's click calls showTab with that tab's index. showTab detaches every added fragment, then
 * attaches or adds the chosen one, all in one transaction that runs at once. While the screen is
 * resumed, a local broadcast on Shared.NOTIFY_MAIN_UI calls showTab for the Alerts tab again,
 * which rebuilds its view.
 */
package com.garlanor.mystorm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.SessionStore;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.fragments.AlertsFragment;
import com.garlanor.mystorm.fragments.SettingsFragment;
import com.garlanor.mystorm.fragments.VideosFragment;
import com.garlanor.mystorm.fragments.WeatherFragment;
import com.garlanor.mystorm.services.GCMService;

/**
 * Shows the Weather, Alerts, Videos and Settings screens, one at a time, switched by the tabs
 * below them. The fragments are kept, since WeatherFragment and VideosFragment keep their views.
 */
public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_OPEN_ALERT_TAB = "is-open-alert-tab";
    private static final int TAB_ALERTS = 1;

    /**
     * Created once for each activity and reused on every switch. Index i is the screen of the tab
     * layout's child i, so the two orders must match.
     */
    private final Fragment[] _fragments = {new WeatherFragment(), new AlertsFragment(),
            new VideosFragment(), new SettingsFragment()};
    private ViewGroup _tabsLayout;

    /**
     * A push message arrived while this screen is shown: the alerts are shown, loaded again.
     */
    private BroadcastReceiver _notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTab(TAB_ALERTS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shared.user is null when this screen starts without SplashActivity having run in this
        // process, so the saved user is read back before the screens need it.
        if (Shared.user == null) {
            Shared.user = SessionStore.restoreUser(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _tabsLayout = (ViewGroup) findViewById(R.id.layout_tabs);
        // Each child passes its own index. showTab also reads the first _fragments.length
        // children, so the layout needs at least four.
        for (int i = 0; i < _tabsLayout.getChildCount(); i++) {
            final int tab = i;
            _tabsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // Tab 0, Weather, unless the starting intent carries the alerts extra that SplashActivity
        // forwards.
        showTab(getIntent().getBooleanExtra(EXTRA_OPEN_ALERT_TAB, false) ? TAB_ALERTS : 0);

        // Sends this device's push token to the server
        startService(new Intent(this, GCMService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause. A push message that arrives while the
        // screen is hidden finds no receiver here.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(_notifyReceiver, new IntentFilter(Shared.NOTIFY_MAIN_UI));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_notifyReceiver);
        super.onPause();
    }

    /**
     * Detaches the shown screen and attaches the tab's, which creates its view anew: showing the
     * tab that is shown already reloads it.
     */
    private void showTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < _fragments.length; i++) {
            _tabsLayout.getChildAt(i).setSelected(i == tab);
            if (_fragments[i].isAdded()) {
                transaction.detach(_fragments[i]);
            }
        }
        Fragment fragment = _fragments[tab];
        // A fragment detached just above still reports isAdded(), because the transaction has not
        // run yet. So the shown tab is detached and attached in the same transaction, which
        // recreates its view. A fragment never shown before is added to layout_content instead.
        if (fragment.isAdded() || fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.layout_content, fragment);
        }
        // Runs the transaction now, so the next showTab sees the new isAdded state. It does not
        // throw if the activity's state was already saved.
        transaction.commitNowAllowingStateLoss();
    }
}
