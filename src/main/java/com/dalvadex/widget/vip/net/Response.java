/*
 * Base of every Request callback: subclasses supply onSuccess, while onFailure, unless overridden,
 * hands the message down the chain of wrapped callbacks until one handles it.
 */
package com.dalvadex.widget.vip.net;

import android.content.Context;
import android.os.Bundle;

/**
 * Callback of every Request call. It may wrap the callback of an outer call, which then hears of
 * every failure that this one does not handle itself.
 */
public abstract class Response<T> {
    /**
     * The user bundle and context of the Request that runs this callback, set in Request.skips.
     */
    protected Bundle mUser;
    protected Context mContext;
    private final Response<T> mCallback;

    public Response(Response<T> callback) {
        mCallback = callback;
    }

    public abstract void onSuccess(T t);

    public void onFailure(String message) {
        // With no wrapped callback, the failure goes nowhere.
        if (mCallback != null)
            mCallback.onFailure(message);
    }
}
