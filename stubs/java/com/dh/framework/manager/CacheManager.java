// Stand-in for the platform SDK: the host's string cache, which the host fills.
package com.dh.framework.manager;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {
    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static String getString(String key) {
        return CACHE.get(key);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        if (value == null)
            CACHE.remove(key);
        else
            CACHE.put(key, value);
    }
}
