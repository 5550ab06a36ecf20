/*
 * Exercises the SDK's device-level calls against the local test server that each test's setup
 * starts, with the engine already started and the device registered. Each test fires calls through
 * the SDK's static entry points, calls drain() so queued requests and the callbacks they post have
 * run, then reads the device record back with onServer() or server.device(id). Result objects
 * capture what each handler received, so the assertions check both the callback side and what the
 * server stored. The last test stops the engine to see which calls are refused and which are
 * silently dropped.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarnivalDeviceTest extends SdkTestSupport {

    @Test
    public void appStartRegistersDeviceAndTokenRefreshUpdatesIt() throws Exception {
        // The id comes from the device's stored state; no drain precedes the lookup, so
        // registration during setup must already have put the device on the server.
        String id = new Device().getDeviceId();
        JSONObject device = server.device(id).getJSONObject("device");
        // The device's push token for the app's sender is on the server.
        String token = InstanceID.getInstance(app).getToken(GCMHelper.getGcmProjectId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertEquals(token, device.getString("token"));
        assertEquals("gcm-android", device.getString("push_platform"));
        Result<String> result = new Result<>();
        // getDeviceId answers through the handler, so drain() runs the queue and the main looper
        // before result.value is read.
        Carnival.getDeviceId(result);
        drain();
        assertEquals(id, result.value);

        // The server holds another token; a refresh sends the device's own to the same device.
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "/v7/devices/" + id + ".json").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", "test");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"device\":{\"token\":\"old\"}}".getBytes("UTF-8"));
        // The 200 check makes sure the server really holds "old" before the refresh, so the next
        // assertions prove the refresh wrote the token.
        assertEquals(200, put.getResponseCode());
        // No drain follows, so the test expects onTokenRefresh to have sent the token to the
        // server before it returns.
        Robolectric.setupService(GcmInstanceIdService.class).onTokenRefresh();
        assertEquals(token, onServer().getJSONObject("device").getString("token"));
        // The refreshed token is also stored locally, and the device keeps its id rather than
        // registering as a new one.
        assertEquals(token, new Device().getToken());
        assertEquals(id, new Device().getDeviceId());
    }

    @Test
    public void profileFieldsReachTheServerAndClearDeviceEmptiesThem() throws Exception {
        Result<Void> userId = new Result<>();
        Carnival.setUserId("owner-7", userId);
        // Only setUserId gets a handler; setUserEmail takes null, so a missing handler must be
        // accepted.
        Carnival.setUserEmail("owner@example.com", null);
        // The unique id is stored on the server as advertiser_id.
        Carnival.setUniqueId("unique-1");
        // Tracking is stored inverted: enabling false here shows up as disabled_geoip_tracking
        // true.
        Carnival.setGeoIpTrackingEnabled(false);
        Location location = new Location("gps");
        location.setLatitude(27.5);
        location.setLongitude(-82.6);
        Carnival.updateLocation(location);
        Carnival.setAttribute("boats", 2);
        Carnival.logEvent("opened");
        // One drain is enough for the whole batch of calls above.
        drain();
        assertTrue(userId.ok);
        JSONObject held = onServer();
        JSONObject device = held.getJSONObject("device");
        assertEquals("owner-7", device.getString("user_id"));
        assertEquals("owner@example.com", device.getString("user_email"));
        assertEquals("unique-1", device.getString("advertiser_id"));
        assertTrue(device.getBoolean("disabled_geoip_tracking"));
        // A delta of 0 is fine because 27.5 is exact in binary floating point.
        assertEquals(27.5, held.getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 0);

        Result<Void> cleared = new Result<>();
        // CLEAR_ALL must empty custom attributes, messages and events alike; the "boats" attribute
        // and "opened" event set above make custom and events non-empty beforehand.
        Carnival.clearDevice(Carnival.CLEAR_ALL, cleared);
        drain();
        assertTrue(cleared.ok);
        held = onServer();
        assertEquals(0, held.getJSONObject("device").getJSONObject("custom").length());
        assertEquals(0, held.getJSONArray("messages").length());
        assertEquals(0, held.getJSONArray("events").length());
    }

    @Test
    public void tagsAndAttributesAreSetReadAndRemoved() throws Exception {
        Carnival.setTags(Arrays.asList("pontoon", "f150"));
        Result<Void> tags = new Result<>();
        // getTags is queued after setTags, so it reads back the list just set, in the same order.
        Carnival.getTags(tags);
        AttributeMap map = new AttributeMap();
        map.put("hours", 120);
        map.put("models", new ArrayList<>(Arrays.asList("F150", "F200")));
        // Dates reach the server in whole seconds: 1500000000000 ms is checked below as
        // 1500000000.
        map.put("bought", new Date(1500000000000L));
        Result<Void> attributes = new Result<>();
        Carnival.setAttributes(map, attributes);
        Carnival.setAttribute("name", "Blue Heron");
        Carnival.setAttribute("length", 6.5f);
        Carnival.setAttribute("serviced", new Date(1600000000000L));
        Carnival.setAttribute("trailer", true);
        Carnival.setAttribute("ports", new ArrayList<>(Arrays.asList(1, 2)));
        // Setting an empty list for "hours" must remove the attribute, since custom has no "hours"
        // afterwards although setAttributes gave it 120.
        Carnival.setAttribute("hours", new ArrayList<>());
        // The removal is queued after setAttribute("trailer"), so the attribute does not survive
        // on the server.
        Carnival.removeAttribute("trailer");
        drain();
        assertEquals(Arrays.asList("pontoon", "f150"), tags.value);
        assertTrue(attributes.ok);
        JSONObject custom = onServer().getJSONObject("device").getJSONObject("custom");
        // A list of strings is one attribute typed "string"; the exact-text comparison also fixes
        // the field order, value before type.
        assertEquals("{\"value\":[\"F150\",\"F200\"],\"type\":\"string\"}", custom.getJSONObject("models").toString());
        assertEquals(1500000000, custom.getJSONObject("bought").getLong("value"));
        assertEquals("Blue Heron", custom.getJSONObject("name").getString("value"));
        assertEquals("float", custom.getJSONObject("length").getString("type"));
        assertEquals(1600000000, custom.getJSONObject("serviced").getLong("value"));
        // A list of Integers is typed "integer", unlike the Long list that failurePaths expects to
        // be rejected.
        assertEquals("integer", custom.getJSONObject("ports").getString("type"));
        assertFalse(custom.has("hours"));
        assertFalse(custom.has("trailer"));
        assertEquals(new JSONArray(Arrays.asList("pontoon", "f150")).toString(),
                onServer().getJSONObject("device").getJSONArray("tags").toString());
    }

    @Test
    public void eventsAndImpressionsReachTheServer() throws Exception {
        // The comma stays part of the name; it is not split into two events.
        Carnival.logEvent("viewed_dealers,MI");
        Carnival.logEvent(EventSource.SOURCE_CARNIVAL, "opened_faq");
        // The empty name must be dropped: only three events reach the server, the two named ones
        // and the impression.
        Carnival.logEvent("");
        Result<ArrayList<Message>> messages = new Result<>();
        Carnival.getMessages(messages);
        drain();
        // The impression needs a real message, so the stream is fetched first and its first entry
        // used.
        Message first = ((ArrayList<Message>) messages.value).get(0);
        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, first);
        drain();
        JSONArray events = onServer().getJSONArray("events");
        assertEquals(3, events.length());
        assertEquals("viewed_dealers,MI", events.getJSONObject(0).getString("name"));
        // "Aa" and "BB" share a hash code but are different events.
        CustomEvent aa = new CustomEvent("Aa"), bb = new CustomEvent("BB");
        // With equal creation times the name is the only difference left for equals to see.
        bb.setCreatedAt(aa.getCreatedAt());
        assertNotEquals(aa, bb);
        // SOURCE_CARNIVAL is sent as source "sdk".
        assertEquals("sdk", events.getJSONObject(1).getString("source"));
        // The in-app view impression is logged as an event with code "2001" and the message's id.
        assertEquals("2001", events.getJSONObject(2).getString("code"));
        assertEquals(first.getMessageID(), events.getJSONObject(2).getString("message_id"));
    }

    @Test
    public void failurePaths() throws Exception {
        try {
            // A list of Long is refused synchronously with IllegalArgumentException; reaching the
            // next line means it was taken.
            Carnival.setAttribute("bad", new ArrayList<Object>(Arrays.asList(1L)));
            throw new AssertionError("a Long array was taken");
        } catch (IllegalArgumentException expected) {
        }
        final Result<Void> refused = new Result<>();
        // setUserId called from inside an Application.onCreate is refused, and the error is set at
        // once, without a drain.
        new Application() {
            @Override
            public void onCreate() {
                Carnival.setUserId("in-on-create", refused);
            }
        }.onCreate();
        assertNotNull(refused.error);
        Result<Message> unknown = new Result<>();
        // An unknown id is looked up on the server, whose 404 status shows up in the error text.
        Carnival.getMessage("no-such-message", unknown);
        drain();
        assertTrue(unknown.error.getMessage().contains("404"));

        // The id is read while the engine runs, because the server check below needs it after
        // stopEngine.
        String id = new Device().getDeviceId();
        Carnival.stopEngine();
        // After stopEngine, logEvent returns quietly and drops the event, while each call below
        // throws IllegalStateException.
        Carnival.logEvent("dropped");
        for (Runnable call : new Runnable[] {
                () -> Carnival.getMessages(null), () -> Carnival.getDeviceId(null), () -> Carnival.setTags(new ArrayList<String>())}) {
            try {
                call.run();
                throw new AssertionError("ran before startEngine");
            } catch (IllegalStateException expected) {
            }
        }
        JSONObject held = server.device(id);
        // Neither the refused user id nor the dropped event reached the server.
        assertTrue(held.getJSONObject("device").isNull("user_id"));
        assertEquals(0, held.getJSONArray("events").length());
    }
}
