/*
 * Tests registering, the profile on the Settings tab, and ApiClient's handling of error replies.
 * The local server supplies the city for a zip code. Ion's shared instance is failed on purpose in
 * some tests, so every test ends by restoring it. The tests show that the form checks run in a
 * fixed order and send nothing when one fails, and that a failed request leaves both the form and
 * the saved user as they were.
 */
package com.garlanor.mystorm;

import static com.garlanor.mystorm.AppHost.app;
import static com.garlanor.mystorm.AppHost.http;
import static com.garlanor.mystorm.AppHost.registeredUser;
import static com.garlanor.mystorm.AppHost.start;
import static com.garlanor.mystorm.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanor.mystorm.activities.MainActivity;
import com.garlanor.mystorm.activities.RegisterActivity;
import com.garlanor.mystorm.api.ApiClient;
import com.garlanor.mystorm.api.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 2 and 10: registering and the profile, their checks, and ApiClient's error rule.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterProfileTest {

    @After
    public void online() {
        // Undoes failRequests, which would otherwise fail later tests through Ion's shared default
        // instance.
        AppHost.goOnline();
    }

    @Test
    public void registerSavesTheUserAndOpensMain() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        fill(register, "Robin", "robin@example.com", "robin@example.com", "60601");
        // With the server down the sign-up ends with a message, and the form can be sent again
        AppHost.failRequests();
        register.findViewById(R.id.text_register).performClick();
        // The progress dialog closes when the failed request returns.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sign up failed", ShadowToast.getTextOfLatestToast());
        // A failed sign-up keeps the screen open, so the same button can try again.
        assertFalse(register.isFinishing());

        AppHost.goOnline();
        register.findViewById(R.id.text_register).performClick();

        waitFor(() -> register.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        User saved = SessionStore.restoreUser(app());
        assertEquals("Robin", saved.name);
        // The city comes from the server's lookup of zip code 60601.
        assertEquals("Chicago", saved.city);
        assertEquals(saved.apiKey, Shared.user.apiKey);
    }

    @Test
    public void registerChecksRunInOrderAndSendNothing() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        // Each row lists name, email, confirmation, zip code and the expected message. Row 2 has
        // both an empty zip and a mismatch, yet it gets the fill message, so emptiness is checked
        // first. Row 4 shows that format is checked after matching.
        String[][] mistakes = {
                {"", "a@example.com", "a@example.com", "12345", "Please fill all the fields"},
                {"Ann", "a@example.com", "b@example.com", "", "Please fill all the fields"},
                {"Ann", "a@example.com", "b@example.com", "12345", "Email address does not match"},
                {"Ann", "a@example", "a@example", "12345", "Email address not valids"}};
        for (String[] mistake : mistakes) {
            fill(register, mistake[0], mistake[1], mistake[2], mistake[3]);
            register.findViewById(R.id.text_register).performClick();
            // A request would have shown the progress dialog after the alert
            assertEquals(mistake[4], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The newest dialog is still the alert, so no progress dialog opened and nothing was
            // sent.
            assertTrue(ShadowDialog.getLatestDialog() == ShadowAlertDialog.getLatestAlertDialog());
        }

        // A short zip code reaches the server padded: "00123" lies in Boston's region, "123" would not
        fill(register, "Ann", "a@example.com", "a@example.com", "123");
        register.findViewById(R.id.text_register).performClick();
        waitFor(() -> register.isFinishing());
        assertEquals("Boston", SessionStore.restoreUser(app()).city);
        // The saved zip code is the int 123, so the padding exists only in the request.
        assertEquals(123, SessionStore.restoreUser(app()).zipcode);
    }

    @Test
    public void profileLoadsUpdatesAndShares() throws Exception {
        User user = registeredUser("10001");
        MainActivity main = start(MainActivity.class, null);
        // Tab 3 is Settings; its views appear once the profile has loaded.
        StartTest.tab(main, 3).performClick();
        waitFor(() -> main.findViewById(R.id.text_app_id) != null);
        TextView appId = main.findViewById(R.id.text_app_id);
        assertEquals(user.appId, appId.getText().toString());
        assertEquals("dana@example.com", text(main, R.id.edit_email_verify));
        assertEquals("10001", text(main, R.id.edit_zipcode));

        ((EditText) main.findViewById(R.id.edit_email_verify)).setText("other@example.com");
        main.findViewById(R.id.text_update).performClick();
        // The update runs the same mismatch check as registering.
        assertEquals("Email address does not match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) main.findViewById(R.id.edit_name)).setText("Dana Lee");
        ((EditText) main.findViewById(R.id.edit_email_verify)).setText("dana@example.com");
        ((EditText) main.findViewById(R.id.edit_zipcode)).setText("945");
        main.findViewById(R.id.text_update).performClick();
        waitFor(() -> "Dana Lee".equals(SessionStore.restoreUser(app()).name));
        assertEquals(945, SessionStore.restoreUser(app()).zipcode);
        // The field shows the saved int as "945", without the padding, while the server still
        // resolves it to Boston.
        assertEquals("945", text(main, R.id.edit_zipcode));
        assertTrue(http("GET", "user/" + user.id, null, null).contains("\"city\":\"Boston\""));

        // A failed update says so and saves nothing
        AppHost.failRequests();
        ((EditText) main.findViewById(R.id.edit_name)).setText("Dana Park");
        main.findViewById(R.id.text_update).performClick();
        // "Request failed" is the toast for a failed update. The stored name stays as before.
        waitFor(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dana Lee", SessionStore.restoreUser(app()).name);

        main.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Sharing opens an SMS compose intent with a prefilled body rather than a share chooser.
        assertEquals("sms:", share.getDataString());
        assertTrue(share.getStringExtra("sms_body").length() > 0);
    }

    @Test
    public void replyWithMessageIsShownAndHandsOnNoUser() throws Exception {
        RegisterActivity screen = start(RegisterActivity.class, null);
        AtomicReference<Object> handed = new AtomicReference<>("none");
        // Id 999999 is unknown to the server. The reply's message goes into an alert, and the
        // callback gets a null result.
        ApiClient.getUser(screen, "999999", (e, result) -> handed.set(result));
        // The "none" sentinel tells apart "no callback yet" from a null result.
        waitFor(() -> !"none".equals(handed.get()));
        assertNull(handed.get());
        assertEquals("No such user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void fill(RegisterActivity register, String name, String email, String confirm, String zipcode) {
        ((EditText) register.findViewById(R.id.edit_name)).setText(name);
        ((EditText) register.findViewById(R.id.edit_email)).setText(email);
        ((EditText) register.findViewById(R.id.edit_confirm_email)).setText(confirm);
        ((EditText) register.findViewById(R.id.edit_zipcode)).setText(zipcode);
    }

    private static String text(MainActivity main, int id) {
        // Reads the text of any TextView, EditText included, from the activity.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
