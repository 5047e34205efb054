/*
 * Handles incoming GCM messages by reading their "message" string. If an in-app receiver takes the
 * NOTIFY_MAIN_UI local broadcast, nothing more happens; otherwise a system notification is shown
 * that opens SplashActivity with the alert-tab extra set.
 */
package com.garlanor.mystorm.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.Shared;
import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.activities.SplashActivity;
import com.garlanor.mystorm.utils.LogUtil;
import com.google.android.gms.gcm.GcmListenerService;

public class MyStormGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null when the key is absent, and that null is passed on
        // unchanged.
        String message = data.getString("message");
        LogUtil.e("From: " + from);
        LogUtil.e("Message: " + message);
        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent = new Intent(Shared.NOTIFY_MAIN_UI);
        // sendBroadcast returns true only when at least one registered receiver matched, so the
        // notification appears only when no screen is listening.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra(MainActivity.EXTRA_OPEN_ALERT_TAB, true);
            // CLEAR_TOP removes any activities above an existing SplashActivity instead of
            // stacking a new copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Builds an android.resource URI so the sound plays from the app's raw resources.
            Uri defaultSoundUri = Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.notification);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("My Storm")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is fixed at 0, so each new notification replaces the previous one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

}
