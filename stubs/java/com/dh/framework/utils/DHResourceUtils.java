// Stand-in for the platform SDK: resource ids by name.
package com.dh.framework.utils;

import android.content.Context;

public final class DHResourceUtils {
    private DHResourceUtils() {
    }

    public static int getDrawable(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
