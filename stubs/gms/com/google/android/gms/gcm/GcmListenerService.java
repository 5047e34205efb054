/*
 * Stand-in for the push service's GcmListenerService, which no registry serves: a plain service
 * whose onMessageReceived the push service would call with each message.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Nothing here calls onMessageReceived; the library's service delivers each message to it.
 */
public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
