/*
 * Keeps process-wide static state: the messaging sender id and key strings, the current user and a
 * UI notification action name, while saveUser keeps the in-memory user and stored copy together.
 */
package com.garlanor.mystorm;

import android.content.Context;

import com.garlanor.mystorm.api.model.User;

public class Shared {
    public static String GCM_ID = "YOUR_GCM_SENDER_ID";
    public static String GCM_API_KEY = "YOUR_GCM_API_KEY";
    public static User user;
    public static final String NOTIFY_MAIN_UI = "nottify_main_ui";

    public static void saveUser(Context ctx, User user) {
        // Memory is updated first, so the field holds the new user even when the commit below
        // fails.
        Shared.user = user;
        SessionStore.saveUser(ctx, user);
    }
}
