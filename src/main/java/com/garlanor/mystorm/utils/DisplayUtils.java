/*
 * Converts between dp and pixel values using the device's display metrics, and parses dimension
 * strings that end in "dp" or "dip". Results are cut to int, not rounded.
 */
package com.garlanor.mystorm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {
    public static float dipOrDpToFloat(String incomingString) {
        String finalString ;
        // "16dp" contains "dp" and becomes "16". "16dip" does not contain "dp", so "dip" is
        // removed and it also becomes "16". Text that is not numeric makes parseFloat throw.
        finalString = incomingString.indexOf("dp") != -1 ? incomingString.replace("dp",""):incomingString.replace("dip","");
        return Float.parseFloat(finalString);
    }

    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        // The cast truncates, so 10.5 px becomes 10.
        return (int) px;
    }

    public static int pxToDp(Context ctx , float px) {
        // For example, 48 px at density 2.0 gives 24 dp.
        float dp =  px / ctx.getResources().getDisplayMetrics().density;
        return (int) dp;
    }
}
