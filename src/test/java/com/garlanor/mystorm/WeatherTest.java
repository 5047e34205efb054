/*
 * Checks the Weather tab, tab 0: how MainActivity lays out the current conditions and the
 * three-day forecast, the fallback to cached weather when offline, the retry from the empty layout
 * after a failed load, and the rule of WeatherCode.getWeatherIconCode. The tests differ in the zip
 * code given to registeredUser, which decides the data shown: 60601 gives Chicago, and 94105 gives
 * Fair at 72°. The text helper reads a TextView under either a view or a MainActivity, and
 * VideosTest shares it.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.goOffline;
import static com.garlanor.mystorm.AppHost.http;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.shown;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.api.model.WeatherData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: the Weather tab, online and from the cache, and WeatherCode's rule.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @After
    public void online() {
        AppHost.goOnline();
    }

    @Test
    public void weatherTabShowsConditionsAndForecastForTheZipCode() throws Exception {
        registeredUser("60601");
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.list_data);
        // The four entries hold the three forecasts that the cache check below counts, plus one
        // other entry; position 3 is a forecast row.
        waitFor(() -> list.getAdapter().getCount() == 4);

        assertEquals("Chicago", text(main, R.id.text_city));
        assertEquals(app().getString(R.string.weathericon24), text(main, R.id.text_icon));
        // The number and the degree sign go in one view, and the unit in another.
        assertEquals("34°", text(main, R.id.text_temp));
        assertEquals("F", text(main, R.id.text_temp_value));
        assertEquals("Windy", text(main, R.id.text_text));
        assertEquals("Feels like 24°F", text(main, R.id.text_wind_chill));
        assertEquals("Visibility 10.0 mi", text(main, R.id.text_visibility));
        assertEquals("Humidity 55%", text(main, R.id.text_humidity));
        assertEquals("Wind 25 mph W", text(main, R.id.text_wind_direction));
        // The date follows the clock, so only its presence is checked, just as only the day name's
        // length is checked below.
        assertTrue(text(main, R.id.text_date).length() > 0);

        View row = list.getAdapter().getView(3, null, list);
        assertEquals(app().getString(R.string.weathericon5), text(row, R.id.text_icon));
        assertEquals("37°F", text(row, R.id.text_high));
        assertEquals("30°F", text(row, R.id.text_low));
        assertEquals(3, text(row, R.id.text_day).length());
        assertTrue(SessionStore.restoreWeather(app()).forecasts.size() == 3);
    }

    @Test
    public void offlineShowsTheCachedWeather() throws Exception {
        User user = registeredUser("94105");
        // The test fetches and caches the weather itself before going offline, so the screen can
        // only get it from SessionStore.
        SessionStore.saveWeather(app(), new Gson().fromJson(http("GET", "weather", user.apiKey, null), WeatherData.class));
        goOffline();
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.list_data);
        waitFor(() -> list.getAdapter().getCount() == 4 && shown(main.findViewById(R.id.text_city)));

        assertEquals("Fair", text(main, R.id.text_text));
        assertEquals("72°", text(main, R.id.text_temp));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsEmptyLayoutWhoseTapRetries() throws Exception {
        registeredUser("60601");
        AppHost.failRequests();
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.list_data);
        View empty = main.findViewById(R.id.layout_empty);
        waitFor(() -> shown(empty));
        // After a failure, the progress loader must be gone as well as the empty layout shown.
        assertFalse(shown(main.findViewById(R.id.rl_progress_loader)));

        AppHost.goOnline();
        // Tapping the empty layout retries, now online.
        empty.performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertFalse(shown(empty));
    }

    @Test
    public void weatherCodeGivesEachKnownCodeItsIconAndOthersTheDefault() {
        // 0 and 47 each get their own icon, and 31 differs from 32. 48, 3200, the zero-padded 05,
        // an empty string and -1 all get the 3200 icon.
        assertEquals(app().getString(R.string.weathericon0), WeatherCode.getWeatherIconCode(app(), "0"));
        assertEquals(app().getString(R.string.weathericon47), WeatherCode.getWeatherIconCode(app(), "47"));
        assertNotEquals(WeatherCode.getWeatherIconCode(app(), "32"), WeatherCode.getWeatherIconCode(app(), "31"));
        for (String code : new String[] {"48", "3200", "05", "", "-1"}) {
            assertEquals(app().getString(R.string.weathericon3200), WeatherCode.getWeatherIconCode(app(), code));
        }
    }

    /**
     * Anything that is not a View is cast to MainActivity, and the view found must be a TextView.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((MainActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
