/*
 * Turns the push payload held in a NotificationCompat.Builder's extras into a finished
 * notification when the builder applies this Extender through extend. extend runs fixed steps in
 * order: basic fields, an optional big-picture image, sound, action buttons, and last the tap
 * (content) intent. The image URL comes from the JSON string under "_st". Settings come from
 * GcmIntentService.getNotificationConfig(). A Message passed to setMessage is attached to pending
 * intents built from explicit intents, so setMessage must come before extend. Later steps override
 * earlier ones, and fetching the image blocks the caller for up to five seconds.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CarnivalNotificationExtender implements NotificationCompat.Extender {
    private static final String TAG = CarnivalNotificationExtender.class.getSimpleName();

    /**
     * Keys read from the payload bundle: "_st" holds a JSON string whose "mid" and "image_url"
     * fields are parsed, and the other keys are read directly from the bundle.
     */
    private static final String EXTRA_KEY_PAYLOAD = "_st";
    private static final String EXTRA_KEY_PAYLOAD_MID = "mid";
    private static final String EXTRA_KEY_PAYLOAD_IMAGE = "image_url";
    private static final String EXTRA_KEY_ALERT = "alert";
    private static final String EXTRA_KEY_BADGE = "badge";
    private static final String EXTRA_KEY_SOUND = "sound";
    private static final String EXTRA_KEY_CATEGORY = "category";

    @NonNull
    private Context context;

    /**
     * Stays null until setMessage is called. When set, buildPendingIntent adds it as a parcelable
     * extra together with its ID, and these win over payload values under the same keys.
     */
    @Nullable
    private com.belmenia.sdk.Message message;

    @NonNull
    CircleTransformation transformation;

    /**
     * The transformation uses a 1-pixel inset, so a 300-pixel-square image is drawn into the
     * rectangle from 1 to 299.
     */
    public CarnivalNotificationExtender(@NonNull Context context) {
        this.context = context;
        this.transformation = new CircleTransformation(1);
    }

    /**
     * Returns this so the call can be chained before the extender is handed to the builder.
     */
    public CarnivalNotificationExtender setMessage(@Nullable com.belmenia.sdk.Message message) {
        this.message = message;
        return this;
    }

    @NonNull
    @Override
    public NotificationCompat.Builder extend(@NonNull NotificationCompat.Builder builder) {
        // The payload must already be in the builder's extras before extend runs. Any absent key
        // simply leaves that feature out.
        Bundle data = builder.getExtras();
        NotificationConfig notificationConfig = GcmIntentService.getNotificationConfig();

        // Order matters: formatImage runs after formatBasics so its big-picture style and circular
        // large icon replace the big-text style and the configured large icon. formatAudioConfig
        // runs after both so its silent-mode defaults replace the configured defaults.
        formatBasics(builder, notificationConfig, data);
        formatImage(builder, data);
        formatAudioConfig(builder, notificationConfig, data);
        formatActionCategories(builder, notificationConfig, data);

        // Only a non-empty mid takes the message-screen path. No "_st" key, no mid or malformed
        // JSON all fall back to the launcher path.
        String messageId = getMidFromPayload(data);
        if (!TextUtils.isEmpty(messageId)) {
            buildMessageContentIntent(builder, notificationConfig, data, messageId);
        } else {
            buildDefaultContentIntent(builder, notificationConfig, data);
        }

        return builder;
    }

    @Nullable
    private String getMidFromPayload(@NonNull Bundle data) {
        String payload = data.getString(EXTRA_KEY_PAYLOAD);

        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject payloadJson = new JSONObject(payload);

                if (!payloadJson.isNull(EXTRA_KEY_PAYLOAD_MID)) {
                    return payloadJson.getString(EXTRA_KEY_PAYLOAD_MID);
                }
            } catch (JSONException e) {
                Carnival.getLogger().e(
                        TAG,
                        "Unable to get MID from '_st' payload: " + payload + ".\n" +
                                e.getLocalizedMessage()
                );
            }
        }

        return null;
    }

    @Nullable
    private String getImageUrlFromPayload(@NonNull Bundle data) {
        String payload = data.getString(EXTRA_KEY_PAYLOAD);

        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject payloadJson = new JSONObject(payload);

                if (!payloadJson.isNull(EXTRA_KEY_PAYLOAD_IMAGE)) {
                    return payloadJson.getString(EXTRA_KEY_PAYLOAD_IMAGE);
                }
            } catch (JSONException e) {
                Carnival.getLogger().e(
                        TAG,
                        "Unable to get Image URL from '_st' payload: " + payload + ".\n" +
                                e.getLocalizedMessage()
                );
            }
        }

        return null;
    }

    @NonNull
    private NotificationCompat.Builder formatImage(@NonNull NotificationCompat.Builder builder,
                                                   @NonNull Bundle data) {
        String imageURLString = getImageUrlFromPayload(data);

        if (TextUtils.isEmpty(imageURLString)) {
            return builder;
        } else {
            String notificationText = (String) data.get(EXTRA_KEY_ALERT);
            String applicationName = getApplicationName(context);
            // Blocks here for up to five seconds while the image downloads.
            Bitmap largeImg = fetchImageForMessage(imageURLString);

            if (largeImg != null) {
                SharedPreferences prefs = Carnival.getInstance().getApplicationContext().getSharedPreferences(
                        "CorePushPrefs",
                        Context.MODE_PRIVATE
                );
                // The expanded-view icon is the resource ID stored under this preference key, and
                // 0 is used when none was ever stored.
                int largeIconId = prefs.getInt("com.belmenia.sdk.NotificationIcon", 0);
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);

                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(largeImg)
                        .setBigContentTitle(applicationName)
                        .setSummaryText(notificationText)
                        .bigLargeIcon(largeIcon);

                // The collapsed large icon becomes a circular crop of the downloaded image,
                // replacing any large icon set by formatBasics.
                builder.setLargeIcon(transformation.transform(largeImg));
                builder.setStyle(bigPicStyle);
            }

            return builder;
        }
    }

    @NonNull
    private NotificationCompat.Builder formatBasics(@NonNull NotificationCompat.Builder builder,
                                                    @NonNull NotificationConfig notificationConfig,
                                                    @NonNull Bundle data) {
        String notificationText = (String) data.get(EXTRA_KEY_ALERT);
        String applicationName = getApplicationName(context);

        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setContentText(notificationText);
        builder.setContentTitle(applicationName);
        builder.setDefaults(notificationConfig.defaults);
        builder.setVibrate(notificationConfig.vibrate);
        // The big-text style lets long alerts expand. formatImage replaces it when an image loads.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

        // For color, small icon, large icon and lights, a config value of 0 means "not set" and
        // the builder field is left alone.
        if (notificationConfig.color != 0) {
            builder.setColor(notificationConfig.color);
        }

        if (notificationConfig.smallIcon != 0) {
            builder.setSmallIcon(notificationConfig.smallIcon);
        } else {
            // Without a configured small icon, the app icon is used, so the small icon is never 0.
            builder.setSmallIcon(getApplicationIcon(context));
        }

        if (notificationConfig.largeIcon != 0) {
            Bitmap largeIcon = BitmapFactory.decodeResource(
                    context.getResources(),
                    notificationConfig.largeIcon
            );

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        // A badge such as "3" or the integer 3 becomes notification number 3 via toString. A
        // non-numeric value throws NumberFormatException out of extend.
        Object badge = data.get(EXTRA_KEY_BADGE);
        if (badge != null) {
            builder.setNumber(Integer.parseInt(badge.toString()));
        }

        // The lights' on and off durations from the config apply only when a nonzero color is
        // configured.
        if (notificationConfig.lightsArgb != 0) {
            builder.setLights(
                    notificationConfig.lightsArgb,
                    notificationConfig.lightsOnMs,
                    notificationConfig.lightsOffMs
            );
        }

        return builder;
    }

    private void formatActionCategories(@NonNull NotificationCompat.Builder builder,
                                        @NonNull NotificationConfig notificationConfig,
                                        @NonNull Bundle data) {
        // Buttons are added only when the config defines at least one category and the payload
        // names one. A category missing from the config yields a null list and no buttons.
        if (notificationConfig.actionCategories.size() > 0 && data.containsKey(EXTRA_KEY_CATEGORY)) {
            // The request code is the hash of "_nid", or of a random UUID when it is absent. Every
            // button of this notification shares it, and it may be negative.
            String id = data.getString("_nid", UUID.randomUUID().toString());
            int requestCode = id.hashCode();
            String category = data.getString(EXTRA_KEY_CATEGORY);
            List<NotificationConfig.ActionWrapper> actions = notificationConfig.actionCategories.get(category);

            if (actions != null) {
                for (NotificationConfig.ActionWrapper action : actions) {
                    // Each action is caught separately, so one action that fails to build leaves
                    // the others in place.
                    try {
                        builder.addAction(action.getAction(context, requestCode, data));
                    } catch (ClassNotFoundException e) {
                        Carnival.getLogger().e(
                                "Carnival",
                                "Cannot build PendingIntent for Action \"" + action.title +
                                        "\" in category \"" + category + "\":\n" + e.getMessage()
                        );
                    } catch (IllegalArgumentException e) {
                        Carnival.getLogger().e(
                                "Carnival",
                                "Cannot build PendingIntent for Action \"" + action.title +
                                        "\" in category \"" + category + "\" because the Intent " +
                                        "is implicit.\n" + e.getMessage()
                        );
                    }
                }
            }
        }
    }

    private void formatAudioConfig(@NonNull NotificationCompat.Builder builder,
                                   @NonNull NotificationConfig notificationConfig,
                                   @NonNull Bundle data) {
        // Precedence: the ringer mode first, then the configured sound, then the payload's
        // "sound".
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // In silent or vibrate mode, setDefaults replaces the configured defaults with vibrate and
        // lights only. No sound is set, even one that is configured or in the payload.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else if (notificationConfig.sound != null) {
            builder.setSound(notificationConfig.sound);
        } else if (data.containsKey(EXTRA_KEY_SOUND)) {
            String sound = data.getString(EXTRA_KEY_SOUND, "");

            // Only the last extension is removed: "chime.mp3" becomes "chime", and "a.b.wav"
            // becomes "a.b".
            if (sound.contains(".")) {
                sound = sound.substring(0, sound.lastIndexOf('.'));
            }

            // "default", in any case, sets nothing here and leaves the defaults from formatBasics
            // to decide the sound.
            if (!"default".equalsIgnoreCase(sound)) {
                int resourceId = context.getResources().getIdentifier(
                        sound,
                        "raw",
                        context.getPackageName()
                );

                if (resourceId != 0) {
                    // The URI points at the raw resource by its numeric ID inside this package.
                    Uri soundUri = Uri.parse(
                            "android.resource://" + context.getPackageName() + "/" + resourceId
                    );

                    builder.setSound(soundUri);
                } else {
                    // When no raw resource has that name, the value itself, with its extension, is
                    // parsed as a sound URI.
                    builder.setSound(Uri.parse(data.getString(EXTRA_KEY_SOUND)));
                }
            }
        }
    }

    private void buildMessageContentIntent(@NonNull NotificationCompat.Builder builder,
                                           @NonNull NotificationConfig notificationConfig,
                                           @NonNull Bundle data,
                                           @NonNull String messageId) {
        PendingIntent builtIntent = notificationConfig.contentIntent;

        // The message ID goes into data before branching, so the raw intent receives it through
        // putExtras in buildPendingIntent.
        data.putString("com.belmenia.sdk.MESSAGE_ID", messageId);

        if (notificationConfig.rawContentIntent != null) {
            builder.setContentIntent(buildPendingIntent(
                    context,
                    notificationConfig.rawContentIntent,
                    data
            ));
        } else if (builtIntent != null) {
            builder.setContentIntent(builtIntent);
        } else {
            // This path uses a fixed request code 0 with FLAG_UPDATE_CURRENT.
            Intent messageLauncher = MessageActivity.intentForMessage(context, data, messageId);

            builder.setContentIntent(
                    buildStack(
                            context,
                            messageLauncher,
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );
        }
    }

    private void buildDefaultContentIntent(@NonNull NotificationCompat.Builder builder,
                                           @NonNull NotificationConfig notificationConfig,
                                           @NonNull Bundle data) {
        PendingIntent builtIntent = notificationConfig.contentIntent;

        if (notificationConfig.rawContentIntent != null) {
            builder.setContentIntent(buildPendingIntent(
                    context,
                    notificationConfig.rawContentIntent,
                    data
            ));
        } else if (builtIntent != null) {
            builder.setContentIntent(builtIntent);
        } else {
            Intent pushResult = getDefaultIntent(context);

            if (pushResult != null) {
                pushResult.putExtras(data);

                builder.setContentIntent(
                        buildPendingIntent(
                                context,
                                pushResult,
                                data
                        )
                );
            }
        }
    }

    @Nullable
    private Intent getDefaultIntent(@NonNull Context context) {
        Intent launchIntent = null;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);

            launchIntent = pm.getLaunchIntentForPackage(pInfo.packageName);

            if (launchIntent != null) {
                launchIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e("Carnival", "Unable to get launch intent from Package Info");
        }

        return launchIntent;
    }

    @NonNull
    private PendingIntent buildStack(@NonNull Context context,
                                     @Nullable Intent messageIntent,
                                     int requestCode,
                                     @NotificationConfig.Flags int flags) {
        Intent defaultIntent = getDefaultIntent(context);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        if (defaultIntent != null) {
            stackBuilder.addNextIntent(defaultIntent);
        }

        stackBuilder.addNextIntent(messageIntent);

        return stackBuilder.getPendingIntent(requestCode, flags);
    }

    @Nullable
    private PendingIntent buildPendingIntent(@NonNull Context context,
                                             @NonNull Intent intent,
                                             @Nullable Bundle data) throws IllegalArgumentException {
        PendingIntent pendingIntent = null;

        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        // Masking with 0xFFFFFFF keeps the low 28 bits, so the default is always between 0 and
        // 268435455. It changes every millisecond, so intents built at different times get
        // different codes.
        int defaultRequestCode = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        // Flags and request code are read from the intent's own extras before data is merged, so
        // payload values can't set them.
        int flags = intent.getIntExtra(
                "com.belmenia.sdk.EXTRA_KEY_FLAGS",
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        int requestCode = intent.getIntExtra(
                "com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE",
                defaultRequestCode
        );

        // The payload is merged first. The message extras written afterwards override payload
        // values under the same keys.
        intent.putExtras(data);

        if (message != null) {
            intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
            intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        }

        Class<?> queryClass = null;
        ComponentName componentName = intent.getComponent();

        // An intent with no component skips the class check, and the method returns null.
        if (componentName != null) {
            try {
                queryClass = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                String className = intent.getComponent().getClassName();
                Intent defaultIntent = getDefaultIntent(context);

                pendingIntent = PendingIntent.getActivity(context, requestCode, defaultIntent, flags);

                Carnival.getLogger().e(
                        "Carnival",
                        "Failed to find class \"" + className + "\" while building Notification " +
                                "PendingIntent, reverting to Application's Launcher Activity: " + defaultIntent
                );
            }
        }

        // Checked in order: message or fake-call activity, service, any activity, then receiver.
        // Every activity goes through buildStack. Any other class throws IllegalArgumentException,
        // which propagates out of extend.
        if (queryClass != null) {
            if (MessageActivity.class.isAssignableFrom(queryClass) ||
                    FakePhoneCallActivity.class.isAssignableFrom(queryClass)) {
                pendingIntent = buildStack(context, intent, requestCode, flags);
            } else if (Service.class.isAssignableFrom(queryClass))  {
                pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
            } else if (Activity.class.isAssignableFrom(queryClass)) {
                pendingIntent = buildStack(context, intent, requestCode, flags);
            } else if (BroadcastReceiver.class.isAssignableFrom(queryClass)) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            } else {
                throw new IllegalArgumentException("All Intents used in notification actions should " +
                        "be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }

        return pendingIntent;
    }

    @NonNull
    private String getApplicationName(@NonNull Context context) {
        String name = "";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);

            name = String.valueOf(packageInfo.applicationInfo.loadLabel(manager));
        } catch (PackageManager.NameNotFoundException e) {
            name = "";
        }

        return name;
    }

    /**
     * Reads the app icon from the application info. It falls back to the system warning icon when
     * the lookup fails or the icon is 0, so the result is never 0.
     */
    private int getApplicationIcon(@NonNull Context context) {
        int icon = 0;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try {
            icon = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
            ).icon;
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e(
                    "Carnival",
                    "Unable to get application icon for notification: " +
                            e.getLocalizedMessage()
            );
        }

        if (icon == 0) {
            icon = android.R.drawable.stat_sys_warning;
        }

        return icon;
    }

    @Nullable
    private Bitmap fetchImageForMessage(@NonNull String imageURL) {
        URL url = null;

        try {
            url = new URL(imageURL);
        } catch(MalformedURLException e) {
            Carnival.getLogger().e("Carnival", "Malformed image URL in Push Payload: " + e.getLocalizedMessage());

            return null;
        }

        // On an I/O error the task yields null, and formatImage keeps the text style.
        AsyncTask<URL, Void, Bitmap> imageDownloadTask = new AsyncTask<URL, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(URL... params) {
                try {
                    // The stream is closed and the connection disconnected in the finally block,
                    // whether decoding succeeds or throws.
                    HttpURLConnection connection = (HttpURLConnection) params[0].openConnection();

                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();

                    try {
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Carnival.getLogger().e("Carnival", "IO Error loading Message image:" + e.getLocalizedMessage());

                    return null;
                }
            }
        }.execute(url);

        try {
            // On timeout, get throws and the exception is caught below. The background task is not
            // cancelled and keeps running.
            return imageDownloadTask.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Carnival.getLogger().e(
                    "Carnival",
                    "Failed to wait for Message Image in GcmIntentService: " + e.getMessage()
            );

            return null;
        }
    }

    /**
     * Crops a bitmap into an anti-aliased circle with a thin translucent outline, used for the
     * collapsed large icon.
     */
    private class CircleTransformation {
        private final int margin;

        public CircleTransformation(int margin) {
            this.margin = margin;
        }

        @NonNull
        public Bitmap transform(@NonNull Bitmap source) {
            // The output is a square of the shortest side: a 400x300 image gives 300x300.
            int size = getShortestSide(source);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The shader is anchored at the source origin with CLAMP, so a non-square source shows
            // its top-left square, for example columns 0 to 299 of a 400-wide image.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            RectF insetRect = new RectF(margin, margin, size - margin, size - margin);

            // Corner radii equal to the full size exceed half the side, so the rounded rectangle
            // is drawn as a circle.
            canvas.drawRoundRect(insetRect, size, size, paint);

            Paint maskOutlinePaint = new Paint();
            // A 1-pixel black stroke with alpha 100 traces the same circle to give the image a
            // soft edge.
            maskOutlinePaint.setColor(Color.argb(100, 0, 0, 0));
            maskOutlinePaint.setStyle(Paint.Style.STROKE);
            maskOutlinePaint.setAntiAlias(true);
            maskOutlinePaint.setStrokeWidth(1f);

            canvas.drawRoundRect(insetRect, size, size, maskOutlinePaint);

            return output;
        }

        private int getShortestSide(@NonNull Bitmap source) {
            return Math.min(source.getWidth(), source.getHeight());
        }
    }
}
