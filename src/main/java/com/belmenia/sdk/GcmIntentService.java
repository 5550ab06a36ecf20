package com.belmenia.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Google Cloud Messages and publishes them as notifications.
 */
public final class GcmIntentService extends GcmListenerService {
    /**
     * Pushes without "_nid" all share the id "123".hashCode() = 48690, so each such push replaces
     * the previous notification.
     */
    private static final String DEFAULT_NOTIFICATION_ID = "123";
    private static final String TAG = "GcmIntentService";
    private static NotificationConfig notificationConfig;

    @Override
    public final void onMessageReceived(String from, Bundle data) {
        // An empty payload is ignored entirely.
        if (!data.isEmpty()) {
            // Link pushes carrying "_u" skip the message listener and the message-received
            // broadcast.
            if(data.containsKey("_u")) {
                // we have a url link to open
                publishUrlLinkNotification(data);
            } else {
                // The broadcast goes out only when the "_st" JSON holds a non-null "mid". It is
                // sent after the notification has been handled.
                final String messageId = getMidFromPayload(data);
                onMessageReceived(data, null);

                if (messageId != null) {
                    Intent carnivalInAppIntent = new Intent(Global.CARNIVAL_MESSAGE_RECEIVED);
                    carnivalInAppIntent.putExtra("com.belmenia.sdk.MESSAGE_ID", messageId);
                    sendBroadcast(carnivalInAppIntent);
                }
            }
        }
    }

    /**
     * Returns null for a missing or empty "_st", malformed JSON, or an absent or null "mid".
     */
    private String getMidFromPayload(Bundle data) {
        String messageId = null;
        String payload = data.getString("_st");
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject payloadJson = new JSONObject(payload);
                if (!payloadJson.isNull("mid")) {
                    messageId = payloadJson.getString("mid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messageId;
    }

    /**
     * Passes the message to a {@link CarnivalMessageListener}, if one is set, and publishes the
     * CarnivalNotification unless the listener handled it.
     *
     * @param notificationData Push data.
     * @param carnivalMessage The message for this instance if it is available.
     */
    private void onMessageReceived(@NonNull Bundle notificationData, @Nullable Message carnivalMessage) {
        // Check to see if the user app provided a listener. If they did, call onMessageReceived
        // and let us know if we need to handle the notification.
        Class<? extends CarnivalMessageListener> notificationListenerClass = Carnival.getInstance()
                .getMessageReceivedListener();
        CarnivalMessageListener messageReceivedListener = null;

        // A new listener is built for every push through its public no-argument constructor. If
        // that fails, the error is logged and the SDK publishes the notification itself.
        if (notificationListenerClass != null) {
            try {
                messageReceivedListener = notificationListenerClass.getConstructor().newInstance();
            } catch (Exception e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to instantiate message listener "
                        + notificationListenerClass.getCanonicalName() + ": " + e.getLocalizedMessage());
            }
        }

        boolean notificationPublished = false;
        if (messageReceivedListener != null) {
            long threadId = Thread.currentThread().getId();
            RunnableExecutor executor = Carnival.getInstance().getExecutorQueue();
            // The lock covers only the listener call. The finally block releases it even if the
            // listener throws.
            if (executor instanceof LockingExecutorService) {
                LockingExecutorService lockingPool = (LockingExecutorService) executor;
                try {
                    lockingPool.lockThread(threadId);
                    notificationPublished = messageReceivedListener.onMessageReceived(getApplicationContext(), notificationData, carnivalMessage);
                } finally {
                    lockingPool.unlockThread(threadId);
                }
            } else {
                notificationPublished = messageReceivedListener.onMessageReceived(getApplicationContext(), notificationData, carnivalMessage);
            }
        }

        // A listener returning true has taken over display. With no listener, or a false result,
        // the SDK publishes.
        if (!notificationPublished) {
            publishCarnivalMessage(notificationData, carnivalMessage);
        }
    }

    /**
     * Create a Notification using the CarnivalNotificationExtender and display it using a NotificationManager.
     *
     * @param data Push data.
     * @param message The message for this instance if it is available.
     */
    private void publishCarnivalMessage(@NonNull Bundle data, @Nullable Message message) {
        // A push with the same "_nid" replaces the notification already shown under that id.
        int notificationId = data.getString(Global.EXTRA_NOTIFICATION_ID, DEFAULT_NOTIFICATION_ID)
                .hashCode();
        CarnivalNotificationExtender carnivalExtender = new CarnivalNotificationExtender(getApplicationContext());
        carnivalExtender.setMessage(message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        // extend calls the extender on this builder immediately, so the extender sees these
        // extras.
        builder.addExtras(data);
        builder.extend(carnivalExtender);
        Notification notification = builder.build();

        // Use the NotificationManager to display the notification.
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(
                NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    private void publishUrlLinkNotification(@NonNull Bundle data) {
        int notificationId = data.getString(Global.EXTRA_NOTIFICATION_ID, DEFAULT_NOTIFICATION_ID)
                .hashCode();
        String urlLink = data.getString("_u");


        // The whole push payload travels as extras on the VIEW intent for the "_u" link.
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlLink));

        NotificationCompat.Extender carnivalExtender = new CarnivalNotificationExtender(getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.addExtras(data);
        builder.extend(carnivalExtender);
        // Set after extend, so this content intent overrides any the extender set.
        builder.setContentIntent(pendingIntentForLinkPush(intent));
        Notification notification = builder.build();

        // Use the NotificationManager to display the notification.
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(
                NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Lazily provides a singleton config instance by default.  When rawContentIntent is set in a
     * NotificationConfig then it will be used instead of generating a new MessageActivity Intent.
     *
     * @return NotificationConfig instance
     */
    @NonNull
    protected static NotificationConfig getNotificationConfig() {
        // Created lazily. Passing null to setNotificationConfig makes the next call create a fresh
        // default.
        if (notificationConfig == null) {
            notificationConfig = new NotificationConfig();
        }
        return notificationConfig;
    }

    protected static void setNotificationConfig(@Nullable NotificationConfig config) {
        notificationConfig = config;
    }

    @NonNull
    private PendingIntent pendingIntentForLinkPush(@NonNull Intent intent) {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        return buildStack(getApplicationContext(), intent);
    }

    @NonNull
    private PendingIntent buildStack(@NonNull Context context, @NonNull Intent intent) {
        // The app's launch activity sits beneath the link intent, so Back returns into the app. It
        // is left out if the package has no launcher activity.
        Intent landingIntent = getDefaultIntent(context);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        if(landingIntent != null) {
            stackBuilder.addNextIntent(landingIntent);
        }

        stackBuilder.addNextIntent(intent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent has its
        // extras replaced instead of a new one being created.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    private Intent getDefaultIntent(@NonNull Context context) {
        Intent intent = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The lookup is for this app's own package. If the name is not found, no landing
            // intent is added.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            intent = pm.getLaunchIntentForPackage(packageInfo.packageName);

            if (intent != null) {
                // Intent.FLAG_ACTIVITY_CLEAR_TOP will trigger onNewIntent and avoid re-launching the main activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return intent;
    }
}
