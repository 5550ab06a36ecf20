/*
 * Models the app's device record for a remote devices service. Identity values (push token, device
 * ID, user ID, email, unique ID, Android ID) are kept in preferences, while tags, typed custom
 * attributes, a badge count and a geo-IP flag live only in memory. A server response goes in
 * through the JSON constructor, which fills attributes, tags, device ID and token; toJson then
 * merges these with live platform values such as locale, OS version and notification permission.
 * All but one of the request paths need a stored device ID and return null without one. One
 * instance at a time can be held in a static cache slot.
 */
package com.belmenia.sdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Device} is an object that represents how an application communicates via the Devices
 * API.
 */
public final class Device extends PreferenceStore {

  /**
   * Keys from here to the attribute keys name fields in the device JSON that toJson writes and the
   * JSON constructor reads.
   */
  private static final String TAG = "Device";
  private static final String JSON_KEY_DEVICE = "device";
  private static final String JSON_KEY_EMAIL = "user_email";
  private static final String JSON_KEY_USER_ID = "user_id";
  private static final String JSON_KEY_ANDROID_ID = "carnival_device_id";
  private static final String JSON_KEY_TOKEN = "token";
  private static final String JSON_KEY_LOCALE = "locale";
  private static final String JSON_KEY_ID = "id";
  private static final String JSON_KEY_TAGS = "tags";
  private static final String JSON_KEY_API_VERSION = "api_version";
  private static final String JSON_KEY_APP_VERSION = "app_version";
  private static final String JSON_KEY_OS_NAME = "os_name";
  private static final String JSON_KEY_OS_VERSION = "os_version";
  private static final String JSON_KEY_ADVERTISER_ID = "advertiser_id";
  private static final String JSON_KEY_TIME_ZONE = "time_zone";
  private static final String JSON_KEY_HARDWARE_NAME = "hardware_name";
  private static final String JSON_KEY_HARDWARE_VERSION = "hardware_version";
  private static final String JSON_KEY_NOTIFICATION_ENABLED = "notifications_allowed";
  private static final String JSON_KEY_DISABLED_GEOIP = "disabled_geoip_tracking";
  private static final String JSON_KEY_PLATFORM = "platform";
  private static final String JSON_KEY_PUSH_PLATFORM = "push_platform";
  private static final String JSON_KEY_BADGE = "badge";
  private static final String JSON_KEY_SDK_VERSION = "sdk_version";
  private static final String JSON_KEY_ATTRIBUTES = "custom";
  private static final String JSON_KEY_ATTRIBUTE_VALUE = "value";
  private static final String JSON_KEY_ATTRIBUTE_TYPE = "type";
  /**
   * Preference keys; the device-ID key is always used with the app key appended, so each app key
   * keeps its own stored ID.
   */
  private static final String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
  private static final String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";
  private static final String PREFS_KEY_ANDROID_ID = "com.belmenia.sdk.PREFS_KEY_ANDROID_ID";
  private static final String PREFS_KEY_UNIQUE_ID = "com.belmenia.sdk.PREFS_KEY_UNIQUE_ID";
  private static final String PREFS_KEY_USER_ID = "com.belmenia.sdk.PREFS_KEY_USER_ID";
  private static final String PREFS_KEY_USER_EMAIL = "com.belmenia.sdk.PREFS_KEY_USER_EMAIL";
  /**
   * Names looked up by reflection on AppOpsManager in isNotificationEnabled.
   */
  private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
  private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
  /**
   * Sent as 1 or 0 rather than a boolean in the notifications field of toJson.
   */
  private static final int NOTIFICATIONS_DISABLED = 0;
  private static final int NOTIFICATIONS_ENABLED = 1;
  /**
   * Tags, attributes, badge and the geo-IP flag are in-memory only; unlike the identity values
   * they are lost when the instance goes away.
   */
  private List<String> tags = new ArrayList<>();
  private Map<String, Attribute> attributes = new HashMap<>();
  /**
   * Single static slot written by cache and read by fromCache; the last call to cache wins.
   */
  private static Device cachedDevice;
  private int badge = 0;
  /**
   * Boxed so that null can mean unknown; toJson then leaves the field out through putOpt.
   */
  private Boolean disabledGeoIpTracking;

  /**
   * Holds one scalar value (string, number or boolean) and serialises it with a type name taken
   * from its class.
   */
  protected static final class GenericAttribute<T> implements Attribute<T> {
    private T value;
    private String type;

