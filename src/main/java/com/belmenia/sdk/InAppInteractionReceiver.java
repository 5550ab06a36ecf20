/*
 * Handles the broadcast sent when an in-app message is tapped. It logs the tap, then opens either
 * the fake-call screen or the message's content intent, and starts that intent as a service,
 * activity or broadcast depending on its target class. It acts only while its activity is still
 * reachable.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

class InAppInteractionReceiver extends BroadcastReceiver{
    private static final String TAG = "InAppInteractionReceiver";
    /**
     * The activity is held weakly so the receiver does not keep it alive; once the activity is
     * collected, broadcasts are ignored. The constructor starts with an empty reference, so get()
     * is never called on a null field.
     */
    private WeakReference<Activity> activity;

    public InAppInteractionReceiver() {
        activity = new WeakReference<Activity>(null);
    }

    public InAppInteractionReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = this.activity.get();
        if(activity == null){
            return;
        }

        Message message = intent.getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE");
        if(message == null){
            return;
        }
        trackInAppMessageTap(message);

        // Fake-call messages bypass the notification config and always open the call screen.
        if(message.getType().equals("fake_call_message")) {
            Intent fakeCallIntent = new Intent(activity.getApplicationContext(), FakePhoneCallActivity.class);
            Bundle fakeCallBundle = FakePhoneCallActivity.buildBundle(message);

            // The call bundle is added last, so its four keys replace any same-named keys in the
            // incoming extras.
            fakeCallIntent.putExtras(intent.getExtras());
            fakeCallIntent.putExtras(fakeCallBundle);

            activity.startActivity(fakeCallIntent);
        }
        else{
            launchIntent(activity, intent.getExtras(), GcmIntentService.getNotificationConfig(), message);
        }
    }

    private void trackInAppMessageTap(Message message) {
        SessionEvent sessionEvent = new SessionEvent("2003");
        sessionEvent.setMessageId(message.getMessageID());
        Carnival.getInstance().logEvent(sessionEvent);
    }

    /**
     * A configured rawContentIntent is copied, so the shared config's intent is not changed by the
     * extras added here.
     */
    private void launchIntent(Context context, Bundle extras, NotificationConfig config, Message message) {
        Intent carnivalIntent;

        if (config.rawContentIntent != null) {
            carnivalIntent = new Intent(config.rawContentIntent);
            carnivalIntent.putExtras(extras);
        } else {
            carnivalIntent = MessageActivity.intentForMessage(context, extras, message);
        }

        // An intent without a component, or whose class cannot be loaded, leaves componentClass
        // null, and then nothing is launched.
        Class<?> componentClass = null;
        if (carnivalIntent.getComponent() != null) {
            String className = carnivalIntent.getComponent().getClassName();
            try {
                componentClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to find class \"" + className
                        + "\" while building Intent from In-App Notification interaction.");
            }
        }

        // Service is checked first, so a target class is routed by the first of these types it
        // extends. Any other class throws.
        if (componentClass != null) {
            if (Service.class.isAssignableFrom(componentClass)) {
                context.startService(carnivalIntent);
            } else if (Activity.class.isAssignableFrom(componentClass)) {
                context.startActivity(carnivalIntent);
            } else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
                context.sendBroadcast(carnivalIntent);
            } else {
                throw new IllegalArgumentException("All Intents used in notification actions should be "
                        + "explicitly defined with a " + "Service, Activity, or BroadcastReceiver class");
            }
        }
    }
}
