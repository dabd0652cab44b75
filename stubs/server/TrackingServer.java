// Stand-in for the tracking server the app syncs with. It serves the REST API the app calls
// (session, registration, rules, devices, positions, alerts, geofences, commands, notification
// settings, device models and icons, strings, app version, push token, BLE list, superstatus) over
// plain http on 127.0.0.1 under /api/v1/. Its state lives in memory, loaded at start from a JSON
// data file (see sample-data.json), and every answer is computed from that state and the request.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The stand-in tracking server. {@link #start(File, int)} runs it in-process (tests, the start
 * command); {@link #main(String[])} runs it on its own. JSON keys are the app's DTO field names.
 */
public class TrackingServer {
    public static final String BASE_PATH = "/api/v1/";
    private static final String SESSION_COOKIE = "APISESSIONID";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final String[] ALERT_MODES = {"NONE", "ALERT", "NOTIFICATION"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    private final HttpServer http;
    private final ExecutorService executor;

    private final JsonObject data;
    private final List<JsonObject> users;
    private final List<JsonObject> devices;
    private final List<JsonObject> positions;
    private final List<JsonObject> alerts;
    private final List<JsonObject> geofences;
    private final List<JsonObject> deviceModels;
    private final List<JsonObject> deviceIcons;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<Long, byte[]> customIcons = new HashMap<>();
    // Whole-second stamps for If-Modified-Since: per device, and per user for the device and
    // geofence lists. Each change takes a stamp later than every earlier one.
    private final Map<Long, Long> deviceStamps = new HashMap<>();
    private final Map<Long, Long> deviceListStamps = new HashMap<>();
    private final Map<Long, Long> geofenceListStamps = new HashMap<>();
    private final long loadStamp;
    private long lastStamp;

    private TrackingServer(InputStream dataStream, int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(dataStream, StandardCharsets.UTF_8)).getAsJsonObject();
        users = list("users");
        devices = list("devices");
        positions = list("positions");
        alerts = list("alerts");
        geofences = list("geofences");
        deviceModels = list("deviceModels");
        deviceIcons = list("deviceIcons");
        shiftTimes();
        positions.sort((a, b) -> Long.compare(time(a, "deviceTime"), time(b, "deviceTime")));
        loadStamp = stamp();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tracking-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(BASE_PATH, this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1 with the state in the given data file; port 0 takes any free
     * port.
     */
    public static TrackingServer start(File dataFile, int port) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            return new TrackingServer(in, port);
        }
    }

    public static TrackingServer start(InputStream data, int port) throws IOException {
        return new TrackingServer(data, port);
    }

    private int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The address the app's server setting takes, ending with '/'.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Arguments: the data file and an optional port (8080 when left out).
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: TrackingServer <data file> [port]");
            System.exit(2);
        }
        TrackingServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Tracking server stand-in listening on " + server.getBaseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    /** Ends a request with an error status and an ErrorDto list as the body. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String messageKey) {
            super(messageKey);
            this.status = status;
        }
    }

    private static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply empty(int status) {
        return new Reply(status, null, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "err_server");
        }
        if (reply.type != null)
            ex.getResponseHeaders().set("Content-Type", reply.type);
        // An error reply always has a body, its ErrorDto list.
        ex.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
        if (reply.body != null)
            ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply error(int status, String messageKey) {
        JsonObject error = new JsonObject();
        error.addProperty("messageKey", messageKey);
        JsonArray list = new JsonArray();
        list.add(error);
        return json(status, list);
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] s = ex.getRequestURI().getPath().substring(BASE_PATH.length()).split("/");
        // Numeric segments become "#", so "devices/7/positions" is routed as "devices/#/positions".
        StringBuilder key = new StringBuilder(method).append(' ');
        for (int i = 0; i < s.length; i++) {
            boolean named = (i == 1 && s[0].equals("strings")) || (i == 3 && s[2].equals("sendCommand"));
            key.append(i > 0 ? "/" : "").append(named ? "*" : s[i].matches("\\d+") ? "#" : s[i]);
        }
        switch (key.toString()) {
            case "GET session/user": return sessionUser(ex);
            case "DELETE session": sessions.remove(sessionId(ex)); return empty(200);
            case "PUT session/notificationtoken": return notificationToken(ex);
            case "POST users/register": return register(ex);
            case "PUT users/#/ble": return bleList(ex, id(s[1]));
            case "PUT rules/accept": return acceptRules(ex);
            case "GET devices": return deviceList(ex);
            case "POST devices": return createDevice(ex);
            case "GET devices/#": return json(200, deviceOut(device(ex, id(s[1]))));
            case "PUT devices/#": return updateDevice(ex, id(s[1]));
            case "DELETE devices/#": return deleteDevice(ex, id(s[1]));
            case "PUT devices/#/customicon": return putCustomIcon(ex, id(s[1]));
            case "GET devices/#/customicon": return getCustomIcon(ex, id(s[1]));
            case "GET devices/#/positions": return positionPage(ex, id(s[1]));
            case "POST devices/#/sendCommand/*": return sendCommand(ex, id(s[1]), s[3]);
            case "GET devices/#/superstatus": return superstatus(ex, id(s[1]));
            case "GET positions/#": return json(200, position(ex, id(s[1])));
            case "GET geofences": return geofenceList(ex);
            case "POST geofences": return saveGeofence(ex, null);
            case "PUT geofences/#": return saveGeofence(ex, id(s[1]));
            case "DELETE geofences/#": return deleteGeofence(ex, id(s[1]));
            case "GET alerts": return alertList(ex);
            case "GET notificationsettings": return json(200, notificationSettings(user(ex)));
            case "PUT notificationsettings": return putNotificationSettings(ex);
            case "GET strings": return languages();
            case "GET strings/*": return strings(ex, s[1]);
            case "GET appversions": return json(200, data.get("appVersion"));
            case "GET resources/devicemodels": return deviceModelList(ex);
            case "GET resources/deviceicons": return deviceIconList(ex);
            case "GET resources/devicemodels/#/image": return image(find(deviceModels, id(s[2])), 96, 96);
            case "GET resources/deviceicons/#/image": return icon(id(s[2]));
            default: throw new Fail(404, "err_not_found");
        }
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        try {
            JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (body.isJsonObject())
                return body.getAsJsonObject();
        } catch (RuntimeException e) {
            // falls through to the error below
        }
        throw new Fail(400, "err_invalid_data");
    }

    private JsonArray bodyArray(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "err_invalid_data");
        }
    }

    /**
     * Reads the session cookie in both forms the app sends: {@code APISESSIONID=abc} and the
     * version-1 form {@code $Version="1"; APISESSIONID="abc";$Path="/api/v1/"}.
     */
    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : header.split("[;,]")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equals(SESSION_COOKIE))
                    return pair[1].trim().replace("\"", "");
            }
        }
        return null;
    }

    private JsonObject user(HttpExchange ex) {
        String id = sessionId(ex);
        JsonObject user = id == null ? null : sessions.get(id);
        if (user == null)
            throw new Fail(401, "err_unauthorized");
        return user;
    }

    /** The If-Modified-Since date in milliseconds, or null. */
    private static Long ifModifiedSince(HttpExchange ex) {
        String value = ex.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            return value == null ? null : ZonedDateTime.parse(value, HTTP_DATE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void lastModified(HttpExchange ex, long millis) {
        ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(millis)));
    }

    // ---------------------------------------------------------------------------------------
    // State helpers

    private List<JsonObject> list(String name) {
        List<JsonObject> ret = new ArrayList<>();
        if (data.has(name))
            for (JsonElement e : data.getAsJsonArray(name))
                ret.add(e.getAsJsonObject());
        return ret;
    }

    /**
     * Moves the times of positions and alerts, and the devices' subscription ends, by (now - timeBase),
     * so a data file written once always shows recent history.
     */
    private void shiftTimes() {
        if (!data.has("timeBase"))
            return;
        long offset = System.currentTimeMillis() - time(data, "timeBase");
        for (JsonObject p : positions)
            p.add("deviceTime", gson.toJsonTree(new Date(time(p, "deviceTime") + offset)));
        for (JsonObject a : alerts)
            a.add("time", gson.toJsonTree(new Date(time(a, "time") + offset)));
        for (JsonObject d : devices)
            d.add("validTo", gson.toJsonTree(new Date(time(d, "validTo") + offset)));
        JsonObject newDevice = data.getAsJsonObject("newDevice");
        newDevice.add("validTo", gson.toJsonTree(new Date(time(newDevice, "validTo") + offset)));
    }

    private long time(JsonObject o, String key) {
        return gson.fromJson(o.get(key), Date.class).getTime();
    }

    private static long seconds(long millis) {
        return millis / 1000 * 1000;
    }

    private long stamp() {
        lastStamp = Math.max(seconds(System.currentTimeMillis()) + 1000, lastStamp + 1000);
        return lastStamp;
    }

    private static long id(String segment) {
        return Long.parseLong(segment);
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject o : list)
            if (id(o) == id)
                return o;
        throw new Fail(404, "err_not_found");
    }

    private static long nextId(List<JsonObject> list) {
        long max = 0;
        for (JsonObject o : list)
            max = Math.max(max, id(o));
        return max + 1;
    }

    private List<JsonObject> devicesOf(JsonObject user) {
        List<JsonObject> ret = new ArrayList<>();
        for (JsonObject d : devices)
            if (d.get("accountId").getAsLong() == id(user))
                ret.add(d);
        return ret;
    }

    private JsonObject device(HttpExchange ex, long id) {
        for (JsonObject d : devicesOf(user(ex)))
            if (id(d) == id)
                return d;
        throw new Fail(404, "err_device_not_found");
    }

    private List<JsonObject> positionsOf(long deviceId) {
        List<JsonObject> ret = new ArrayList<>();
        for (JsonObject p : positions)
            if (p.get("deviceId").getAsLong() == deviceId)
                ret.add(p);
        return ret;
    }

    private void deviceChanged(JsonObject device) {
        long stamp = stamp();
        deviceStamps.put(id(device), stamp);
        deviceListStamps.put(device.get("accountId").getAsLong(), stamp);
    }

    /** The DeviceDto: the stored device with its newest position as lastPosition. */
    private JsonObject deviceOut(JsonObject device) {
        JsonObject out = device.deepCopy();
        List<JsonObject> own = positionsOf(id(device));
        if (!own.isEmpty())
            out.add("lastPosition", own.get(own.size() - 1));
        return out;
    }

    private JsonObject position(HttpExchange ex, long id) {
        JsonObject p = find(positions, id);
        device(ex, p.get("deviceId").getAsLong());
        return p;
    }

    private List<JsonObject> geofencesOf(JsonObject user) {
        List<JsonObject> ret = new ArrayList<>();
        for (JsonObject g : geofences)
            if (g.get("userId").getAsLong() == id(user))
                ret.add(g);
        return ret;
    }

    private static JsonObject geofenceOut(JsonObject geofence) {
        JsonObject out = geofence.deepCopy();
        out.remove("userId");
        return out;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray())
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    // ---------------------------------------------------------------------------------------
    // Session, users, rules

    private Reply sessionUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null)
            return json(200, userOut(user(ex)));
        // Login: "basic base64(login:password)" starts a new session.
        String[] credentials = new String[0];
        if (auth.regionMatches(true, 0, "basic ", 0, 6)) {
            try {
                credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                // an undecodable header is a failed login
            }
        }
        for (JsonObject user : users) {
            if (credentials.length == 2 && credentials[0].equals(text(user, "login"))
                    && credentials[1].equals(text(user, "password"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, user);
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=" + BASE_PATH);
                return json(200, userOut(user));
            }
        }
        throw new Fail(401, "err_login_failure");
    }

    /** The UserDto, with the rules the user has not answered yet split into active and future ones. */
    private JsonObject userOut(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "login", "email", "isManager", "isAdmin", "registrationTime",
                "hadAnyDevice", "userGroup", "freeHistory"})
            if (user.has(key))
                out.add(key, user.get(key));
        JsonArray active = new JsonArray();
        JsonArray future = new JsonArray();
        JsonArray accepted = array(user, "acceptedRules");
        JsonArray rejected = array(user, "rejectedRules");
        for (JsonElement rule : list("rules")) {
            JsonObject r = rule.getAsJsonObject();
            if (!accepted.contains(r.get("id")) && !rejected.contains(r.get("id")))
                (time(r, "startDate") > System.currentTimeMillis() ? future : active).add(r);
        }
        out.add("unacceptedActiveRules", active);
        out.add("unacceptedFutureRules", future);
        return out;
    }

    private Reply register(HttpExchange ex) throws IOException {
        JsonObject body = body(ex);
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty())
            throw new Fail(400, "err_invalid_data");
        for (JsonObject u : users)
            if (email.equalsIgnoreCase(text(u, "login")) || email.equalsIgnoreCase(text(u, "email")))
                throw new Fail(409, "err_user_already_exists");
        String imei = text(body, "imei");
        if (imei != null)
            checkNewImei(imei);
        JsonObject user = data.getAsJsonObject("newUser").deepCopy();
        user.addProperty("id", nextId(users));
        user.addProperty("login", email);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.add("registrationTime", gson.toJsonTree(new Date()));
        users.add(user);
        if (imei != null)
            addDevice(user, imei);
        return json(201, userOut(user));
    }

    /** Keeps each answer: a rule accepted or rejected is not asked again. */
    private Reply acceptRules(HttpExchange ex) throws IOException {
        JsonObject user = user(ex);
        JsonObject body = body(ex);
        for (String answer : new String[]{"accepted", "rejected"}) {
            JsonArray ids = array(user, answer + "Rules");
            for (JsonElement id : array(body, answer))
                if (!ids.contains(id))
                    ids.add(id);
        }
        return empty(200);
    }

    private Reply notificationToken(HttpExchange ex) throws IOException {
        JsonObject user = user(ex);
        user.add("notificationToken", body(ex).get("token"));
        return empty(200);
    }

    private Reply bleList(HttpExchange ex, long userId) throws IOException {
        JsonObject user = user(ex);
        if (id(user) != userId)
            throw new Fail(403, "err_forbidden");
        JsonArray ble = bodyArray(ex);
        user.add("bleDevices", ble);
        if (ble.size() > 0)
            user.addProperty("hadAnyDevice", true);
        return empty(200);
    }

    private JsonObject notificationSettings(JsonObject user) {
        if (!user.has("notificationSettings")) {
            JsonObject settings = new JsonObject();
            for (String key : new String[]{"geofence", "overspeed", "policy", "maintenance"})
                settings.addProperty(key, "NOTIFICATION");
            user.add("notificationSettings", settings);
        }
        return user.getAsJsonObject("notificationSettings");
    }

    private Reply putNotificationSettings(HttpExchange ex) throws IOException {
        JsonObject user = user(ex);
        JsonObject body = body(ex);
        JsonObject settings = new JsonObject();
        for (String key : new String[]{"geofence", "overspeed", "policy", "maintenance"}) {
            String mode = text(body, key);
            if (!Arrays.asList(ALERT_MODES).contains(mode))
                throw new Fail(400, "err_invalid_data");
            settings.addProperty(key, mode);
        }
        user.add("notificationSettings", settings);
        return empty(200);
    }

    // ---------------------------------------------------------------------------------------
    // Devices, positions, alerts, commands

    private Reply deviceList(HttpExchange ex) {
        JsonObject user = user(ex);
        long listStamp = deviceListStamps.getOrDefault(id(user), loadStamp);
        Long since = ifModifiedSince(ex);
        if (since != null && since >= listStamp)
            return empty(304);
        JsonArray changed = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject d : devicesOf(user)) {
            ids.add(id(d));
            if (since == null || deviceStamps.getOrDefault(id(d), loadStamp) > since)
                changed.add(deviceOut(d));
        }
        JsonObject out = new JsonObject();
        out.add("changed", changed);
        out.add("ids", ids);
        out.addProperty("hasMore", false);
        lastModified(ex, listStamp);
        return json(200, out);
    }

    private void checkNewImei(String imei) {
        if (!imei.matches("\\d{15}"))
            throw new Fail(400, "err_invalid_imei");
        for (JsonObject d : devices)
            if (imei.equals(text(d, "uniqueId")))
                throw new Fail(409, "err_device_already_exists");
    }

    private JsonObject addDevice(JsonObject user, String imei) {
        JsonObject device = data.getAsJsonObject("newDevice").deepCopy();
        device.addProperty("id", nextId(devices));
        device.addProperty("uniqueId", imei);
        device.addProperty("deviceName", "Tracker " + imei.substring(imei.length() - 4));
        device.addProperty("accountId", id(user));
        devices.add(device);
        deviceChanged(device);
        return device;
    }

    private Reply createDevice(HttpExchange ex) throws IOException {
        JsonObject user = user(ex);
        String imei = text(body(ex), "imei");
        checkNewImei(imei == null ? "" : imei.trim());
        user.addProperty("hadAnyDevice", true);
        return json(201, deviceOut(addDevice(user, imei.trim())));
    }

    private Reply updateDevice(HttpExchange ex, long id) throws IOException {
        JsonObject device = device(ex, id);
        JsonObject body = body(ex);
        if (text(body, "deviceName") == null || text(body, "color") == null || !body.has("deviceModelId"))
            throw new Fail(400, "err_invalid_data");
        find(deviceModels, body.get("deviceModelId").getAsLong());
        // The edit DTO carries every editable field; one left out (null) is cleared.
        for (String key : new String[]{"deviceName", "deviceModelId", "iconId", "customIconId", "color",
                "phoneNumber", "plateNumber", "description", "speedLimit", "fuelCapacity"}) {
            if (body.has(key))
                device.add(key, body.get(key));
            else
                device.remove(key);
        }
        deviceChanged(device);
        return empty(200);
    }

    private Reply deleteDevice(HttpExchange ex, long id) {
        JsonObject user = user(ex);
        JsonObject device = device(ex, id);
        devices.remove(device);
        positions.removeIf(p -> p.get("deviceId").getAsLong() == id);
        alerts.removeIf(a -> a.get("deviceId").getAsLong() == id);
        for (JsonObject g : geofencesOf(user))
            array(g, "deviceIds").remove(new JsonPrimitive(id));
        long stamp = stamp();
        deviceListStamps.put(id(user), stamp);
        geofenceListStamps.put(id(user), stamp);
        return empty(200);
    }

    private Reply putCustomIcon(HttpExchange ex, long id) throws IOException {
        JsonObject device = device(ex, id);
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (bytes.length == 0)
            throw new Fail(400, "err_invalid_data");
        long iconId = customIcons.size() + 1;
        customIcons.put(iconId, bytes);
        device.addProperty("customIconId", iconId);
        deviceChanged(device);
        return new Reply(200, Long.toString(iconId).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private Reply getCustomIcon(HttpExchange ex, long id) {
        JsonObject device = device(ex, id);
        byte[] icon = device.has("customIconId") ? customIcons.get(device.get("customIconId").getAsLong()) : null;
        if (icon == null)
            throw new Fail(404, "err_not_found");
        return new Reply(200, icon, "image/png");
    }

    /**
     * One page of the device's positions newer than If-Modified-Since, oldest first. A page never
     * ends inside a second, so Last-Modified (the last position's time) is an exact next start.
     */
    private Reply positionPage(HttpExchange ex, long id) {
        device(ex, id);
        Long since = ifModifiedSince(ex);
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject p : positionsOf(id))
            if (since == null || seconds(time(p, "deviceTime")) > since)
                newer.add(p);
        if (newer.isEmpty())
            return empty(304);
        int size = Math.min(data.has("positionsPageSize") ? data.get("positionsPageSize").getAsInt() : 100, newer.size());
        long last = seconds(time(newer.get(size - 1), "deviceTime"));
        while (size < newer.size() && seconds(time(newer.get(size), "deviceTime")) == last)
            size++;
        JsonObject out = new JsonObject();
        JsonArray changed = new JsonArray();
        newer.subList(0, size).forEach(changed::add);
        out.add("changed", changed);
        out.addProperty("hasMore", size < newer.size());
        lastModified(ex, last);
        return json(200, out);
    }

    private Reply alertList(HttpExchange ex) {
        JsonObject user = user(ex);
        Long since = ifModifiedSince(ex);
        JsonArray out = new JsonArray();
        long newest = 0;
        for (JsonObject d : devicesOf(user)) {
            for (JsonObject a : alerts) {
                long time = seconds(time(a, "time"));
                if (a.get("deviceId").getAsLong() == id(d) && (since == null || time > since)) {
                    out.add(a);
                    newest = Math.max(newest, time);
                }
            }
        }
        if (out.size() == 0)
            return empty(304);
        lastModified(ex, newest);
        return json(200, out);
    }

    /**
     * Test hook standing in for a tracker's report: the device raises an alert of the given type
     * now, at its newest position. Returns the alert's id.
     */
    public synchronized long raiseAlert(long deviceId, String type) {
        JsonObject alert = new JsonObject();
        alert.addProperty("id", nextId(alerts));
        alert.addProperty("type", type);
        alert.addProperty("deviceId", deviceId);
        List<JsonObject> own = positionsOf(deviceId);
        if (!own.isEmpty())
            alert.add("positionId", own.get(own.size() - 1).get("id"));
        alert.add("time", gson.toJsonTree(new Date()));
        alerts.add(alert);
        return id(alert);
    }

    /**
     * Checks the command and its parameters against the device model's command types and answers
     * "&lt;command&gt; &lt;param&gt;=&lt;value&gt; sent to &lt;device name&gt;". A positionFrequency
     * command sets the device's positionFrequency.
     */
    private Reply sendCommand(HttpExchange ex, long deviceId, String name) throws IOException {
        JsonObject device = device(ex, deviceId);
        JsonObject params = body(ex);
        JsonObject command = null;
        for (JsonElement c : array(find(deviceModels, device.get("deviceModelId").getAsLong()), "commandTypes"))
            if (name.equals(text(c.getAsJsonObject(), "commandName")))
                command = c.getAsJsonObject();
        if (command == null)
            throw new Fail(400, "err_unknown_command");
        StringBuilder response = new StringBuilder(name);
        for (String param : new TreeSet<>(params.keySet())) {
            JsonObject definition = null;
            for (JsonElement p : array(command, "commandParameters"))
                if (param.equals(text(p.getAsJsonObject(), "parameterName")))
                    definition = p.getAsJsonObject();
            if (definition == null)
                throw new Fail(400, "err_unknown_parameter");
            String value = text(params, param);
            checkParameter(definition, value == null ? "" : value);
            response.append(' ').append(param).append('=').append(value);
        }
        response.append(" sent to ").append(text(device, "deviceName"));
        if ("positionFrequency".equals(name) && params.has("seconds")) {
            device.addProperty("positionFrequency", Integer.parseInt(text(params, "seconds").trim()));
            deviceChanged(device);
        }
        JsonObject out = new JsonObject();
        out.addProperty("response", response.toString());
        return json(200, out);
    }

    private static void checkParameter(JsonObject definition, String value) {
        boolean isText = "string".equals(text(definition, "valueType"));
        long number = 0;
        if (!isText) {
            try {
                number = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "err_invalid_parameter");
            }
        }
        for (JsonElement c : array(definition, "constraints")) {
            String type = text(c.getAsJsonObject(), "constraintType");
            long limit;
            try {
                limit = Long.parseLong(text(c.getAsJsonObject(), "constraintValue"));
            } catch (NumberFormatException e) {
                continue;
            }
            boolean ok = !("GTE".equals(type) && !isText && number < limit)
                    && !("LTE".equals(type) && !isText && number > limit)
                    && !("MIN_LENGTH".equals(type) && isText && value.length() < limit)
                    && !("MAX_LENGTH".equals(type) && isText && value.length() > limit);
            if (!ok)
                throw new Fail(400, "err_invalid_parameter");
        }
    }

    /** Status entries computed from the device and its newest position. */
    private Reply superstatus(HttpExchange ex, long id) {
        JsonObject device = deviceOut(device(ex, id));
        JsonObject out = new JsonObject();
        out.addProperty("superstatus_status", text(device, "status") == null ? "unknown" : text(device, "status"));
        if (device.has("batteryLevel"))
            out.addProperty("superstatus_battery", device.get("batteryLevel").getAsString() + "%");
        if (device.has("lastPosition")) {
            JsonObject p = device.getAsJsonObject("lastPosition");
            out.addProperty("superstatus_last_position", text(p, "deviceTime"));
            out.addProperty("superstatus_coordinates", text(p, "latitude") + ", " + text(p, "longitude"));
        }
        return json(200, out);
    }

    // ---------------------------------------------------------------------------------------
    // Geofences

    private Reply geofenceList(HttpExchange ex) {
        JsonObject user = user(ex);
        long listStamp = geofenceListStamps.getOrDefault(id(user), loadStamp);
        Long since = ifModifiedSince(ex);
        if (since != null && since >= listStamp)
            return empty(304);
        // Always the full list: the app deletes every local geofence missing from it.
        JsonArray out = new JsonArray();
        for (JsonObject g : geofencesOf(user))
            out.add(geofenceOut(g));
        lastModified(ex, listStamp);
        return json(200, out);
    }

    /** Creates a geofence (id null) or replaces an existing one from an AddGeoFenceDto. */
    private Reply saveGeofence(HttpExchange ex, Long id) throws IOException {
        JsonObject user = user(ex);
        JsonObject body = body(ex);
        JsonObject old = null;
        if (id != null) {
            old = find(geofencesOf(user), id);
        }
        String type = text(body, "type");
        if (text(body, "geofenceName") == null || array(body, "points").size() == 0
                || !("POLYGON".equals(type) || "CIRCLE".equals(type)))
            throw new Fail(400, "err_invalid_geofence");
        for (JsonElement deviceId : array(body, "deviceIds"))
            device(ex, deviceId.getAsLong());
        JsonObject geofence = body.deepCopy();
        geofence.addProperty("id", id != null ? id : nextId(geofences));
        geofence.addProperty("userId", id(user));
        geofence.addProperty("isRouteOnly", old != null && old.has("isRouteOnly") && old.get("isRouteOnly").getAsBoolean());
        if (!geofence.has("allDevices"))
            geofence.addProperty("allDevices", false);
        if (!geofence.has("radius"))
            geofence.addProperty("radius", 0);
        if (!geofence.has("color"))
            geofence.addProperty("color", "3F51B5");
        if (old != null)
            geofences.set(geofences.indexOf(old), geofence);
        else
            geofences.add(geofence);
        geofenceListStamps.put(id(user), stamp());
        return id != null ? empty(200) : json(201, geofenceOut(geofence));
    }

    private Reply deleteGeofence(HttpExchange ex, long id) {
        JsonObject user = user(ex);
        geofences.remove(find(geofencesOf(user), id));
        geofenceListStamps.put(id(user), stamp());
        return empty(200);
    }

    // ---------------------------------------------------------------------------------------
    // Resources: strings, device models, icons and their images

    private Reply languages() {
        JsonArray out = new JsonArray();
        for (String name : data.getAsJsonObject("strings").keySet()) {
            JsonObject language = new JsonObject();
            language.addProperty("name", name);
            out.add(language);
        }
        return json(200, out);
    }

    private Reply strings(HttpExchange ex, String name) {
        JsonObject strings = data.getAsJsonObject("strings");
        if (!strings.has(name))
            throw new Fail(404, "err_not_found");
        return unchangedSinceLoad(ex) ? empty(304) : json(200, strings.get(name));
    }

    /** Resources do not change after loading: 304 once If-Modified-Since reaches the load time. */
    private boolean unchangedSinceLoad(HttpExchange ex) {
        Long since = ifModifiedSince(ex);
        if (since != null && since >= loadStamp)
            return true;
        lastModified(ex, loadStamp);
        return false;
    }

    private Reply deviceModelList(HttpExchange ex) {
        if (unchangedSinceLoad(ex))
            return empty(304);
        JsonArray out = new JsonArray();
        for (JsonObject m : deviceModels) {
            JsonObject model = m.deepCopy();
            model.addProperty("imageUrl", getBaseUrl() + "resources/devicemodels/" + id(m) + "/image");
            out.add(model);
        }
        return json(200, out);
    }

    private Reply deviceIconList(HttpExchange ex) {
        if (unchangedSinceLoad(ex))
            return empty(304);
        JsonArray out = new JsonArray();
        for (JsonObject i : deviceIcons) {
            JsonObject icon = i.deepCopy();
            icon.addProperty("iconUrl", getBaseUrl() + "resources/deviceicons/" + id(i) + "/image");
            out.add(icon);
        }
        return json(200, out);
    }

    private Reply icon(long id) {
        JsonObject icon = find(deviceIcons, id);
        return image(icon, icon.get("markerWidth").getAsInt(), icon.get("markerHeight").getAsInt());
    }

    /** A PNG placeholder: a filled disc in a colour picked by the item's id. */
    private static Reply image(JsonObject item, int width, int height) {
        int[] colours = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA};
        int colour = colours[(int) (id(item) % colours.length)];
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        double r = Math.min(width, height) / 2.0;
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if (Math.hypot(x + 0.5 - width / 2.0, y + 0.5 - height / 2.0) <= r)
                    img.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new Reply(200, out.toByteArray(), "image/png");
    }
}
