package com.belmenia.sdk;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread, so requests run in the order they were submitted (registration first).
 * A thread locked with lockThread runs what it submits itself, at once: a push listener that calls
 * the SDK gets its answers before it returns.
 */
class LockingExecutorService extends ScheduledThreadPoolExecutor implements RunnableExecutor {
    private final Set<Long> lockedThreads = Collections.synchronizedSet(new HashSet<Long>());

    LockingExecutorService() {
        super(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "sdk-requests");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    void lockThread(long threadId) {
        lockedThreads.add(threadId);
    }

    void unlockThread(long threadId) {
        lockedThreads.remove(threadId);
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (lockedThreads.contains(Thread.currentThread().getId())) {
            FutureTask<Object> future = new FutureTask<>(task, null);
            future.run();
            return future;
        }
        return super.submit(task);
    }
}
