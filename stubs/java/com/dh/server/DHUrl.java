// Stand-in for the platform SDK: the service URLs. All the platform's services sit behind one base
// URL, the host's setting SERVER_URL_KEY in CacheManager (the example and the tests point it at the
// server stand-in on 127.0.0.1).
package com.dh.server;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;

public final class DHUrl {
    public static final String SERVER_URL_KEY = "dh_server_url";

    private DHUrl() {
    }

    /** The URL of the named service ("login", "svip"), or def when no base URL is set. */
    public static String queryUrl(Context context, String name, String def) {
        String base = CacheManager.getString(SERVER_URL_KEY);
        return TextUtils.isEmpty(base) ? def : base;
    }

    /** The YYB pay URL; eng picks the test environment's. */
    public static String getYYBAppPayUrl(Context context, boolean eng) {
        return queryUrl(context, "pay", "") + (eng ? "/test/yyb/pay" : "/yyb/pay");
    }
}
