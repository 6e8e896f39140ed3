// Stand-in for the platform SDK: UI helpers.
package com.dh.framework.utils;

import android.content.Context;
import android.widget.Toast;

public final class DHUIHelper {
    private DHUIHelper() {
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
