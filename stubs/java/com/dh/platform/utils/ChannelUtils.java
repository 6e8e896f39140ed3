// Stand-in for the platform SDK: the channel id from the application meta-data.
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.DHFramework;

public final class ChannelUtils {
    private ChannelUtils() {
    }

    public static int getChannelId(Context context) {
        return DHFramework.getInstance().getConf(context).DATA.getInt("dh_channel_id");
    }
}