    public GenericAttribute(T value, Class<T> valueClass) {
      this.value = value;
      // The lowercased simple class name gives the type tag, e.g. Integer becomes "integer" and
      // Boolean becomes "boolean", matching the names setAttributes checks for when parsing.
      this.type = valueClass.getSimpleName().toLowerCase();
    }

    @Override
    public T getValue() {
      return value;
    }

    @Override
    public void setValue(T value) {
      this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject jsonObject = new JSONObject();
      // A null value is written as JSONObject.NULL so the key is still present in the output.
      jsonObject.put(JSON_KEY_ATTRIBUTE_VALUE, this.value == null ? JSONObject.NULL : this.value);
      jsonObject.put(JSON_KEY_ATTRIBUTE_TYPE, this.type);
      return jsonObject;
    }
  }

  /**
   * Holds a list attribute; the type tag names the element class, not the list.
   */
  protected static final class ArrayAttribute<T> implements Attribute<ArrayList<T>> {
    private ArrayList<T> value;
    private String type;

    public ArrayAttribute(ArrayList<T> value, Class<T> valueClass) {
      this.value = value;
      this.type = valueClass.getSimpleName().toLowerCase();
    }

    @Override public ArrayList<T> getValue() {
      return value;
    }

    @Override public void setValue(@Nullable ArrayList<T> value) {
      this.value = value;
    }

    @Override public JSONObject toJson() throws JSONException {
      JSONObject jsonObject = new JSONObject();

      if (this.value == null) {
        jsonObject.put(JSON_KEY_ATTRIBUTE_VALUE, JSONObject.NULL);
      } else if ("date".equals(type)) {
        JSONArray dateArray = new JSONArray();
        for (Date date : (ArrayList<Date>) this.value) {
          dateArray.put(date.getTime() / 1000L);
        }
        jsonObject.put(JSON_KEY_ATTRIBUTE_VALUE, dateArray);
      } else {
        // Other element types are copied into the array as they are.
        jsonObject.put(JSON_KEY_ATTRIBUTE_VALUE, new JSONArray(value));
      }

      jsonObject.put(JSON_KEY_ATTRIBUTE_TYPE, this.type);
      return jsonObject;
    }
  }

  /**
   * Always tagged "date", and stores its value as whole seconds since the epoch.
   */
  protected static final class DateAttribute implements Attribute<Date> {
    private Date value;

    public DateAttribute(Date value) {
      this.value = value;
    }

    @Override public Date getValue() {
      return value;
    }

    @Override public void setValue(Date value) {
      this.value = value;
    }

    @Override public JSONObject toJson() throws JSONException {
      JSONObject jsonObject = new JSONObject();
      // Same seconds conversion as ArrayAttribute; a null date is written as JSONObject.NULL.
      jsonObject.put(JSON_KEY_ATTRIBUTE_VALUE,
          this.value == null ? JSONObject.NULL : this.value.getTime() / 1000L);
      jsonObject.put(JSON_KEY_ATTRIBUTE_TYPE, "date");
      return jsonObject;
    }
  }

  /**
   * Common shape for custom attributes: a mutable value plus its JSON form of value and type.
   */
  protected interface Attribute<T> {

    T getValue();

    void setValue(T value);

    JSONObject toJson() throws JSONException;
  }

  /**
   * Lowercased by getMessagesPath to form the file extension, giving "html" or "json".
   */
  protected enum ContentType {
    HTML, JSON
  }

  protected Device() {
  }

  /**
   * Writes the ID to preferences at once, so building an instance has a lasting effect.
   */
  protected Device(String deviceId) {
    this.setDeviceId(deviceId);
  }

  /**
   * Expects the device data under the "device" key of a server response.
   */
  protected Device(JSONObject response) {
    try {
      JSONObject json = response.getJSONObject(JSON_KEY_DEVICE);
      // Attributes and tags are set before the ID is read, so a response with no ID still leaves
      // them filled; the missing ID throws, the error is logged, and token and geo-IP flag stay
      // unset.
      setAttributes(json.optJSONObject(JSON_KEY_ATTRIBUTES));
      setTags(json.optJSONArray(JSON_KEY_TAGS));
      setDeviceId(json.getString(JSON_KEY_ID));

      // An absent token leaves the stored one unchanged, while an explicit JSON null clears it.
      if (json.has(JSON_KEY_TOKEN)) {
        if (json.isNull(JSON_KEY_TOKEN)) {
          this.setToken(null);
        } else {
          this.setToken(json.getString(JSON_KEY_TOKEN));
        }
      }

      // optBoolean gives false when the key is absent, so after this constructor the flag is never
      // null.
      setDisabledGeoIpTracking(json.optBoolean(JSON_KEY_DISABLED_GEOIP));
    } catch (JSONException e) {
      Carnival.getLogger().e("Carnival", "Failed to build device from JSON: " + e);
    }
  }

