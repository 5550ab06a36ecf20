package com.belmenia.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the SDK's push notifications look and what a tap opens. Zero in an int field means not set.
 */
public class NotificationConfig {
    int defaults = Notification.DEFAULT_ALL;
    long[] vibrate;
    int color;
    int smallIcon;
    int largeIcon;
    int lightsArgb;
    int lightsOnMs;
    int lightsOffMs;
    Uri sound;
    /**
     * Action buttons by the push's "category".
     */
    Map<String, List<ActionWrapper>> actionCategories = new HashMap<>();
    PendingIntent contentIntent;
    Intent rawContentIntent;

    public void setSmallIcon(@DrawableRes int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * The intent opened by a tap; the request code and flags travel on it for the PendingIntent
     * built per notification.
     */
    public void setDefaultContentIntent(Intent intent, int requestCode, @Flags int flags) {
        intent.putExtra("com.belmenia.sdk.EXTRA_KEY_FLAGS", flags);
        intent.putExtra("com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE", requestCode);
        this.rawContentIntent = intent;
    }

    @IntDef(flag = true, value = {PendingIntent.FLAG_ONE_SHOT, PendingIntent.FLAG_NO_CREATE,
            PendingIntent.FLAG_CANCEL_CURRENT, PendingIntent.FLAG_UPDATE_CURRENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }

    /**
     * One action button: its icon, title and the explicit intent (an Activity, Service or
     * BroadcastReceiver) it starts with the push data.
     */
    static class ActionWrapper {
        final int icon;
        final CharSequence title;
        final Intent intent;

        ActionWrapper(int icon, CharSequence title, Intent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }

        NotificationCompat.Action getAction(Context ctx, int requestCode, Bundle data) throws ClassNotFoundException {
            if (intent.getComponent() == null) {
                throw new IllegalArgumentException("The intent names no component: " + intent);
            }
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            Intent actionIntent = new Intent(intent).putExtras(data);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent;
            if (Activity.class.isAssignableFrom(target)) {
                pendingIntent = PendingIntent.getActivity(ctx, requestCode, actionIntent, flags);
            } else if (Service.class.isAssignableFrom(target)) {
                pendingIntent = PendingIntent.getService(ctx, requestCode, actionIntent, flags);
            } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
                pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, actionIntent, flags);
            } else {
                throw new IllegalArgumentException(target + " is no Activity, Service or BroadcastReceiver");
            }
            return new NotificationCompat.Action(icon, title, pendingIntent);
        }
    }
}
