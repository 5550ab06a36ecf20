package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preferences of the started engine's application context: the SDK's own file and the app's
 * default preferences. getContext is null before startEngine.
 */
abstract class PreferenceStore {

    protected SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    protected Context getContext() {
        return Carnival.getInstance().getApplicationContext();
    }
}
