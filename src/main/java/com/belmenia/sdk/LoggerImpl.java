/*
 * Passes each debug and error line to Android's Log, tag unchanged.
 */
package com.belmenia.sdk;

import android.util.Log;

/**
 * The default logger: Android's log.
 */
class LoggerImpl implements Logger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
