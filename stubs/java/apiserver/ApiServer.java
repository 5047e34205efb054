/*
 * Replacement for the app's API server (ApiClient.BASE_URL), which can't be had here. It keeps its
 * users in memory and answers every call that the app makes from its data in stubs/data:
 * regions.json (city, weather and alerts by the first digit of the zip code), videos.json, and
 * files/, the videos and images that it serves itself. ApiServer.start() listens on a free
 * loopback port; the system property mystorm.api.url points the app at url().
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {
    private final Gson gson = new Gson();
    private final JsonObject regions = read("regions.json").getAsJsonObject();
    private final JsonArray videos = read("videos.json").getAsJsonArray();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonArray> alertsByKey = new HashMap<>();
    private int lastAlertId;
    private HttpServer server;

    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.server.createContext("/", api);
        api.server.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> form = form(ex);
        JsonObject user = userWith("api_key", ex.getRequestHeaders().getFirst("Authorization"));
        if (method.equals("GET") && path.startsWith("files/")) {
            serveFile(ex, path.substring("files/".length()));
            return;
        }
        int status = 200;
        JsonElement reply;
        if (method.equals("POST") && path.equals("user")) {
            reply = saveUser(new JsonObject(), form, base);
        } else if (method.equals("PUT") && path.equals("user")) {
            reply = user == null ? message("Unknown api key") : saveUser(user, form, base);
        } else if (method.equals("GET") && path.startsWith("user/")) {
            reply = userWith("id", path.substring("user/".length()));
            if (reply == null) reply = message("No such user");
        } else if (method.equals("POST") && path.equals("device_token") && user != null) {
            user.addProperty("device_token", form.get("device_token"));
            reply = user;
        } else if (method.equals("GET") && path.equals("weather") && user != null) {
            reply = weather(region(String.format(Locale.US, "%05d", user.get("zipcode").getAsInt())));
        } else if (method.equals("GET") && path.startsWith("videos/")) {
            reply = videos(path.substring("videos/".length()).toLowerCase(Locale.US), base);
        } else if (method.equals("GET") && path.equals("alerts") && user != null) {
            JsonObject data = new JsonObject();
            data.add("alert", alertsByKey.get(user.get("api_key").getAsString()));
            reply = data;
        } else if (method.equals("DELETE") && path.startsWith("alert/") && user != null) {
            reply = deleteAlert(alertsByKey.get(user.get("api_key").getAsString()), path.substring("alert/".length()));
            if (reply == null) {
                status = 404;
                reply = message("No such alert");
            }
        } else {
            status = user == null && !path.startsWith("user") ? 401 : 404;
            reply = message(status == 401 ? "Unknown api key" : "Not found");
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates (a new object) or updates a user from the form fields name, email and zipcode.
     */
    private JsonElement saveUser(JsonObject user, Map<String, String> form, String base) {
        String name = form.get("name"), email = form.get("email"), zipcode = form.get("zipcode");
        if (isEmpty(name) || isEmpty(email) || isEmpty(zipcode)) return message("Please fill all the fields");
        if (!zipcode.matches("\\d+")) return message("Zip code must be a number");
        int zip = Integer.parseInt(zipcode);
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("zipcode", zip);
        user.addProperty("city", region(zipcode).get("city").getAsString());
        if (!user.has("id")) {
            users.add(user);
            user.addProperty("id", users.size());
            String key = UUID.randomUUID().toString().replace("-", "");
            user.addProperty("api_key", key);
            user.addProperty("app_id", "MS" + (100000 + users.size()));
            user.addProperty("created_at", System.currentTimeMillis() / 1000);
            alertsByKey.put(key, newAlerts(region(zipcode), base));
        }
        return user;
    }

    private JsonObject userWith(String field, String value) {
        for (JsonObject user : users) {
            if (user.get(field).getAsString().equals(value)) return user;
        }
        return null;
    }

    /**
     * The region of a zip code is its first digit, so "123" and "00123" lie in different regions.
     */
    private JsonObject region(String zipcode) {
        return regions.getAsJsonObject(zipcode.substring(0, 1));
    }

    /**
     * A new user's alerts: those of the region, issued now.
     */
    private JsonArray newAlerts(JsonObject region, String base) {
        Date now = new Date();
        JsonObject date = new JsonObject();
        date.addProperty("monthname_short", format("MMM", now));
        date.addProperty("day", format("d", now));
        date.addProperty("hour", format("HH", now));
        date.addProperty("min", format("mm", now));
        JsonArray alerts = new JsonArray();
        for (JsonElement element : region.getAsJsonArray("alerts")) {
            JsonObject data = element.getAsJsonObject();
            JsonObject condition = new JsonObject();
            condition.addProperty("icon_url", base + "files/" + data.get("icon").getAsString());
            condition.add("date", date);
            JsonObject alert = new JsonObject();
            alert.addProperty("id", String.valueOf(++lastAlertId));
            alert.add("message", data.get("message"));
            alert.add("description", data.get("description"));
            alert.add("condition", condition);
            alerts.add(alert);
        }
        return alerts;
    }

    private JsonObject deleteAlert(JsonArray alerts, String id) {
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return alerts.remove(i).getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Today's conditions of the region and its forecast, a day a row from today on.
     */
    private JsonObject weather(JsonObject region) {
        Calendar day = Calendar.getInstance();
        JsonObject condition = new JsonObject();
        condition.add("text", region.get("text"));
        condition.add("code", region.get("code"));
        condition.addProperty("date", format("EEE, d MMM yyyy h:mm a", day.getTime()));
        condition.add("temp", value(region.get("temp"), "F"));
        condition.add("wind_chill", value(region.get("wind_chill"), "F"));
        condition.add("wind_direction", region.get("wind_direction"));
        condition.add("wind_speed", value(region.get("wind_speed"), "mph"));
        condition.add("humidity", region.get("humidity"));
        JsonObject visibility = new JsonObject();
        visibility.add("value", region.get("visibility"));
        visibility.addProperty("unit", "mi");
        condition.add("visibility", visibility);
        JsonArray forecast = new JsonArray();
        for (JsonElement element : region.getAsJsonArray("forecast")) {
            JsonObject data = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("date", format("d MMM", day.getTime()));
            row.addProperty("day", format("EEE", day.getTime()));
            row.add("code", data.get("code"));
            row.add("high_temp", value(data.get("high"), "F"));
            row.add("low_temp", value(data.get("low"), "F"));
            forecast.add(row);
            day.add(Calendar.DATE, 1);
        }
        JsonObject weather = new JsonObject();
        weather.add("condition", condition);
        weather.add("forecast", forecast);
        return weather;
    }

    /**
     * The catalogue entries whose title or description holds the term; all for an empty term.
     */
    private JsonArray videos(String term, String base) {
        JsonArray found = new JsonArray();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            String text = video.get("title").getAsString() + "\n" + video.get("description").getAsString();
            if (!text.toLowerCase(Locale.US).contains(term)) continue;
            video.addProperty("url", base + "files/" + video.get("file").getAsString());
            JsonObject thumbnails = new JsonObject();
            thumbnails.addProperty("250x178", base + "files/" + video.remove("thumb").getAsString());
            thumbnails.add("375x267", thumbnails.get("250x178"));
            video.add("thumbnails", thumbnails);
            found.add(video);
        }
        return found;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("/") ? null : ApiServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, name.endsWith(".mp4") ? "video/mp4" : "image/png", readAll(in));
    }

    private static JsonObject value(JsonElement value, String unit) {
        JsonObject data = new JsonObject();
        data.addProperty("unit", unit);
        data.addProperty("value", value.getAsString());
        return data;
    }

    private static JsonObject message(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("message", text);
        return data;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static JsonElement read(String name) {
        return new JsonParser().parse(new InputStreamReader(ApiServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }
}
