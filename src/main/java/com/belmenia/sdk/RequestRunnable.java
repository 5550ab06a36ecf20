/*
 * Runs one request to the devices API. Each subclass implements execute, and most build their call
 * on request, which sends JSON with basic auth, rejects non-2xx replies and records the status.
 * putDevice sends a single device field and caches the device in the reply. run picks the device,
 * calls execute and maps each checked exception to a failure with a status code, or -1 when there
 * was no HTTP status. The handler, if any, gets one callback.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Base64;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the devices API at Global.getBaseURL(), on the executor's thread. The device is
 * the cached one, else the one stored in preferences. Replies are JSON objects: a device
 * {"device":{...}}, messages {"messages":[...]}, one message {"message":{...}}; any reply with
 * "unread_count" sets Message's unread count. The handler is called on the request's thread.
 */
abstract class RequestRunnable<T> implements Runnable {
    /**
     * Used for both the connect and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * May be null; a failure is then only logged and a success goes unreported.
     */
    private ResponseHandler<T> responseHandler;
    /**
     * Stays -1 until request reads a response; onSuccess gets the status of the last request that
     * execute made, such as the PUT after the GET in RefreshGcmTokenRunnable.
     */
    private int statusCode = -1;

    interface ResponseHandler<T> {
        void onSuccess(int statusCode, T response);

        void onFailure(int statusCode, Error error);
    }

