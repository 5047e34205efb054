/*
 * Drives the Alerts tab against the local API server. Each test registers a user for zip code
 * 75201, starts MainActivity, taps tab 1, and waits for the list adapter that arrives with the
 * network answer. The tests cover the row contents and toggling, deleting with confirmation
 * (checked on the server), and the empty layout that retries a failed load only when a network is
 * active.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.http;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.shown;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static com.garlanor.mystorm.WeatherTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.api.model.Alert;
import com.garlanor.mystorm.api.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5 and 6: the Alerts tab's list, and deleting an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Test
    public void alertsListShowsEachAlertAndATapTogglesItsDescription() throws Exception {
        // The server's alerts for this user number two, and the first is a Tornado Watch.
        registeredUser("75201");
        ListView list = alertsList(start(MainActivity.class, null));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        Alert alert = (Alert) list.getAdapter().getItem(0);
        // A null convertView makes the adapter build a fresh row, as the list does for its first
        // rows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tornado Watch", text(row, R.id.text_title));
        assertTrue(text(row, R.id.text_description).startsWith("Conditions are favorable"));
        // The date texts are compared with the parsed alert's fields, so the test does not depend
        // on the values the server sends.
        assertEquals(alert.getCondition().getDate().getMonthnameShort(), text(row, R.id.text_month));
        assertEquals(alert.getCondition().getDate().getDay(), text(row, R.id.text_date));
        assertEquals(alert.getCondition().getDate().getHour(), text(row, R.id.text_hour));
        assertEquals(alert.getCondition().getDate().getMin(), text(row, R.id.text_minute));

        View description = row.findViewById(R.id.text_description);
        // The description starts hidden; each tap on lin11 flips it between GONE and VISIBLE.
        assertEquals(View.GONE, description.getVisibility());
        row.findViewById(R.id.lin11).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        row.findViewById(R.id.lin11).performClick();
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void longPressDeletesTheAlertAfterConfirmation() throws Exception {
        User user = registeredUser("75201");
        ListView list = alertsList(start(MainActivity.class, null));
        waitFor(() -> list.getAdapter() != null);
        Alert alert = (Alert) list.getAdapter().getItem(1);
        View row = list.getAdapter().getView(1, null, list);

        // A long press asks for confirmation. The negative button must leave the alert on the
        // server.
        row.findViewById(R.id.lin11).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this alert?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Half a second of looper time gives a wrongly sent delete request the chance to reach the
        // server before the check.
        AppHost.idle();
        assertTrue(http("GET", "alerts", user.apiKey, null).contains("\"id\":\"" + alert.getId() + "\""));

        row.findViewById(R.id.lin11).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The "Deleted" toast appears once the server has answered the delete.
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        String left = http("GET", "alerts", user.apiKey, null);
        assertFalse(left.contains("\"id\":\"" + alert.getId() + "\""));
        // Only the chosen alert, index 1, is gone. The Tornado Watch at index 0 remains.
        assertTrue(left.contains("Tornado Watch"));
    }

    @Test
    public void failedLoadShowsEmptyLayoutWhoseTapRetries() throws Exception {
        String apiKey = registeredUser("75201").apiKey;
        // With an API key the server does not know, the first load fails and the empty layout is
        // shown.
        Shared.user.apiKey = "unknown";
        MainActivity main = start(MainActivity.class, null);
        ListView list = alertsList(main);
        View empty = main.findViewById(R.id.layout_empty);
        waitFor(() -> shown(empty));

        // Offline nothing is sent
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network, while the correct key is back in place. The tap must send nothing, so
        // the adapter stays null and the empty layout stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Shared.user.apiKey = apiKey;
        empty.performClick();
        AppHost.idle();
        assertTrue(shown(empty));
        assertNull(list.getAdapter());

        // With the network restored, the same tap reloads the list and hides the empty layout.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        empty.performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(shown(empty));
    }

    /**
     * Tab 1 is Alerts. list_dataa is the alerts list's id in the layout.
     */
    private static ListView alertsList(MainActivity main) {
        StartTest.tab(main, 1).performClick();
        return main.findViewById(R.id.list_dataa);
    }
}
