/*
 * Turns a weather condition code, given as text, into an icon string looked up from the app's
 * string resources. Each code from "0" to "47" has its own resource named with the same number.
 * Every other value, including codes above 47, falls back to a single default resource. Only a
 * Context is needed, and only to resolve resources, so the method keeps no state and any caller
 * with a Context can use it.
 */
package com.garlanor.mystorm;

import android.content.Context;

public class WeatherCode {

    /**
     * The result is the resource text itself, not a resource id, so callers can show it directly,
     * for example in a view that draws icons from a font.
     */
    public static String getWeatherIconCode(Context context, String code) {
        String iconName;
        // A switch on a String compares with equals, so matching is exact and case-sensitive: "07"
        // or " 7" do not match "7" and go to the default. A null code throws NullPointerException
        // before any case is tried.
        switch (code) {
            // Each case pairs the numeric text with the resource of the same number, e.g. "12"
            // gives the weathericon12 string.
            case "0":
                iconName = context.getString(R.string.weathericon0);
                 break;
            case "1":
                iconName = context.getString(R.string.weathericon1);
                break;
            case "2":
                iconName = context.getString(R.string.weathericon2);
                break;
            case "3":
                iconName = context.getString(R.string.weathericon3);
                break;
            case "4":
                iconName = context.getString(R.string.weathericon4);
                break;
            case "5":
                iconName = context.getString(R.string.weathericon5);
                break;
            case "6":
                iconName = context.getString(R.string.weathericon6);
                break;
            case "7":
                iconName = context.getString(R.string.weathericon7);
                break;
            case "8":
                iconName = context.getString(R.string.weathericon8);
                break;
            case "9":
                iconName = context.getString(R.string.weathericon9);
                break;
            // Two-digit codes are matched as whole strings, so "10" is its own case and never read
            // as "1" followed by "0".
            case "10":
                iconName = context.getString(R.string.weathericon10);
                break;
            case "11":
                iconName = context.getString(R.string.weathericon11);
                break;
            case "12":
                iconName = context.getString(R.string.weathericon12);
                break;
            case "13":
                iconName = context.getString(R.string.weathericon13);
                break;
            case "14":
                iconName = context.getString(R.string.weathericon14);
                break;
            case "15":
                iconName = context.getString(R.string.weathericon15);
                break;
            case "16":
                iconName = context.getString(R.string.weathericon16);
                break;
            case "17":
                iconName = context.getString(R.string.weathericon17);
                break;
            case "18":
                iconName = context.getString(R.string.weathericon18);
                break;
            case "19":
                iconName = context.getString(R.string.weathericon19);
                break;
            case "20":
                iconName = context.getString(R.string.weathericon20);
                break;
            case "21":
                iconName = context.getString(R.string.weathericon21);
                break;
            case "22":
                iconName = context.getString(R.string.weathericon22);
                break;
            case "23":
                iconName = context.getString(R.string.weathericon23);
                break;
            case "24":
                iconName = context.getString(R.string.weathericon24);
                break;
            case "25":
                iconName = context.getString(R.string.weathericon25);
                break;
            case "26":
                iconName = context.getString(R.string.weathericon26);
                break;
            case "27":
                iconName = context.getString(R.string.weathericon27);
                break;
            case "28":
                iconName = context.getString(R.string.weathericon28);
                break;
            case "29":
                iconName = context.getString(R.string.weathericon29);
                break;
            case "30":
                iconName = context.getString(R.string.weathericon30);
                break;
            case "31":
                iconName = context.getString(R.string.weathericon31);
                break;
            case "32":
                iconName = context.getString(R.string.weathericon32);
                break;
            case "33":
                iconName = context.getString(R.string.weathericon33);
                break;
            case "34":
                iconName = context.getString(R.string.weathericon34);
                break;
            case "35":
                iconName = context.getString(R.string.weathericon35);
                break;
            case "36":
                iconName = context.getString(R.string.weathericon36);
                break;
            case "37":
                iconName = context.getString(R.string.weathericon37);
                break;
            case "38":
                iconName = context.getString(R.string.weathericon38);
                break;
            case "39":
                iconName = context.getString(R.string.weathericon39);
                break;
            case "40":
                iconName = context.getString(R.string.weathericon40);
                break;
            case "41":
                iconName = context.getString(R.string.weathericon41);
                break;
            case "42":
                iconName = context.getString(R.string.weathericon42);
                break;
            case "43":
                iconName = context.getString(R.string.weathericon43);
                break;
            case "44":
                iconName = context.getString(R.string.weathericon44);
                break;
            case "45":
                iconName = context.getString(R.string.weathericon45);
                break;
            case "46":
                iconName = context.getString(R.string.weathericon46);
                break;
            case "47":
                iconName = context.getString(R.string.weathericon47);
                break;
            // Any code outside "0" to "47" lands here, e.g. "48", "-1" or an empty string, so the
            // method always returns some icon text.
            default:
                iconName = context.getString(R.string.weathericon3200);
                break;
        }
        // Every branch assigns iconName, so the value returned is never left unset.
        return  iconName;
    }
}
