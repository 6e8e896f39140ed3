// Stand-in for the platform SDK: the application's meta-data.
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class DHMetaDataUtils {
    private DHMetaDataUtils() {
    }

    /** The application's meta-data Bundle; an empty one when it has none. */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? new Bundle() : data;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The value as text, a number or a boolean too; null when missing. */
    public static String getString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getMetaData(context).getBoolean(key);
    }
}
