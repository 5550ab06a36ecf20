package com.dalratix.mobile.outboards.util.async;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Utility class for various common bundle functions
 */

public class BundleUtil {

    /**
     * Removes the specified key from the bundle and returns its value cast to a Serializable
     * @param bundle The Bundle to extract from
     * @param key The key to extract
     * @return The Serializable from the bundle, or null if the bundle is null
     */
    public static Serializable getAndRemoveSerializable(Bundle bundle, String key) {
        // Reads the value before removing the key, since removal discards it; a missing key also
        // yields null.
        Serializable object = null;
        if(bundle!=null) {
            object = bundle.getSerializable(key);
            bundle.remove(key);
        }
        return object;
    }
}
