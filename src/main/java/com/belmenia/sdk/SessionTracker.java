/*
 * saveEvent appends an event's CSV line to a file in app storage and then queues a
 * PostEventsRunnable on the executor. That runnable reads every line, posts them in one request,
 * and rewrites the file with only the lines appended since its read. The lifecycle callbacks keep
 * a weak reference to the resumed activity, which checkForNewMessages uses when a fetched in-app
 * message arrives. The tracker's monitor guards every file access, so the append, both reads and
 * the rewrite after a post do not interleave.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the app's activities (forwarding resume and pause to the LifecycleCallback, keeping the
 * resumed one for in-app notifications) and sends logged events. Each event is kept as a CSV line
 * in a file until the server has taken it, so events logged before registration, or while the
 * server cannot be reached, go out with a later one.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Resolved under context.getFilesDir() by eventsFile().
     */
    private static final String EVENTS_FILE = "sdk_events.csv";
    private final Context context;
    private final RunnableExecutor executor;
    private LifecycleCallback lifecycleCallback;
    /**
     * A weak reference does not stop the activity from being collected. It starts empty, so get()
     * gives null until an activity resumes.
     */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    interface LifecycleCallback {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    SessionTracker(Context context, RunnableExecutor executor) {
        // The application context is kept rather than the one passed in, so an activity given here
        // is not held.
        this.context = context.getApplicationContext();
        this.executor = executor;
    }

    void setLifecycleCallback(LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    void saveEvent(Event event) {
        // Same lock as readEvents and the rewrite, so an append cannot land between the runnable's
        // second read and its truncating write, where it would be lost.
        synchronized (this) {
            try (Writer writer = new FileWriter(eventsFile(), true)) {
                writer.write(event.toCsv() + "\n");
            } catch (IOException e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Cannot keep event: " + e);
                // A failed write queues no post.
                return;
            }
        }
        // Each saved event queues its own post; a later run that finds no lines returns before
        // making a request.
        executor.submit(new PostEventsRunnable());
    }

    /**
     * Asks the server for an in-app message and shows it on the resumed activity.
     */
    void checkForNewMessages(Context context) {
        executor.submit(new RequestRunnable<Message>(null) {
            @Override
            Message execute(Device device) throws IOException, JSONException, RequestException {
                // optJSONObject gives null when the response has no "message" object, and then
                // nothing is shown.
                JSONObject message = request("GET", device.getInAppMessagePath(), null).optJSONObject("message");
                // The activity is read when the response arrives, not when the check was asked
                // for, so the message goes to whichever activity is resumed then, or nowhere if
                // none is.
                Activity activity = resumedActivity.get();
                if (message != null && activity != null) {
                    ActivityMessageReceiver.showInAppNotification(activity, new Message(message));
                }
                return null;
            }
        });
    }

    private File eventsFile() {
        return new File(context.getFilesDir(), EVENTS_FILE);
    }

    /**
     * Returns an empty list while the file does not exist yet.
     */
    private synchronized List<String> readEvents() throws IOException {
        List<String> lines = new ArrayList<>();
        if (eventsFile().exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(eventsFile()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /**
     * Posts every kept event to the session path as {"events":[{..., "type":"TYPE_..."}]} and
     * drops the lines the server took.
     */
    private class PostEventsRunnable extends RequestRunnable<Void> {
        PostEventsRunnable() {
            super(null);
        }

        @Override
        Void execute(Device device) throws IOException, JSONException, RequestException {
            // This snapshot fixes how many lines this post covers; lines appended while the
            // request runs stay in the file after them.
            List<String> lines = readEvents();
            if (lines.isEmpty()) {
                return null;
            }
            JSONArray events = new JSONArray();
            for (String line : lines) {
                try {
                    // Lines not starting with "session," go to CustomEvent. A line either parser
                    // rejects is logged and left out of the post, and the rewrite below still
                    // removes it, since lines are kept by position.
                    Event event = line.startsWith("session,") ? SessionEvent.createEventFromCsv(line) : CustomEvent.createEventFromCsv(line);
                    // The type is the enum constant's name, e.g. TYPE_SESSION for every
                    // SessionEvent.
                    events.put(event.toJson().put("type", event.getType().name()));
                } catch (ParseException e) {
                    Carnival.getLogger().e(Global.LOG_TAG, "Dropping event " + line + ": " + e.getMessage());
                }
            }
            // If request throws, the rewrite below is skipped and every line stays for a later
            // post.
            request("POST", device.postSessionPath(), new JSONObject().put("events", events));
            synchronized (SessionTracker.this) {
                List<String> now = readEvents();
                // FileWriter without the append flag truncates the file before writing.
                try (Writer writer = new FileWriter(eventsFile())) {
                    for (String line : now.subList(lines.size(), now.size())) {
                        writer.write(line + "\n");
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the held activity.
        resumedActivity = new WeakReference<>(activity);
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only if the paused activity is the one held, so a late pause of an older activity
        // after a newer one resumed leaves the newer one in place.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
