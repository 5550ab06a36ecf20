/*
 * Stand-in for the push SDK's marketing server (the devices API, /v7), which is not rebuilt here:
 * an in-memory server on loopback. It creates and updates devices and keeps their tags,
 * attributes ("custom"), user fields, locations and events; serves each device a message stream
 * seeded from stubs/sdk-server/messages.json, one message, the unread count and in-app messages;
 * marks messages read, deletes them and clears. Images under stubs/sdk-server/images are served
 * at /images/NAME. Replies: {"device":{...}}, {"messages":[...],"unread_count":n},
 * {"message":{...}} and {"unread_count":n}; requests without an Authorization header get 401.
 *
 * In-process: SdkServer server = SdkServer.start(0); then point the SDK at server.baseUrl()
 * (the system property com.belmenia.sdk.baseUrl). On its own: main [port].
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer implements HttpHandler {
    private static final File DATA_DIR = new File("stubs/sdk-server");
    private static final Pattern DEVICE = Pattern.compile("^/v7/devices/([^/]+)(\\.json|/.*)$");
    private static final Pattern MESSAGE = Pattern.compile("^/messages/([^/]+)(\\.json|/mark_as_read\\.json)$");

    private final HttpServer http;
    private final JSONArray seed;
    private final Map<String, Device> devices = new HashMap<>();

    private static final class Device {
        final JSONObject fields = new JSONObject();
        final List<JSONObject> messages = new ArrayList<>();
        final JSONArray events = new JSONArray();
        final JSONArray locations = new JSONArray();
        final Set<String> shownInApp = new HashSet<>();
    }

    private SdkServer(int port) throws IOException {
        try {
            String text = new String(Files.readAllBytes(new File(DATA_DIR, "messages.json").toPath()), StandardCharsets.UTF_8);
            this.seed = new JSONObject(text).getJSONArray("messages");
        } catch (JSONException e) {
            throw new IOException("Bad message data: " + e.getMessage(), e);
        }
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts on loopback; port 0 takes a free port. */
    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What the server holds for a device: {"device", "messages", "events", "locations"}, or null. */
    public synchronized JSONObject device(String id) throws JSONException {
        Device device = devices.get(id);
        if (device == null) {
            return null;
        }
        return new JSONObject().put("device", new JSONObject(device.fields.toString()))
                .put("messages", new JSONArray(device.messages.toString()))
                .put("events", new JSONArray(device.events.toString()))
                .put("locations", new JSONArray(device.locations.toString()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/") && !path.contains("..")) {
                File image = new File(new File(DATA_DIR, "images"), path.substring("/images/".length()));
                send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0], "image/png");
                return;
            }
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                send(exchange, 401, new JSONObject().put("error", "app key missing"));
                return;
            }
            JSONObject body = readBody(exchange);
            synchronized (this) {
                send(exchange, 200, route(method, path, body));
            }
        } catch (NotFound e) {
            sendError(exchange, 404, e.getMessage());
        } catch (JSONException e) {
            sendError(exchange, 400, e.getMessage());
        }
    }

    private JSONObject route(String method, String path, JSONObject body) throws JSONException, NotFound {
        if (path.equals("/v7/devices.json") && method.equals("POST")) {
            Device device = new Device();
            String id = UUID.randomUUID().toString();
            device.fields.put("id", id);
            merge(device.fields, body.getJSONObject("device"));
            for (int i = 0; i < seed.length(); i++) {
                device.messages.add(new JSONObject(seed.getJSONObject(i).toString().replace("{base}", baseUrl())).put("is_read", false));
            }
            devices.put(id, device);
            return deviceReply(device);
        }
        Matcher deviceMatch = DEVICE.matcher(path);
        if (!deviceMatch.matches() || !devices.containsKey(deviceMatch.group(1))) {
            throw new NotFound(method + " " + path);
        }
        Device device = devices.get(deviceMatch.group(1));
        String rest = deviceMatch.group(2);
        String call = method + " " + rest;
        switch (call) {
            case "GET .json":
                return deviceReply(device);
            case "PUT .json":
                merge(device.fields, body.getJSONObject("device"));
                return deviceReply(device);
            case "GET /messages.json":
                return new JSONObject().put("messages", new JSONArray(device.messages)).put("unread_count", unread(device));
            case "GET /messages/unread_count.json":
                return new JSONObject().put("unread_count", unread(device));
            case "GET /messages/in_app_message.json":
                for (JSONObject message : device.messages) {
                    if (message.optBoolean("in_app") && !message.getBoolean("is_read") && device.shownInApp.add(message.getString("id"))) {
                        return new JSONObject().put("message", message);
                    }
                }
                return new JSONObject().put("message", JSONObject.NULL);
            case "POST /messages/mark_as_read.json":
                JSONArray ids = body.getJSONArray("message_ids");
                for (int i = 0; i < ids.length(); i++) {
                    message(device, ids.getString(i)).put("is_read", true);
                }
                return new JSONObject().put("unread_count", unread(device));
            case "POST /sessions.json":
                JSONArray events = body.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    device.events.put(events.get(i));
                }
                return new JSONObject();
            case "POST /locations.json":
                device.locations.put(body.getJSONObject("location"));
                return new JSONObject();
            case "POST /clear":
                int flags = body.getInt("flags");
                if ((flags & 1) != 0) {
                    device.fields.put("custom", new JSONObject());
                }
                if ((flags & 2) != 0) {
                    device.messages.clear();
                }
                if ((flags & 4) != 0) {
                    while (device.events.length() > 0) {
                        device.events.remove(0);
                    }
                }
                return deviceReply(device);
            default:
                Matcher messageMatch = MESSAGE.matcher(rest);
                if (!messageMatch.matches()) {
                    throw new NotFound(call);
                }
                JSONObject message = message(device, messageMatch.group(1));
                if (call.endsWith("/mark_as_read.json") && method.equals("POST")) {
                    message.put("is_read", true);
                    return new JSONObject().put("unread_count", unread(device));
                } else if (method.equals("GET") && messageMatch.group(2).equals(".json")) {
                    return new JSONObject().put("message", message);
                } else if (method.equals("DELETE") && messageMatch.group(2).equals(".json")) {
                    device.messages.remove(message);
                    return new JSONObject().put("unread_count", unread(device));
                }
                throw new NotFound(call);
        }
    }

    /** Copies the sent fields; "custom" is merged by name, a null value removing that attribute. */
    private static void merge(JSONObject fields, JSONObject sent) throws JSONException {
        Iterator<String> keys = sent.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("custom")) {
                fields.put(key, sent.get(key));
                continue;
            }
            JSONObject custom = fields.optJSONObject("custom") != null ? fields.getJSONObject("custom") : new JSONObject();
            JSONObject changes = sent.getJSONObject("custom");
            Iterator<String> names = changes.keys();
            while (names.hasNext()) {
                String name = names.next();
                if (changes.isNull(name)) {
                    custom.remove(name);
                } else {
                    custom.put(name, changes.get(name));
                }
            }
            fields.put("custom", custom);
        }
    }

    private static JSONObject deviceReply(Device device) throws JSONException {
        return new JSONObject().put("device", device.fields);
    }

    private static JSONObject message(Device device, String id) throws JSONException, NotFound {
        for (JSONObject message : device.messages) {
            if (message.getString("id").equals(id)) {
                return message;
            }
        }
        throw new NotFound("no message " + id);
    }

    private static int unread(Device device) {
        int count = 0;
        for (JSONObject message : device.messages) {
            count += message.optBoolean("is_read") ? 0 : 1;
        }
        return count;
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void sendError(HttpExchange exchange, int status, String error) throws IOException {
        send(exchange, status, ("{\"error\":" + JSONObject.quote(error) + "}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }
}