  /**
   * Rebuilds each attribute from an object of value and type entries; a null argument changes
   * nothing.
   */
  private void setAttributes(@Nullable JSONObject attributesJson) {
    if (attributesJson == null) {
      return;
    }

    Iterator<String> keys = attributesJson.keys();
    // Each key is handled on its own: an error is logged and only that key is skipped.
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        JSONObject value = attributesJson.getJSONObject(key);
        String type = value.getString(JSON_KEY_ATTRIBUTE_TYPE);
        // Throws when the value entry is missing, which skips the key.
        Object rawValue = value.get(JSON_KEY_ATTRIBUTE_VALUE);

        Attribute attribute = null;
        if (type.equalsIgnoreCase("string")) {
          attribute = getAttributeFromJson(value, String.class);
        } else if (type.equalsIgnoreCase("integer")) {
          attribute = getAttributeFromJson(value, Integer.class);
        } else if (type.equalsIgnoreCase("float")) {
          attribute = getAttributeFromJson(value, Float.class);
        } else if (type.equalsIgnoreCase("boolean")) {
          attribute = getAttributeFromJson(value, Boolean.class);
        } else if (type.equalsIgnoreCase("date")) {
          if (value.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
            attribute = new DateAttribute(null);
          } else if (rawValue instanceof JSONArray) {
            JSONArray arrayValue = (JSONArray) rawValue;
            ArrayList<Date> dateArray = new ArrayList<>();
            for (int i = 0; i < arrayValue.length(); i++) {
              long millis = arrayValue.getLong(i) * 1000L;
              dateArray.add(new Date(millis));
            }
            attribute = new ArrayAttribute<>(dateArray, Date.class);
          } else {
            long millis = value.getLong(JSON_KEY_ATTRIBUTE_VALUE) * 1000L;
            Date date = new Date(millis);
            attribute = new DateAttribute(date);
          }
        }
        // A type name not matched above leaves attribute null, and null is still stored under the
        // key; getAttributeJson later writes it out as JSONObject.NULL.
        this.setAttribute(key, attribute);
      } catch (Exception e) {
        Carnival.getLogger().e("Carnival",
            "Failed to load custom device attribute " + key + ": " + e.getLocalizedMessage());
      }
    }
  }

  /**
   * Wraps a scalar or array value with the given class as its type tag; array elements are kept as
   * the raw items JSONArray returns.
   */
  @NonNull private Attribute getAttributeFromJson(JSONObject value, Class type)
      throws JSONException {
    Attribute attribute;
    Object rawValue = value.get(JSON_KEY_ATTRIBUTE_VALUE);
    if (value.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
      attribute = new GenericAttribute(null, type);
    } else if (rawValue instanceof JSONArray) {
      JSONArray array = (JSONArray) rawValue;
      ArrayList arrayList = new ArrayList();
      for (int i = 0; i < array.length(); i++) {
        arrayList.add(array.get(i));
      }
      attribute = new ArrayAttribute(arrayList, type);
    } else {
      attribute = new GenericAttribute(value.get(JSON_KEY_ATTRIBUTE_VALUE), type);
    }
    return attribute;
  }

  /**
   * Returns null until cache has been called, and again after clearCache.
   */
  protected static Device fromCache() {
    return cachedDevice;
  }

  protected static void clearCache() {
    cachedDevice = null;
  }

  /**
   * Returns the token used to connect devices with APNS/GCM for push notifiations
   */
  protected String getToken() {
    // Token, unique ID, user ID and email are read from and written to the same preferences on
    // each call, so separate instances share them.
    return this.getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
  }

  /**
   * Stores the token used to connect devices with APNS/GCM for push notifiations
   */
  protected void setToken(String token) {
    // commit writes synchronously, so a read right after this sees the new value.
    this.getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
  }

  protected String getUniqueId() {
    return this.getSharedPreferences().getString(PREFS_KEY_UNIQUE_ID, null);
  }

  protected void setUniqueId(@Nullable String uniqueId) {
    this.getSharedPreferences().edit().putString(PREFS_KEY_UNIQUE_ID, uniqueId).commit();
  }

  protected String getUserId() {
    return this.getSharedPreferences().getString(PREFS_KEY_USER_ID, null);
  }

  protected void setUserId(@Nullable String userId) {
    this.getSharedPreferences().edit().putString(PREFS_KEY_USER_ID, userId).commit();
  }

  protected String getUserEmail() {
    return this.getSharedPreferences().getString(PREFS_KEY_USER_EMAIL, null);
  }

  protected void setUserEmail(@Nullable String userEmail) {
    this.getSharedPreferences().edit().putString(PREFS_KEY_USER_EMAIL, userEmail).commit();
  }

  /**
   * Reads a device ID left in the default preferences and moves it into this class's own
   * preferences before returning from there.
   */
  protected String getDeviceId() {
    String oldDeviceId = this.getDefaultPreferences()
        .getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);
    // Both reads use the key with the current app key appended, so the move only picks up an ID
    // stored for that same key.
    if (!TextUtils.isEmpty(oldDeviceId)) {
      // Move the device ID out of the default preferences into the SDK's own preferences
      this.setDeviceId(oldDeviceId);
      this.getDefaultPreferences()
          .edit()
          .remove(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey())
          .apply();
    }
    return this.getSharedPreferences()
        .getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), null);
  }

  /**
   * Writes nothing when the app key is empty, since the key would then have no app suffix.
   */
  protected void setDeviceId(String deviceId) {
    if (!TextUtils.isEmpty(Carnival.getInstance().getAppKey())) {
      this.getSharedPreferences()
          .edit()
          .putString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), deviceId)
          .commit();
    }
  }

  /**
   * Both null and an empty string count as no ID.
   */
  protected boolean hasDeviceId() {
    return !TextUtils.isEmpty(this.getDeviceId());
  }

  /**
   * Returns the stored ID if present; otherwise reads it from secure settings, needing a non-null
   * context, and stores any result for later calls.
   */
  @Nullable protected String getAndroidId(@Nullable Context context) {
    String androidId = this.getSharedPreferences().getString(PREFS_KEY_ANDROID_ID, null);
    if (androidId == null && context != null) {
      androidId =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // This one specific value is discarded, so it is treated the same as having no ID.
      if (TextUtils.equals(androidId, "9774d56d682e549c")) {
        androidId = null;
      }
    }
    if (androidId != null) {
      // apply writes in the background, unlike the commit calls used by the other setters.
      this.getSharedPreferences().edit().putString(PREFS_KEY_ANDROID_ID, androidId).apply();
    }
    return androidId;
  }

  private int getNotificationsEnabled() {
    return Device.isNotificationEnabled(getContext()) ? NOTIFICATIONS_ENABLED
        : NOTIFICATIONS_DISABLED;
  }

  /**
   * Defaults to true: below KitKat, with a null context, or if any reflective step fails,
   * notifications are reported as enabled.
   */
  private static boolean isNotificationEnabled(@Nullable Context context) {
    boolean isNotificationEnabled = true;
    if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;

      try {
        // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name through reflection rather
        // than called directly.
        Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
        Method checkOpNoThrow =
            appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
        Field opPostNotificationField = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

        // The field is static, so the object passed to get is ignored by reflection.
        int opPostNotification = (int) opPostNotificationField.get(Integer.class);
        int mode = (int) checkOpNoThrow.invoke(appOps, opPostNotification, uid, pkg);
        // Only MODE_ALLOWED counts as enabled; any other mode returned by the check gives false.
        isNotificationEnabled = mode == AppOpsManager.MODE_ALLOWED;
      } catch (Exception e) {
        return true;
      }
    }
    return isNotificationEnabled;
  }

  /**
   * Returns an empty string when there is no context or the package cannot be found.
   */
  private String getAppVersion() {
    Context context = getContext();
    if (context != null) {
      try {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
    }
    return "";
  }

  private String getLocale() {
    return Locale.getDefault().toString();
  }

  private String getHardwareName() {
    return Build.MODEL;
  }

  private String getHardwareVersion() {
    return Build.HARDWARE;
  }

  private String getOsName() {
    return "Android";
  }

  private String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  private String getSdkVersion() {
    return Global.SDK_VERSION;
  }

  private String getTimeZone() {
    return TimeZone.getDefault().getID();
  }

  private String getPushPlatform() {
    return "gcm-android";
  }

  protected List<String> getTags() {
    return this.tags;
  }

  /**
   * Replaces the list; a null array leaves it empty, and an entry that getString cannot read is
   * skipped.
   */
  protected void setTags(JSONArray tags) {
    this.tags = new ArrayList<>();
    if (tags == null) return;
    for (int i = 0; i < tags.length(); i++) {
      try {
        String tag = tags.getString(i);
        this.tags.add(tag);
      } catch (JSONException ignored) {
      }
    }
  }

  /**
   * Copies the list, so later changes to the caller's list do not reach this device.
   */
  protected void setTags(List<String> tags) {
    this.tags = new ArrayList<>(tags);
  }

  protected JSONArray getTagsJSONArray() {
    return new JSONArray(this.tags);
  }

  /**
   * Only this write is synchronized; reads and clearAttributes do not take the lock.
   */
  protected synchronized void setAttribute(String key, Attribute attribute) {
    this.attributes.put(key, attribute);
  }

  protected Attribute getAttribute(String key) {
    return this.attributes.get(key);
  }

  /**
   * Returns null when there are no attributes, so the putOpt call in toJson leaves the custom key
   * out instead of sending an empty object.
   */
  protected JSONObject getAttributeJson() throws JSONException {
    if (this.attributes.size() > 0) {
      JSONObject jsonObject = new JSONObject();
      for (String key : this.attributes.keySet()) {
        Attribute value = this.attributes.get(key);
        // A null key, which HashMap allows, is skipped; a null attribute is written as
        // JSONObject.NULL.
        if (key != null) {
          jsonObject.put(key, value != null ? value.toJson() : JSONObject.NULL);
        }
      }
      return jsonObject;
    } else {
      return null;
    }
  }

  /**
   * Swaps in a fresh map first, then sets each old attribute's value to null, so any code still
   * holding one of those objects sees it cleared.
   */
  protected void clearAttributes() {
    Map<String, Attribute> attrs = this.attributes;
    this.attributes = new HashMap<>();
    for (String key : attrs.keySet()) {
      Attribute attribute = attrs.get(key);
      if (attribute != null) {
        attribute.setValue(null);
      }
    }
  }

  protected int getBadge() {
    return this.badge;
  }

  protected void setBadge(int badge) {
    this.badge = badge;
  }

  /**
   * Builds the request body; values read here come straight from preferences or the system at call
   * time.
   */
  protected JSONObject toJson() {
    JSONObject deviceObject = new JSONObject();
    Object advertiserId = getUniqueId();
    Object userId = getUserId();
    Object email = getUserEmail();
    // May read and store the Android ID as a side effect.
    Object androidId = getAndroidId(Carnival.getInstance().getApplicationContext());
    try {
      // The inner object is built fully before it is attached, so if any put throws, the method
      // returns an empty outer object. A null token passed to put removes the key, whereas the
      // other nullable values are turned into JSONObject.NULL so they appear as explicit nulls.
      deviceObject.putOpt(JSON_KEY_DEVICE, new JSONObject().put(JSON_KEY_TOKEN, getToken())
          .put(JSON_KEY_LOCALE, getLocale())
          .put(JSON_KEY_TIME_ZONE, getTimeZone())
          .put(JSON_KEY_HARDWARE_NAME, getHardwareName())
          .put(JSON_KEY_HARDWARE_VERSION, getHardwareVersion())
          .put(JSON_KEY_OS_NAME, getOsName())
          .put(JSON_KEY_OS_VERSION, getOsVersion())
          .put(JSON_KEY_SDK_VERSION, getSdkVersion())
          .put(JSON_KEY_PLATFORM, getOsName())
          .put(JSON_KEY_PUSH_PLATFORM, getPushPlatform())
          .put(JSON_KEY_BADGE, getBadge())
          .put(JSON_KEY_ADVERTISER_ID, advertiserId == null ? JSONObject.NULL : advertiserId)
          .put(JSON_KEY_TAGS, getTagsJSONArray())
          .putOpt(JSON_KEY_ATTRIBUTES, getAttributeJson())
          .put(JSON_KEY_APP_VERSION, getAppVersion())
          .put(JSON_KEY_API_VERSION, Global.API_VERSION)
          .put(JSON_KEY_USER_ID, userId == null ? JSONObject.NULL : userId)
          .put(JSON_KEY_EMAIL, email == null ? JSONObject.NULL : email)
          .put(JSON_KEY_ANDROID_ID, androidId == null ? JSONObject.NULL : androidId)
          .putOpt(JSON_KEY_NOTIFICATION_ENABLED, getNotificationsEnabled())
          .putOpt(JSON_KEY_DISABLED_GEOIP, isGeoIpTrackingDisabled()));
    } catch (JSONException ignored) {
    }

    // Never null, but empty when building the device object failed.
    return deviceObject;
  }

  protected Device cache() {
    // Stores this instance in the shared static slot and returns it for chaining.
    cachedDevice = this;
    return cachedDevice;
  }

  /**
   * Returns null without a device ID.
   */
  protected String getPath() {
    // Yields "/v{API_VERSION}/devices/{deviceId}.json"; every path method below reads the device
    // ID again on each call, so a change in preferences shows up at once.
    if (hasDeviceId())
      return String.format("/v%s/devices/%s.json", Global.API_VERSION, this.getDeviceId());
    else return null;
  }

  protected String getMessagesPath(ContentType contentType) {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/messages.%s", Global.API_VERSION, this.getDeviceId(),
          contentType.toString().toLowerCase());
    } else {
      return null;
    }
  }

  /**
   * Defaults to the JSON form, ending in "messages.json".
   */
  protected String getMessagesPath() {
    return getMessagesPath(ContentType.JSON);
  }

  protected String postSessionPath() {
    if (this.hasDeviceId()) {
      return String.format("/v%s/devices/%s/sessions.json", Global.API_VERSION,
          this.getDeviceId());
    } else {
      return null;
    }
  }

  /**
   * Unlike the other path methods, this one needs no device ID and never returns null.
   */
  protected String postPath() {
    return String.format("/v%s/devices.json", Global.API_VERSION);
  }

  /**
   * Builds the same string as getPath.
   */
  protected String putPath() {
    if (hasDeviceId())
      return String.format("/v%s/devices/%s.json", Global.API_VERSION, this.getDeviceId());
    else return null;
  }

  protected String getInAppMessagePath() {
    if (hasDeviceId())
      return String.format("/v%s/devices/%s/messages/in_app_message.json", Global.API_VERSION,
          this.getDeviceId());
    else return null;
  }

  /**
   * The message ID is inserted as given, with no escaping.
   */
  protected String getMessagePath(String messageId) {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/messages/%s.json", Global.API_VERSION,
          this.getDeviceId(), messageId);
    } else {
      return null;
    }
  }

  protected String getNotificationMessagePath(String notificationId) {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/notifications/%s/message.json", Global.API_VERSION,
          this.getDeviceId(), notificationId);
    } else {
      return null;
    }
  }

  protected String postMessageMarkAsReadPath(String messageId) {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/messages/%s/mark_as_read.json", Global.API_VERSION,
          this.getDeviceId(), messageId);
    } else {
      return null;
    }
  }

  protected String postMessagesMarkAsReadPath() {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/messages/mark_as_read.json", Global.API_VERSION,
          this.getDeviceId());
    } else {
      return null;
    }
  }

  protected String getMessageUnreadCountPath() {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/messages/unread_count.json", Global.API_VERSION,
          this.getDeviceId());
    } else {
      return null;
    }
  }

  protected String postLocationPath() {
    if (hasDeviceId()) {
      return String.format("/v%s/devices/%s/locations.json", Global.API_VERSION,
          this.getDeviceId());
    } else {
      return null;
    }
  }

  protected String postDeviceClearPath() {
    if (hasDeviceId()) {
      // The only device path built without a ".json" suffix.
      return String.format("/v%s/devices/%s/clear", Global.API_VERSION, this.getDeviceId());
    } else {
      return null;
    }
  }

  /**
   * May return null; toJson then leaves the geo-IP field out.
   */
  @Nullable private Boolean isGeoIpTrackingDisabled() {
    return disabledGeoIpTracking;
  }

  /**
   * Accepts null to mark the value as unknown.
   */
  protected void setDisabledGeoIpTracking(Boolean value) {
    disabledGeoIpTracking = value;
  }
}
