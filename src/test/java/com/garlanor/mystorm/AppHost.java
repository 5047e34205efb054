/*
 * Shared test setup. A static block starts one API server replacement per JVM and publishes its
 * URL in a system property before the app reads it. The helpers call that server directly over
 * HttpURLConnection, register and save users, and spin the Robolectric main looper while real
 * network threads answer. They also cut the network in two ways: with no active network, and with
 * an Ion middleware that fails every connection until goOnline removes it.
 */
package com.garlanor.mystorm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.garlanor.mystorm.api.model.User;
import com.google.gson.Gson;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests share: the API server replacement (one for the JVM, started before the app
 * reads its base URL), a registered user, waiting for answers, and going offline.
 */
final class AppHost {
    static {
        // Class initialisation runs once, so the server is started once. A URL already set from
        // outside is kept.
        if (System.getProperty("mystorm.api.url") == null) {
            try {
                // Tests append paths such as "user" straight to this URL, so it must end with "/".
                System.setProperty("mystorm.api.url", ApiServer.start().url());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a user with the server and saves it, as RegisterActivity leaves it.
     */
    static User registeredUser(String zipcode) {
        // The form body is URL encoded, so %40 reaches the server as "@". The reply is the new
        // user, keys included.
        User user = new Gson().fromJson(http("POST", "user", null,
                "name=Dana&email=dana%40example.com&zipcode=" + zipcode), User.class);
        Shared.saveUser(app(), user);
        return user;
    }

    /**
     * Returns the reply body as text even for error statuses, so a test can assert on server
     * messages. Any I/O failure becomes an UncheckedIOException.
     */
    static String http(String method, String path, String apiKey, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("mystorm.api.url") + path).openConnection();
            connection.setRequestMethod(method);
            // The key goes as the raw Authorization value, with no scheme word in front.
            if (apiKey != null) connection.setRequestProperty("Authorization", apiKey);
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a status of 400 or more, getInputStream would throw, so the error stream is read
            // instead.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // "\\A" matches only at the start of input, so the whole stream is one token. An empty
            // body gives "".
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the main looper until done, as a device would while network answers arrive.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper by 10 ms of its clock and then sleeps 10 ms of real
        // time. This lets network threads finish and post their results. The assert fails the test
        // after 15 s.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static void idle() throws InterruptedException {
        // Waits for nothing but time: 500 ms of real time with the looper running.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * No active network, and every Ion request fails as it would without one.
     */
    static void goOffline() {
        // Both are needed: code that checks connectivity sees no network, and code that does not
        // check still fails to connect.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failRequests();
    }

    private static final SimpleMiddleware NO_CONNECTION = new SimpleMiddleware() {
        @Override
        public Cancellable getSocket(GetSocketData data) {
            // Completes the connect at once with an IOException, before any socket is opened, so
            // Ion reports a failed request.
            data.connectCallback.onConnectCompleted(new IOException("No connection"), null);
            return SimpleCancellable.COMPLETED;
        }
    };

    /**
     * Every Ion request fails to connect, as with the server down.
     */
    static void failRequests() {
        // Ion's default instance is shared by all tests in the JVM. A test that calls this must
        // call goOnline afterwards.
        Ion.getDefault(app()).getHttpClient().insertMiddleware(NO_CONNECTION);
    }

    static void goOnline() {
        Ion.getDefault(app()).getHttpClient().getMiddleware().remove(NO_CONNECTION);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so MainActivity's receiver
        // is registered on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean shown(View view) {
        // Null-safe, for views that a screen has not inflated yet.
        return view != null && view.isShown();
    }
}
