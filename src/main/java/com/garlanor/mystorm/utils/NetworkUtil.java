/*
 * Two user-interface helpers: a plain message dialog and an email format check.
 */
package com.garlanor.mystorm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Patterns;

public class NetworkUtil {

    /**
     * Shows a dialog with the title and message and an OK button that closes it.
     */
    public static void showAlert(Context ctx, String title, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isValidEmail(String email) {
        // matches() needs the whole text to be an address, not only a part of it. A null email
        // makes the matcher throw.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
