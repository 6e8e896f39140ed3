// Stand-in for the platform SDK: JSON with Gson.
package com.dh.framework.utils;

import com.google.gson.Gson;

public final class DHJsonUtils {
    private static final Gson GSON = new Gson();

    private DHJsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
