/*
 * Checks the helpers the screens rely on. These are SessionStore's save and restore per data type,
 * including its empty defaults; DisplayUtils' unit parsing and conversions at hdpi density; and
 * InternetConnection's reliance on an active network.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.utils.DisplayUtils;
import com.garlanor.mystorm.utils.InternetConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the helpers that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void sessionStoreKeepsEachTypeAndAnswersNothingWhenNothingIsSaved() {
        // With nothing saved, three types restore as null but videos restore as an empty list.
        assertNull(SessionStore.restoreUser(app()));
        assertNull(SessionStore.restoreWeather(app()));
        assertNull(SessionStore.restoreAlerts(app()));
        assertTrue(SessionStore.restoreVideos(app()).isEmpty());

        User user = new User();
        user.apiKey = "key";
        user.zipcode = 2134;
        // Saving a user keeps its key and its zipcode as an int. It leaves the weather slot empty.
        assertTrue(SessionStore.saveUser(app(), user));
        assertEquals("key", SessionStore.restoreUser(app()).apiKey);
        assertEquals(2134, SessionStore.restoreUser(app()).zipcode);
        assertNull(SessionStore.restoreWeather(app()));

        // Saving null videos is kept as null, unlike the empty list returned when nothing was
        // saved.
        SessionStore.saveVideos(app(), null);
        assertNull(SessionStore.restoreVideos(app()));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void displayUtilsParseAndTruncate() {
        assertEquals(16f, DisplayUtils.dipOrDpToFloat("16dp"), 0f);
        assertEquals(8f, DisplayUtils.dipOrDpToFloat("8dip"), 0f);
        try {
            // Only the "dp" and "dip" suffixes parse. Any other text throws NumberFormatException.
            DisplayUtils.dipOrDpToFloat("12px");
            fail();
        } catch (NumberFormatException expected) {
        }
        // 7 dp times 1.5 is 10.5 px, which becomes 10; 10 px divided by 1.5 is 6.67 dp, which
        // becomes 6. Both round down.
        assertEquals(10, DisplayUtils.dpToPx(7, app().getResources()));
        assertEquals(6, DisplayUtils.pxToDp(app(), 10));
    }

    @Test
    public void internetConnectionNeedsAnActiveNetwork() {
        // Robolectric starts with an active network, and removing it turns the check false.
        assertTrue(InternetConnection.checkConnection(app()));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(InternetConnection.checkConnection(app()));
    }
}
