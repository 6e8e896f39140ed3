// Stand-in for the platform SDK: the answer of a DHHttpUtils call, on the main thread. The real one
// shows a loading layer while layer is true; the stand-in logs instead.
package com.dh.framework.callback;

import android.content.Context;

import com.dh.logsdk.log.Log;

public class DHHttpCallBack<T> {
    private final boolean mLayer;

    public DHHttpCallBack(Context context) {
        this(context, false);
    }

    public DHHttpCallBack(Context context, boolean layer) {
        mLayer = layer;
    }

    public void onSuccess(T t) {
        Log.d("http success, layer " + mLayer);
    }

    public void onFailure(Throwable error, int code, String message) {
        Log.e("http failure: " + code + ", " + message);
    }
}
