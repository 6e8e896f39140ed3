// Stand-in for the platform SDK: the framework's configuration, the app's meta-data settings.
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.utils.DHMetaDataUtils;

public final class DHFramework {
    private static final DHFramework INSTANCE = new DHFramework();

    private DHFramework() {
    }

    public static DHFramework getInstance() {
        return INSTANCE;
    }

    public Conf getConf(Context context) {
        return new Conf(DHMetaDataUtils.getMetaData(context));
    }

    public static final class Conf {
        public final Bundle DATA;

        Conf(Bundle data) {
            DATA = data;
        }
    }
}
