// Stand-in for Tencent YSDK: share. Each share answers the registered callback at once: success
// with an image, an error without one; nothing when no callback is registered.
package com.tencent.ysdk.module.share;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.ysdk.module.share.impl.ShareRet;

public class ShareApi {
    private static final ShareApi INSTANCE = new ShareApi();
    private volatile ShareCallBack mCallBack;

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        mCallBack = callBack;
    }

    public void shareToWXFriend(Bitmap bitmap, String title, String description, String extra) {
        answer("wx_friend", bitmap, title);
    }

    public void shareToWXTimeline(Bitmap bitmap, String title, String description, String extra) {
        answer("wx_timeline", bitmap, title);
    }

    public void shareToQQFriend(Bitmap bitmap, String title, String description, String extra) {
        answer("qq_friend", bitmap, title);
    }

    public void shareToQZone(Bitmap bitmap, String title, String description, String extra) {
        answer("qzone", bitmap, title);
    }

    /** The generic share, where the user picks the target. */
    public void share(Bitmap bitmap, String title, String description, String extra) {
        answer("any", bitmap, title);
    }

    /**
     * YSDK answers once the user finishes in WeChat or QQ; here the answer comes at once, chosen
     * only by whether an image was given, and never as onCancel.
     */
    private void answer(String target, Bitmap bitmap, String title) {
        Log.d("YSDK", "share to " + target + ": " + title + (bitmap == null ? ", no image" : ""));
        ShareCallBack callBack = mCallBack;
        if (callBack == null)
            return;
        if (bitmap != null)
            callBack.onSuccess(new ShareRet(target));
        else
            callBack.onError(new ShareRet(target));
    }
}
