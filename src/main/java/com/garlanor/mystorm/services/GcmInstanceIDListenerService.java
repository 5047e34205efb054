/*
 * Starts GCMService on every instance-ID token refresh, so a new token gets fetched and posted.
 */
package com.garlanor.mystorm.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMService.class);
        startService(intent);

    }
}
