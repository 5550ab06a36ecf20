package com.belmenia.sdk;

/**
 * Receives the SDK's log lines; set one with Carnival.setLogger.
 */
public interface Logger {
    void d(String tag, String msg);

    void e(String tag, String msg);
}
