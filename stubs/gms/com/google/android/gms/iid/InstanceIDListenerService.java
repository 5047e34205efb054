/*
 * Stand-in for the push service's InstanceIDListenerService, which no registry serves: a plain
 * service whose onTokenRefresh the push service would call.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /**
     * Nothing here calls this; the library's service does when a token refreshes.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
