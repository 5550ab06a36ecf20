package com.dalratix.mobile.outboards.util.async;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An abstract wrapper around AsyncTask that handles preserving state across configuration changes
 * for callbacks that interact with the UI without marking those elements as final or using hokey
 * workarounds to assign the fields on the UI thread.
 *
 * This class attaches a headless TaskManagerFragment to the Activity's FragmentManager so that it
 * can be retained when the configuration change occurs. The progress, result and cancellation
 * callbacks are then dispatched through that manager's runWhenReady method.
 */

public abstract class ManagedAsyncTask<Params, Progress, Result> {

    private static final String DEFAULT_TAG = "TaskManagerFragment";
    private InternalAsyncTask mTask;
    private TaskManagerFragment mManager;

    /**
     * Creates a new ManagedAsyncTask and attaches it to the specified Activity. This constructor
     * will use the default tag when searching for the TaskManagerFragment instance. If another
     * TaskManagerFragment may have been attached to the supplied Activity while using a custom tag,
     * this constructor will not find it, and more than one may be attached. When attaching multiple
     * ManagedAsyncTask instances to an activity it is recommended that the constructor that
     * accepts a tag parameter be used, in order to prevent instances from overwriting each other.
     *
     * @param activity The Activity that this ManageAsyncTask should function with.
     */
    public ManagedAsyncTask(Activity activity) {
        this(activity, DEFAULT_TAG);
    }

    /**
     * Creates a new ManagedAsyncTask and attaches it to the specified Activity. This constructor
     * accepts a custom fragment manager tag, meaning that it will not be overwriting any other
     * attached instances which use a different tag. It is recommended that any Activity that
     * implements more than one ManagedAsyncTask use this constructor.
     *
     * In order to maintain distinction, it is strongly recommended that the tag follow the reverse
     * domain (group identifier) convention, such as:
     * {@code private static final String TASK_MANAGER_FRAGMENT_TAG="org.companyname.appname.fragment.taskmanager"}
     *
     * @param activity The Activity that this ManageAsyncTask should function with.
     * @param tag The tag which to use when searching for a preexisting and/or adding a new Fragment
     *            manager fragment.
     */
    public ManagedAsyncTask(Activity activity, String tag) {
        FragmentManager fm = activity.getFragmentManager();

        // Reuses a fragment already added under this tag, so callbacks reach whichever Activity it
        // is attached to now.
        mManager = (TaskManagerFragment) fm.findFragmentByTag(tag);
        if(mManager==null) {
            mManager = new TaskManagerFragment();
            fm.beginTransaction().add(mManager, tag).commit();
            // Attached at once, so getActivity() answers even in a doInBackground that starts now.
            fm.executePendingTransactions();
        }

        // Each wrapper owns one AsyncTask, and an AsyncTask runs only once, so a second execute
        // call throws IllegalStateException.
        mTask = new InternalAsyncTask();
    }

    /**
     * Executes the {@link android.os.AsyncTask#execute execute(Params...)} method of the wrapped
     * {@link android.os.AsyncTask AsyncTask}
     *
     * @param params The parameters of the task.
     * @return A reference to this task, for invocation chaining.
     */
    public ManagedAsyncTask<Params, Progress, Result> execute(Params... params) {
        // onPreExecute runs on the calling thread before this returns; doInBackground then runs on
        // AsyncTask's default executor.
        mTask.execute(params);
        return this;
    }

    /**
     * Returns the Activity that the task manager fragment is attached to.
     *
     * @return The attached Activity instance, or null if no Activity is attached.
     */
    public Activity getActivity() {
        // May be null while the manager fragment is detached, for example between configuration
        // changes.
        return mManager.getActivity();
    }

