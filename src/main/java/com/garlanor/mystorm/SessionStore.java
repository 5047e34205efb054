/*
 * Stores four kinds of data as JSON text through Gson: the video list, weather data, alert data
 * and the user. Each kind lives in its own private SharedPreferences file under one fixed key.
 * Each save method serializes and commits at once. Each restore method reads the same file and key
 * back and deserializes. A restore sees only what its matching save wrote. When nothing has been
 * saved, videos come back as an empty list and the other three as null.
 */
package com.garlanor.mystorm;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlanor.mystorm.api.model.AlertData;
import com.garlanor.mystorm.api.model.User;
import com.garlanor.mystorm.api.model.Video;
import com.garlanor.mystorm.api.model.WeatherData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SessionStore {
    private static final String VIDEOS = "videos";
    /**
     * Public so other code can refer to the same key; the file name above stays private, so reads
     * from elsewhere must know it separately.
     */
    public static final String VIDEOS_JSON = "videos_json";

    private static final String WEATHER = "weather";
    public static final String WEATHER_JSON = "weather_json";

    private static final String ALERT = "alert";
    public static final String ALERT_JSON = "alert_json";

    private static final String USER = "user";
    public static final String USER_JSON = "user_json";

    public static boolean saveVideos(Context ctx, ArrayList<Video> videos) {
        SharedPreferences prefs = ctx.getSharedPreferences(VIDEOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(videos);
        editor.putString(VIDEOS_JSON, json);
        // commit writes synchronously and returns false if the write did not reach storage, which
        // is why its result is passed back to the caller.
        return editor.commit();
    }

    public static ArrayList<Video> restoreVideos(Context ctx) {
        SharedPreferences prefs  = ctx.getSharedPreferences(VIDEOS, Context.MODE_PRIVATE);
        // The null default is how an unsaved state is told apart from a stored value.
        String json = prefs.getString(VIDEOS_JSON, null);
        ArrayList<Video> videos;

        if (json != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the element type that generics erase; with a plain ArrayList
            // class Gson could not build Video objects for the elements.
            videos = gson.fromJson(json, new TypeToken<ArrayList<Video>>(){}.getType());
        } else {
            // Never-saved videos give an empty list rather than null, so callers can iterate
            // directly.
            videos = new ArrayList<>();
        }

        return videos;
    }

    public static boolean saveWeather(Context ctx, WeatherData weatherData) {
        SharedPreferences prefs = ctx.getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(weatherData);
        editor.putString(WEATHER_JSON, json);
        return editor.commit();
    }

    public static WeatherData restoreWeather(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        String json = prefs.getString(WEATHER_JSON, null);
        WeatherData weatherData;

        if (json != null) {
            Gson gson = new Gson();
            weatherData = gson.fromJson(json, WeatherData.class);
        } else {
            // Unlike videos, missing weather gives null, so callers must check before use.
            weatherData = null;
        }

        return weatherData;
    }

    public static boolean saveAlerts(Context ctx, AlertData data) {
        SharedPreferences prefs = ctx.getSharedPreferences(ALERT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(ALERT_JSON, json);
        return editor.commit();
    }

    public static AlertData restoreAlerts(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ALERT, Context.MODE_PRIVATE);
        String json = prefs.getString(ALERT_JSON, null);
        AlertData data;

        if (json != null) {
            Gson gson = new Gson();
            data = gson.fromJson(json, AlertData.class);
        } else {
            data = null;
        }

        return data;
    }

    public static boolean saveUser(Context ctx, User user) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString(USER_JSON, json);
        return editor.commit();
    }

    public static User restoreUser(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(USER, Context.MODE_PRIVATE);
        String json = prefs.getString(USER_JSON, null);
        User user;

        if (json != null) {
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class);
        } else {
            user = null;
        }

        return user;
    }
}
