package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Set its class with Carnival.setMessageReceivedListener; a new instance (public no-argument
 * constructor) gets each push.
 */
public abstract class CarnivalMessageListener {
    /**
     * @return true when the listener has shown the push itself, false to let the SDK post its
     * notification
     */
    public abstract boolean onMessageReceived(Context context, Bundle data, @Nullable Message message);
}
