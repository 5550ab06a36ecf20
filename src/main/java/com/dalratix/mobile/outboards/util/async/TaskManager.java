package com.dalratix.mobile.outboards.util.async;

/**
 * Interface definition for a TaskManager.
 *
 * A task manager is responsible for retaining references to callback handler
 * during activity lifetime changes (such as Fragment reuse across rotation or
 * app backgrounding). It is also expected to assure that handlers are properly
 * executed on the UI thread while the Manager is 'ready'.
 */
public interface TaskManager {

    /**
     * Tells whether this TaskManager is 'ready' to accept callback execution calls.
     * @return true if the TaskManager is ready, false if it is not.
     */
    boolean isReady();

    /**
     * Runs the specified Runnable on the UI thread when this task mgr. is ready.
     * @param runnable The Runnable to run on the UI thread
     */
    void runWhenReady(Runnable runnable);

}
