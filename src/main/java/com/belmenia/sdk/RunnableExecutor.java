package com.belmenia.sdk;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The queue that runs the SDK's requests.
 */
interface RunnableExecutor extends ScheduledExecutorService {
}