    /**
     * Attempts to cancel execution of this task. This attempt will fail if the task has already
     * completed, already been canceled, or could not be canceled for some other reason. If
     * successful, and this tasks has not started when cancelled, the task will never run. If the
     * task has already started, then the flag parameter determines whether the
     * thread executing this task should be interrupted in an attempt to stop the task.
     *
     * After invoking this method, {@link #onCancelled()} will be called once the task manager is
     * ready. Subsequent calls to isCancelled() will always return true.
     *
     * @see #isCancelled()
     * @see #onCancelled()
     */
    public boolean cancel(boolean flag) {
        return mTask.cancel(flag);
    }

    /**
     * Returns true if this task was cancelled before it completed normally. If you are calling
     * {@link #cancel(boolean)} to cancel this task, this method should be checked periodically from
     * {@link #doInBackground(Object[])} to end the task as soon as possible.
     *
     * @return true if task was cancelled before it completed
     */
    public boolean isCancelled() {
        return mTask.isCancelled();
    }

    /**
     * Waits if necessary for the computation to complete, and then retrieves its result.
     *
     * @return The computed result.
     * @throws CancellationException If the computation was cancelled.
     * @throws ExecutionException    If the computation threw an exception.
     * @throws InterruptedException  If the current thread was interrupted while waiting.
     */
    public Result get() throws InterruptedException, ExecutionException {
        // Blocks the calling thread. The result can come back before onPostExecute has run, since
        // that callback waits for the manager to be ready.
        return mTask.get();
    }

    /**
     * Waits if necessary for at most the given time for the computation to complete, and then
     * retrieves its result, if available.
     *
     * @param timeout the maximum time to wait
     * @param unit    the time unit of the timeout argument
     * @return the computed result
     * @throws CancellationException If the computation was cancelled.
     * @throws ExecutionException    If the computation threw an exception.
     * @throws InterruptedException  If the current thread was interrupted while waiting.
     * @throws TimeoutException      If the wait timed out.
     */
    public Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Same as get(), but throws TimeoutException once the wait exceeds the given time.
        return mTask.get(timeout, unit);
    }

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    /**
     * Override this method to perform a computation on a background thread. The specified
     * parameters are the parameters passed to execute(Params...) by the caller of this task.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute(Object)
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Override this method to perform work before {@link #doInBackground(Object[])} runs.
     *
     * @see #doInBackground(Object[])
     * @see #onPostExecute(Object)
     */
    protected void onPreExecute() {

    }

    /**
     * Override this method to handle the result after doInBackground completes. Successful calls
     * to this method imply successful completion of this Task.
     *
     * @see #onPreExecute()
     * @see #doInBackground(Object[])
     */
    protected void onPostExecute(Result result) {

    }

    /**
     * Override this method to receive updates from the backgroundTask while it runs.
     *
     * @param values The values indicating progress.
     * @see #doInBackground(Object[])
     */
    protected void onProgressUpdate(Progress... values) {

    }

    /**
     * Override this method to react to the task being cancelled.
     *
     * @see #cancel(boolean)
     */
    protected void onCancelled() {

    }

    /**
     * Bridges AsyncTask's callbacks to the outer class. Pre-execute and background work call
     * through directly. Progress, result and cancellation are routed through the manager, so they
     * run only while it is ready and land on the current Activity.
     */
    protected class InternalAsyncTask extends AsyncTask<Params, Progress, Result> {

        @Override
        protected void onPreExecute() {
            ManagedAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return ManagedAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(final Progress... values) {
            // values is captured final so the deferred Runnable still has it after this call
            // returns.
            mManager.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    ManagedAsyncTask.this.onProgressUpdate(values);
                }
            });
        }

        @Override
        protected void onPostExecute(final Result result) {
            // Not called if the task was cancelled; onCancelled is queued instead.
            mManager.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    ManagedAsyncTask.this.onPostExecute(result);
                }
            });
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this in place of onPostExecute on cancellation, so only one of the
            // two outer callbacks is queued.
            mManager.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    ManagedAsyncTask.this.onCancelled();
                }
            });
        }

    }

}
