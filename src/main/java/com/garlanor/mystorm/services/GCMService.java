/*
 * Runs on IntentService's worker thread. It restores the user when none is loaded, gets a GCM
 * registration token for Shared.GCM_ID and posts it to the server through ApiClient.
 * GcmInstanceIDListenerService starts it whenever the token is refreshed, and failures are only
 * logged.
 */
package com.garlanor.mystorm.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garlanor.mystorm.SessionStore;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.utils.LogUtil;
import com.google.android.gms.iid.InstanceID;

public class GCMService extends IntentService {

    private static final String TAG = "GCMService";

    public GCMService() {
        // TAG also names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Also started on a token refresh, when no screen may have restored the user yet
        if (Shared.user == null) {
            Shared.user = SessionStore.restoreUser(this);
        }

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which the worker thread permits.
            String token = instanceID.getToken(Shared.GCM_ID, "GCM", null);

            LogUtil.d("GCM Registration Token received");

            // A null or empty token is not posted.
            if (!TextUtils.isEmpty(token)) {
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            LogUtil.d("Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        try {
            LogUtil.e("regId sending");
            // Failures while posting are caught here, so they are logged apart from failures to
            // get the token.
            ApiClient.postDeviceToken(getApplicationContext(), token);
        } catch (Exception e) {
            LogUtil.e("Exception raised.", e);
        }
    }
}
