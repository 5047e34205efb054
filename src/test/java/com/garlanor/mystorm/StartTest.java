/*
 * Runs the launch path under Robolectric: SplashActivity sends an install with no saved user to
 * RegisterActivity and one with a saved user to MainActivity, which opens on the Weather tab, or
 * on Alerts when the intent carries the push extra. Each test first clears Shared.user or saves a
 * user through registeredUser, then starts each activity with the intent that the one before it
 * started.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.shown;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.activities.RegisterActivity;
import com.garlanor.mystorm.activities.SplashActivity;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.services.GCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 3: opening the app, and the main screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newInstallOpensRegisterWithItsForm() {
        Shared.user = null;
        SplashActivity splash = start(SplashActivity.class, null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        RegisterActivity register = start(RegisterActivity.class, next);
        for (int id : new int[] {R.id.edit_name, R.id.edit_email, R.id.edit_confirm_email, R.id.edit_zipcode, R.id.text_register}) {
            assertTrue(shown(register.findViewById(id)));
        }
    }

    @Test
    public void savedUserOpensMainOnWeatherOrOnAlertsForAPush() throws Exception {
        User user = registeredUser("10001");
        // Cleared so the check on Shared.user below proves that the splash reloaded the saved
        // user, not one already held in memory.
        Shared.user = null;

        Intent next = shadowOf(start(SplashActivity.class, null)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.apiKey, Shared.user.apiKey);
        MainActivity main = start(MainActivity.class, next);
        waitFor(() -> shown(main.findViewById(R.id.text_city)));
        assertTrue(tab(main, 0).isSelected());

        // The splash must pass this extra on so that MainActivity opens on tab 1.
        Intent push = new Intent(app(), SplashActivity.class).putExtra("is-open-alert-tab", true);
        next = shadowOf(start(SplashActivity.class, push)).getNextStartedActivity();
        MainActivity onAlerts = start(MainActivity.class, next);
        assertTrue(shown(onAlerts.findViewById(R.id.list_dataa)));
        assertTrue(tab(onAlerts, 1).isSelected());
    }

    @Test
    public void tabsSwitchScreensAndPushRegistrationStarts() throws Exception {
        registeredUser("10001");
        MainActivity main = start(MainActivity.class, null);
        // Opening the main screen also starts GCMService.
        assertEquals(GCMService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // screens[i] exists only while tab i shows. The order 2, 1, 3, 0, 2 reaches every tab and
        // revisits one, and after each tap only the chosen tab's view may be found, so a switch
        // replaces the screen rather than hiding the others.
        int[] screens = {R.id.text_city, R.id.list_dataa, R.id.edit_search, R.id.text_app_id};
        for (int tab : new int[] {2, 1, 3, 0, 2}) {
            tab(main, tab).performClick();
            for (int other = 0; other < screens.length; other++) {
                assertEquals(other == tab, main.findViewById(screens[other]) != null);
            }
        }
    }

    /**
     * Tabs are picked by child position in layout_tabs, and VideosTest opens tab 2 this way.
     */
    static View tab(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.layout_tabs)).getChildAt(index);
    }
}