    RequestRunnable(ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    ResponseHandler<T> getResponseHandler() {
        return responseHandler;
    }

    void setResponseHandler(ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * May change the device it is given; the result, or the exception thrown, becomes the
     * handler's callback in run.
     */
    abstract T execute(Device device) throws IOException, JSONException, RequestException;

    @Override
    public void run() {
        T result;
        try {
            // A new Device is made only when nothing is cached.
            result = execute(Device.fromCache() != null ? Device.fromCache() : new Device());
        } catch (RequestException e) {
            // Carries the HTTP status, or -1 when request refused to send anything.
            onFailure(e.statusCode, e.getMessage());
            return;
        } catch (IOException | JSONException e) {
            // I/O and JSON errors have no HTTP status, so -1 is passed.
            onFailure(-1, e.toString());
            return;
        }
        if (responseHandler != null) {
            responseHandler.onSuccess(statusCode, result);
        }
    }

    private void onFailure(int code, String message) {
        // The subclass name labels the log line, e.g. "GetMessagesRunnable failed: ...".
        Carnival.getLogger().e(Global.LOG_TAG, getClass().getSimpleName() + " failed: " + message);
        if (responseHandler != null) {
            responseHandler.onFailure(code, new Error(message));
        }
    }

    /**
     * A null path (the device has no id yet) fails without a request.
     */
    JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException, RequestException {
        // Checked before any connection is opened.
        if (path == null) {
            throw new RequestException(-1, "The device is not registered yet");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Global.getBaseURL() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // The app key is the Basic user name with an empty password; NO_WRAP keeps the encoded
            // value on one header line.
            byte[] credentials = (Carnival.getInstance().getAppKey() + ":").getBytes("UTF-8");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP));
            // With a null body (GET, DELETE, some POSTs) no output stream is opened and no
            // Content-Type is set.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status line.
            statusCode = connection.getResponseCode();
            // At 400 and above the body is on the error stream; that stream may be null, and read
            // then returns "".
            String text = read(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any status outside 200-299, e.g. 404 or 304, throws with the reply text in the
            // message.
            if (statusCode / 100 != 2) {
                throw new RequestException(statusCode, method + " " + path + " answered " + statusCode + " " + text);
            }
            // An empty or blank reply becomes an empty object, so the call succeeds; callers that
            // then need a key such as "messages" get a JSONException.
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            // The unread count is set from any successful reply that carries it, before the caller
            // parses the rest.
            if (json.has("unread_count")) {
                Message.setUnreadMessageCount(json.getInt("unread_count"));
            }
            return json;
        } finally {
            // Runs on every path, including the non-2xx throw above.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // A missing error stream reads as an empty body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The reply is decoded as UTF-8.
        return bytes.toString("UTF-8");
    }

    /**
     * Sends one field of the device ({"device":{key:value}}, null as JSON null) and caches the
     * device the server answers with.
     */
    Device putDevice(Device device, String key, Object value) throws IOException, JSONException, RequestException {
        // org.json drops a key that is put with null, so null is sent as JSONObject.NULL to reach
        // the server as an explicit null.
        JSONObject fields = new JSONObject().put(key, value == null ? JSONObject.NULL : value);
        // Returns the device from the reply, cached, not the one passed in.
        return new Device(request("PUT", device.putPath(), new JSONObject().put("device", fields))).cache();
    }

    static final class RequestException extends Exception {
        final int statusCode;

        RequestException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /**
     * Gets the push token for the sender id and creates the device (POST) or, when it has an id,
     * updates it (PUT) with the whole device; a device not cached yet is first read back (GET), so
     * the update keeps its tags.
     */
    static class RefreshGcmTokenRunnable extends RequestRunnable<Device> {
        private static final long FIRST_BACK_OFF_MS = 2000;
        private static final int MAX_RETRIES = 5;
        private final Context context;
        private int retries;

        RefreshGcmTokenRunnable(Context context) {
            // No handler: the refreshed device is only cached.
            super(null);
            // The application context is held so that a runnable waiting on the executor keeps no
            // activity.
            this.context = context.getApplicationContext();
        }

        /**
         * 2, 4, 8, 16, 32 seconds, then -1: give up.
         */
        long nextBackOffMillis() {
            // retries 0 gives 2000 and becomes 1; 1 gives 4000; through to 4, which gives 32000
            // and becomes 5; from then on -1 is returned and retries stays 5.
            return retries == MAX_RETRIES ? -1 : FIRST_BACK_OFF_MS << retries++;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            // Without Play services no token is requested and the failure has status -1.
            if (!GCMHelper.checkPlayServices(context)) {
                throw new RequestException(-1, "Google Play services are not available");
            }
            // getToken blocks on the network; its IOException reaches run and fails with -1.
            String token = InstanceID.getInstance(context).getToken(GCMHelper.getGcmProjectId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // A device with an id but no cache is read back first, so the full-device PUT below
            // starts from the server's data.
            if (device.hasDeviceId() && Device.fromCache() == null) {
                device = new Device(request("GET", device.getPath(), null));
            }
            device.setToken(token);
            // Without an id the device is created by POST; the reply carries the new device, which
            // is then cached.
            JSONObject reply = device.hasDeviceId() ? request("PUT", device.putPath(), device.toJson())
                    : request("POST", device.postPath(), device.toJson());
            return new Device(reply).cache();
        }
    }

    static class PostLocationRunnable extends RequestRunnable<Void> {
        private final Location location;

        PostLocationRunnable(Location location) {
            super(null);
            this.location = location;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            // Only latitude and longitude are sent.
            JSONObject point = new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
            request("POST", device.postLocationPath(), new JSONObject().put("location", point));
            return null;
        }
    }

    static class PutGeoIpEnabledRunnable extends RequestRunnable<Device> {
        private final boolean enabled;

        PutGeoIpEnabledRunnable(boolean enabled, ResponseHandler<Device> handler) {
            super(handler);
            this.enabled = enabled;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            // The server field means disabled, so enabled true is sent as false.
            device.setDisabledGeoIpTracking(!enabled);
            return putDevice(device, "disabled_geoip_tracking", !enabled);
        }
    }

    static class PutUserIdRunnable extends RequestRunnable<Void> {
        private final String userId;

        PutUserIdRunnable(String userId, ResponseHandler<Void> handler) {
            super(handler);
            this.userId = userId;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            device.setUserId(userId);
            // A null user id is sent as JSON null through putDevice.
            putDevice(device, "user_id", userId);
            return null;
        }
    }

    static class PutUserEmailRunnable extends RequestRunnable<Void> {
        private final String email;

        PutUserEmailRunnable(String email, ResponseHandler<Void> handler) {
            super(handler);
            this.email = email;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            device.setUserEmail(email);
            putDevice(device, "user_email", email);
            return null;
        }
    }

    static class PutUniqueIdRunnable extends RequestRunnable<Void> {
        private final String uniqueId;

        PutUniqueIdRunnable(String uniqueId) {
            super(null);
            this.uniqueId = uniqueId;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            device.setUniqueId(uniqueId);
            // The unique id goes to the server under "advertiser_id".
            putDevice(device, "advertiser_id", uniqueId);
            return null;
        }
    }

    static class GetDeviceRunnable extends RequestRunnable<Device> {
        GetDeviceRunnable(ResponseHandler<Device> handler) {
            super(handler);
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            return new Device(request("GET", device.getPath(), null)).cache();
        }
    }

    /**
     * Makes the same GET as GetDeviceRunnable; only the class name in the failure log differs.
     */
    static class GetTagsRunnable extends GetDeviceRunnable {
        GetTagsRunnable(ResponseHandler<Device> handler) {
            super(handler);
        }
    }

    static class SetTagsRunnable extends RequestRunnable<Device> {
        private final List<String> tags;

        SetTagsRunnable(List<String> tags, ResponseHandler<Device> handler) {
            super(handler);
            this.tags = tags;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            device.setTags(tags);
            // The tags are sent as one JSON array that replaces the "tags" field.
            return putDevice(device, "tags", new JSONArray(tags));
        }
    }

    static class PutAttributeMapOnDeviceRunnable extends RequestRunnable<Device> {
        private final AttributeMap attributeMap;

        PutAttributeMapOnDeviceRunnable(AttributeMap attributeMap, ResponseHandler<Device> handler) {
            super(handler);
            this.attributeMap = attributeMap;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            // All entries go out in one "custom" object in a single PUT.
            JSONObject custom = new JSONObject();
            for (Map.Entry<String, Object> entry : attributeMap.entrySet()) {
                Device.Attribute attribute = attributeOf(entry.getValue());
                device.setAttribute(entry.getKey(), attribute);
                // A removed attribute is sent as JSON null.
                custom.put(entry.getKey(), attribute == null ? JSONObject.NULL : attribute.toJson());
            }
            return putDevice(device, "custom", custom);
        }

        @SuppressWarnings("unchecked")
        private static Device.Attribute attributeOf(Object value) {
            // Null or an empty ArrayList means remove; a List that is not an ArrayList falls
            // through to GenericAttribute.
            if (value == null || value instanceof ArrayList && ((ArrayList) value).isEmpty()) {
                return null;
            } else if (value instanceof Date) {
                return new Device.DateAttribute((Date) value);
            } else if (value instanceof ArrayList) {
                // The element class comes from the first element, e.g. String.class for an
                // ArrayList of Strings.
                return new Device.ArrayAttribute((ArrayList) value, ((ArrayList) value).get(0).getClass());
            }
            // Any other value is kept with its runtime class, e.g. Integer for 5.
            return new Device.GenericAttribute(value, value.getClass());
        }
    }

    static class PutAttributesOnDeviceRunnable extends RequestRunnable<Device> {
        private final String name;
        private final Device.Attribute attribute;

        PutAttributesOnDeviceRunnable(String name, Device.Attribute attribute, ResponseHandler<Device> handler) {
            super(handler);
            this.name = name;
            this.attribute = attribute;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            device.setAttribute(name, attribute);
            // The attribute must not be null here; removal goes through RemoveAttributeRunnable.
            return putDevice(device, "custom", new JSONObject().put(name, attribute.toJson()));
        }
    }

    static class RemoveAttributeRunnable extends RequestRunnable<Void> {
        private final String name;

        RemoveAttributeRunnable(String name, ResponseHandler<Void> handler) {
            super(handler);
            this.name = name;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            // Null removes the attribute locally; JSON null removes it on the server.
            device.setAttribute(name, null);
            putDevice(device, "custom", new JSONObject().put(name, JSONObject.NULL));
            return null;
        }
    }

    /**
     * Sends the flags (Carnival.ATTRIBUTES | MESSAGE_STREAM | EVENTS); a cleared stream also
     * empties the message cache.
     */
    static class ClearDeviceRunnable extends RequestRunnable<Device> {
        private final int flags;

        ClearDeviceRunnable(int flags, ResponseHandler<Device> handler) {
            super(handler);
            this.flags = flags;
        }

        @Override
        Device execute(Device device) throws IOException, JSONException, RequestException {
            // The flags are sent as one int; the device in the reply is cached.
            Device cleared = new Device(request("POST", device.postDeviceClearPath(), new JSONObject().put("flags", flags))).cache();
            // The message cache is emptied only after the POST succeeds, and only when the stream
            // flag is set.
            if ((flags & Carnival.MESSAGE_STREAM) != 0) {
                Carnival.getInstance().clearMessageCache();
            }
            return cleared;
        }
    }

    static class GetMessagesRunnable extends RequestRunnable<List<Message>> {
        GetMessagesRunnable(ResponseHandler<List<Message>> handler) {
            super(handler);
        }

        @Override
        List<Message> execute(Device device) throws IOException, JSONException, RequestException {
            // A reply without "messages" throws JSONException, so the call fails with -1.
            JSONArray array = request("GET", device.getMessagesPath(), null).getJSONArray("messages");
            List<Message> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // One element without "id" fails the whole list.
                messages.add(new Message(array.getJSONObject(i)));
            }
            return messages;
        }
    }

    static class GetMessageRunnable extends RequestRunnable<Message> {
        private final String messageId;

        GetMessageRunnable(String messageId, ResponseHandler<Message> handler) {
            super(handler);
            this.messageId = messageId;
        }

        @Override
        Message execute(Device device) throws IOException, JSONException, RequestException {
            // The reply must hold a "message" object, or JSONException fails the call.
            return new Message(request("GET", device.getMessagePath(messageId), null).getJSONObject("message"));
        }
    }

    /**
     * Sends {"message_ids":[...]}, null messages left out.
     */
    static class PostMessagesMarkAsReadRunnable extends RequestRunnable<Void> {
        private final List<Message> messages;

        PostMessagesMarkAsReadRunnable(List<Message> messages, ResponseHandler<Void> handler) {
            super(handler);
            this.messages = messages;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            JSONArray ids = new JSONArray();
            // The list itself must not be null; an empty list still POSTs an empty array.
            for (Message message : messages) {
                if (message != null) {
                    ids.put(message.getMessageID());
                }
            }
            request("POST", device.postMessagesMarkAsReadPath(), new JSONObject().put("message_ids", ids));
            return null;
        }
    }

    static class PostMessageMarkAsReadRunnable extends RequestRunnable<Void> {
        private final String messageId;

        PostMessageMarkAsReadRunnable(String messageId) {
            super(null);
            this.messageId = messageId;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            // The id is in the path, so no body is sent.
            request("POST", device.postMessageMarkAsReadPath(messageId), null);
            return null;
        }
    }

    /**
     * Deletes the message on the server, then rebuilds the message cache without it.
     */
    static class DeleteMessageRunnable extends RequestRunnable<Void> {
        private final String messageId;

        DeleteMessageRunnable(String messageId, ResponseHandler<Void> handler) {
            super(handler);
            this.messageId = messageId;
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            // When the DELETE fails, RequestException skips both cache steps, and the cache keeps
            // the message.
            request("DELETE", device.getMessagePath(messageId), null);
            Carnival.getInstance().clearMessageCache();
            Carnival.getInstance().updateMessagesCache();
            return null;
        }
    }
}
