// Stand-in for the platform SDK: the base class of every channel plug-in.
package com.dh.platform;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;

public abstract class IDHPlatformUnion {

    public abstract String sdkVersion();

    public abstract IDHSDKCallback getDALVADEXCallback();

    public abstract void setDALVADEXCallback(IDHSDKCallback callback);

    public abstract void setGameUserInfo(Activity activity, String actionType, DHPlatformGameUserInfo gameUserInfo);

    public abstract void init(Activity activity, IDHSDKCallback callback);

    public abstract void login(Activity activity, IDHSDKCallback callback);

    public abstract void logout(Activity activity, IDHSDKCallback callback);

    public abstract void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback);

    /** The platform's own exit: the channel has nothing to close, so the exit is reported at once. */
    public void exit(Activity activity, IDHSDKCallback callback) {
        callback.onDALVADEXResult(5, 0, "exit");
    }

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
