// Stand-in for the platform SDK: the base class of a share plug-in.
package com.dh.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;

public abstract class a_2 {

    public abstract void init(Activity activity, IDHSDKCallback dalvadexCallback);

    public abstract void shareLinks(Activity activity, HashMap<String, String> params, IDHSDKCallback callback);

    public abstract void sharePhoto(Activity activity, HashMap<String, Object> params, IDHSDKCallback callback);
}
