package com.dalratix.mobile.outboards.util.async;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A headless, retained Fragment that holds callbacks for ManagedAsyncTask. It is ready while
 * resumed; work handed to runWhenReady before then, or while paused, is queued and run on the UI
 * thread, in order, once it resumes.
 */
public class TaskManagerFragment extends Fragment implements TaskManager {

    private final Object lock = new Object();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean ready;

    public TaskManagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<Runnable> queued;
        synchronized (lock) {
            ready = true;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : queued) {
            runnable.run();
        }
    }

    @Override
    public void onPause() {
        synchronized (lock) {
            ready = false;
        }
        super.onPause();
    }

    @Override
    public boolean isReady() {
        synchronized (lock) {
            return ready;
        }
    }

    @Override
    public void runWhenReady(final Runnable runnable) {
        synchronized (lock) {
            if (!ready) {
                pending.add(runnable);
                return;
            }
        }
        getActivity().runOnUiThread(runnable);
    }
}
