/*
 * Covers push registration and push messages. A token refresh starts GCMService, which the test
 * runs by hand and then waits for the server to store the device token. A message that arrives
 * while MainActivity is resumed goes to its local receiver, which opens the Alerts tab with no
 * notification. With no receiver, a notification is posted that reopens the app through
 * SplashActivity with the alerts flag set.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.http;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.activities.SplashActivity;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.services.GCMService;
import com.garlanor.mystorm.services.GcmInstanceIDListenerService;
import com.garlanor.mystorm.services.MyStormGcmListenerService;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 11 and 12: push registration and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenRefreshSendsTheDeviceTokenToTheServer() throws Exception {
        User user = registeredUser("10001");
        // Cleared so GCMService has to rely on the saved user, as in a process started only for
        // the service.
        Shared.user = null;
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        // Robolectric only records started services, so the intent is checked and then handled
        // directly.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(GCMService.class, started).handleIntent();
        // Asks InstanceID for the token the same way, to know what the server should hold.
        String token = InstanceID.getInstance(app()).getToken(Shared.GCM_ID, "GCM", null);
        // The registration finishes on its own threads, so the check polls the server.
        waitFor(() -> http("GET", "user/" + user.id, null, null).contains("\"device_token\":\"" + token + "\""));
    }

    @Test
    public void messageWhileMainIsShownReloadsTheAlertsTab() throws Exception {
        // Zip code 75201 gives two alerts, which the reloaded list must show.
        registeredUser("75201");
        MainActivity main = start(MainActivity.class, null);
        receive("A new storm alert");

        waitFor(() -> StartTest.tab(main, 1).isSelected());
        ListView list = main.findViewById(R.id.list_dataa);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The resumed screen's receiver takes the message, so no notification is posted.
        assertTrue(notifications().getActiveNotifications().length == 0);
    }

    @Test
    public void messageWithNobodyListeningPostsANotificationThatOpensAlerts() {
        // Robolectric keeps the support library's singleton, and with it earlier tests' receivers
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        receive("A new storm alert");

        Notification notification = notifications().getActiveNotifications()[0].getNotification();
        assertEquals("A new storm alert", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The literal is MainActivity.EXTRA_OPEN_ALERT_TAB. SplashActivity forwards it to
        // MainActivity.
        assertTrue(open.getBooleanExtra("is-open-alert-tab", false));
    }

    private static void receive(String message) {
        Bundle data = new Bundle();
        // The listener reads the text under the "message" key; the sender argument is not checked
        // here.
        data.putString("message", message);
        Robolectric.buildService(MyStormGcmListenerService.class).create().get().onMessageReceived("sender", data);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
