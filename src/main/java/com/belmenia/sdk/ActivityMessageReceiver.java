package com.belmenia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Registered on the started activity for "com.belmenia.MessageIntent" (sent after a push that
 * names a message): gets that message and shows it as an in-app notification over the activity.
 */
class ActivityMessageReceiver extends BroadcastReceiver {
    private WeakReference<Activity> activity = new WeakReference<>(null);

    ActivityMessageReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        Carnival.getMessage(intent.getStringExtra(Carnival.EXTRA_MESSAGE_ID), new Carnival.CarnivalHandler<Message>() {
            @Override
            public void onSuccess(Message message) {
                showInAppNotification(activity, message);
            }

            @Override
            public void onFailure(Error error) {
                Carnival.getLogger().e(Global.LOG_TAG, "No in-app notification: " + error.getMessage());
            }
        });
    }

    /**
     * Shows the message on the activity's thread while in-app notifications are enabled and the
     * display listener, if any, agrees.
     */
    static void showInAppNotification(final Activity activity, final Message message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Carnival carnival = Carnival.getInstance();
                Carnival.OnInAppNotificationDisplayListener listener = carnival.getOnInAppNotificationDisplayListener();
                if (!carnival.isInAppNotificationsEnabled() || activity.isFinishing()
                        || listener != null && !listener.shouldPresentInAppNotification(message)) {
                    return;
                }
                Carnival.testInAppMessage(activity, message);
            }
        });
    }
}
