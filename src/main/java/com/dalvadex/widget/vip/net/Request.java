/*
 * Talks to the VIP service for one user bundle. getCode trades the login token for a code on the
 * login host, and getToken trades that code for a VIP token on HOST. getData, getGift and
 * clickGift each get a token first and then call one API with it. The bundle doubles as shared
 * state, caching the VIP token under "$token" and the user info under "$data"; a 400 reply clears
 * "$token" and reruns the call so a new token is obtained. Each public method starts with skips
 * and returns without calling back when there is no user; otherwise results and errors reach the
 * caller's Response.
 */
package com.dalvadex.widget.vip.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;
import com.dalvadex.widget.vip.VipDisplay;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class Request {
    /**
     * Holds the last user bundle passed to any constructor and is shared by all instances, so the
     * one-argument constructor can reuse it.
     */
    static final AtomicReference<Bundle> USER = new AtomicReference<Bundle>();
    /**
     * Rewritten by every constructor from the "svip" entry of DHUrl; all VIP API paths are
     * appended to it.
     */
    static String HOST = "";
    protected final Context mContext;
    protected final Bundle mUser;
    /**
     * Passed unchanged to each DHHttpCallBack this object creates; set it through layer before
     * starting a call.
     */
    protected boolean mLayer;
    /**
     * Set while getToken retries a login that the server answered with 400.
     */
    private boolean mRetried;

    public Request(Context context) {
        this(USER.get(), context);
    }

    public Request(Bundle user, Context context) {
        mUser = user;
        // Storing even a null user here means later Request(context) instances also get null and
        // skip every call.
        USER.set(user);
        mContext = context;
        HOST = DHUrl.queryUrl(context, "svip", null);
        Log.d("svip host:" + HOST);
        // only the keys are logged, the bundle carries the login token
        Log.d("svip bundle user:" + (user == null ? null : user.keySet()));
    }

    public Request layer(boolean layer) {
        mLayer = layer;
        return this;
    }

    /**
     * Hands this request's user and context to callback, then reports whether there is no usable
     * user. Callers return at once on true, so callback then gets neither onSuccess nor onFailure.
     */
    public boolean skips(Response<String> callback) {
        if (callback != null) {
            callback.mUser = mUser;
            callback.mContext = mContext;
        }
        return mUser == null || mUser.isEmpty();
    }

    public void getCode(final Response<String> callback) {
        if (skips(callback))
            return;
        try {
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            // The exchange goes to the login host, not HOST, and sends the bundle's "token" and
            // "accountId", with empty strings when they are absent.
            String url = DHUrl.queryUrl(mContext, "login", null) + "/Native/AjaxQuickLoginSDK.ashx";
            params.put("action", "exchangetoken");
            params.put("appid", CacheManager.getString("dh_appId"));
            params.put("token", mUser.getString("token", ""));
            // target_appid is 21820 by default. When dh_eng is "true" the default becomes 21842
            // and a non-empty svip_target_appid_debug overrides it; otherwise a non-empty
            // svip_target_appid does. With dh_eng "false" and svip_target_appid "500", 500 is
            // sent.
            String target_appid = "21820";
            String cfg = CacheManager.getString("dh_eng");
            if ("true".equals(cfg)) {
                target_appid = "21842";
                cfg = CacheManager.getString("svip_target_appid_debug");
                if (!TextUtils.isEmpty(cfg))
                    target_appid = cfg;
            } else {
                cfg = CacheManager.getString("svip_target_appid");
                if (!TextUtils.isEmpty(cfg))
                    target_appid = cfg;
            }
            Log.e("svip target_appid:"+target_appid);
            params.put("target_appid", target_appid);
            params.put("accountid", mUser.getString("accountId", ""));
            DHHttpUtils.post(mContext, url, params, new DHHttpCallBack<String>(mContext, mLayer) {
                @Override
                public void onSuccess(String body) {
                    super.onSuccess(body);
                    String token = null;
                    JSONObject obj = null;
                    // A body that is not JSON leaves obj null and yields the fixed fallback
                    // message; JSON without datum.token keeps obj and reports its resultInfo.
                    try {
                        obj = new JSONObject(body);
                        token = obj.getJSONObject("datum").getString("token");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (callback != null) {
                        if (token != null)
                            callback.onSuccess(token);
                        else if (obj == null)
                            callback.onFailure("服务异常，稍后再试");
                        else
                            callback.onFailure(obj.optString("resultInfo"));
                    }
                }

                @Override
                public void onFailure(Throwable error, int code, String message) {
                    // Errors from DHHttpUtils pass their message straight to callback after the
                    // base DHHttpCallBack.onFailure runs.
                    super.onFailure(error, code, message);
                    if (callback != null)
                        callback.onFailure(message);
                }
            });
        } catch (Throwable t) {
            // Exceptions while building the request are only printed, and callback is not told.
            t.printStackTrace();
        }
    }

    public void getData(final Response<String> callback) {
        if (skips(callback))
            return;
        try {
            // The user-info request runs only once getToken has a token, whether cached or fresh.
            getToken(new Response<String>(callback) {
                @Override
                public void onSuccess(String token) {
                    String url = HOST + "/api/client/getUserInfo";
                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                    params.put("type", "2");
                    params.put("token", token);
                    DHHttpUtils.get(mContext, url, params, new DHHttpCallBack<String>(mContext, Request.this.mLayer) {
                        @Override
                        public void onSuccess(String body) {
                            super.onSuccess(body);
                            String info = null;
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(body);
                                int code = obj.getInt("code");
                                // A 400 drops the cached token and restarts getData from the top,
                                // so getToken logs in again.
                                if (code == 400) {
                                    mUser.remove("$token");
                                    Request.this.getData(callback);
                                    return;
                                }
                                if (code == 0) {
                                    // Success needs both data and data.switch; if switch is
                                    // missing, the exception skips the store and leaves info null,
                                    // and the caller gets the message field.
                                    JSONObject user = obj.getJSONObject("data");
                                    JSONObject sub = user.getJSONObject("switch");
                                    info = user.toString();
                                    String read = sub.optString("read");
                                    // A read of "0" sets the shared VipDisplay.MARK flag; any
                                    // other value leaves the flag as it was and never clears it.
                                    if ("0".equals(read))
                                        VipDisplay.MARK.set(true);
                                    // Stored under "$data" only after the switch check, so the
                                    // bundle holds the last fully parsed user info.
                                    mUser.putString("$data", info);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            if (callback != null) {
                                if (info != null)
                                    callback.onSuccess(info);
                                else if (obj == null)
                                    callback.onFailure("服务异常，稍后再试");
                                else
                                    callback.onFailure(obj.optString("message"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, int code, String message) {
                            super.onFailure(error, code, message);
                            if (callback != null)
                                callback.onFailure(message);
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void getToken(final Response<String> callback) {
        if (skips(callback))
            return;
        try {
            // A non-empty "$token" in the bundle skips the whole login chain and is answered
            // synchronously.
            String token = mUser.getString("$token");
            if (!TextUtils.isEmpty(token)) {
                if (callback != null)
                    callback.onSuccess(token);
            } else {
                getCode(new Response<String>(callback) {
                    @Override
                    public void onSuccess(String tk) {
                        String url = HOST + "/api/client/login";
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                        // Login posts JSON built from the bundle's role, area, nickname and
                        // account fields, plus the code from getCode.
                        params.put("role_id", mUser.getString("roleId"));
                        params.put("area_id", mUser.getString("areaId"));
                        params.put("token", tk);
                        params.put("nickname", mUser.getString("roleName"));
                        params.put("account_id", mUser.getString("accountId"));
                        DHHttpUtils.postJson(mContext, url, params, new DHHttpCallBack<String>(mContext, Request.this.mLayer) {
                            @Override
                            public void onSuccess(String body) {
                                super.onSuccess(body);
                                String token = null;
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(body);
                                    int code = obj.getInt("code");
                                    // On a first 400 the token is cleared and getToken runs again,
                                    // going back through getCode for a fresh code. A second 400 is
                                    // reported as a failure.
                                    if (code == 400 && !mRetried) {
                                        mRetried = true;
                                        mUser.remove("$token");
                                        Request.this.getToken(callback);
                                        return;
                                    }
                                    // Reset on every reply other than a first 400, so each later
                                    // getToken on this object gets its own single retry; the flag
                                    // belongs to the instance and is shared by overlapping calls
                                    // on it.
                                    mRetried = false;
                                    if (code == 0) {
                                        // The VIP token is the data string itself; caching it lets
                                        // later calls skip getCode and login until a 400 clears
                                        // it.
                                        token = obj.getString("data");
                                        mUser.putString("$token", token);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                if (callback != null) {
                                    if (token != null)
                                        callback.onSuccess(token);
                                    else if (obj == null)
                                        callback.onFailure("服务异常，稍后再试");
                                    else
                                        callback.onFailure(obj.optString("message"));
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String message) {
                                super.onFailure(error, code, message);
                                if (callback != null)
                                    callback.onFailure(message);
                            }
                        });
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void getGift(final Response<String> callback) {
        if (skips(callback))
            return;
        try {
            getToken(new Response<String>(callback) {
                @Override
                public void onSuccess(String token) {
                    // The gift list call sends only the token; a successful reply returns the data
                    // array as JSON text, e.g. "[]" for an empty list.
                    String url = HOST + "/api/client/getGiftTextList";
                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                    params.put("token", token);
                    DHHttpUtils.get(mContext, url, params, new DHHttpCallBack<String>(mContext, Request.this.mLayer) {
                        @Override
                        public void onSuccess(String body) {
                            super.onSuccess(body);
                            String data = null;
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(body);
                                int code = obj.getInt("code");
                                // As in getData, a 400 clears the token and reruns getGift, which
                                // logs in again through getToken.
                                if (code == 400) {
                                    mUser.remove("$token");
                                    Request.this.getGift(callback);
                                    return;
                                }
                                if (code == 0) {
                                    data = obj.getJSONArray("data").toString();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            if (callback != null) {
                                if (data != null)
                                    callback.onSuccess(data);
                                else if (obj == null)
                                    callback.onFailure("服务异常，稍后再试");
                                else
                                    callback.onFailure(obj.optString("message"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, int code, String message) {
                            super.onFailure(error, code, message);
                            if (callback != null)
                                callback.onFailure(message);
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clickGift(final JSONObject item, final Response<String> callback) {
        if (skips(callback))
            return;
        try {
            // optInt gives 0 when "read" is absent, so such an item counts as unread; an item with
            // any other read value does nothing and gets no callback.
            final String id = item.optString("id");
            int read = item.optInt("read");
            if (read == 0) {
                // VipDisplay is updated and the item marked read before the server call, so a
                // second click on this item while the request is pending does nothing.
                VipDisplay.set(id, null);
                try {
                    item.putOpt("read", 1);
                } catch (Throwable t) {
                }
                getToken(new Response<String>(callback) {
                    @Override
                    public void onSuccess(String token) {
                        // The token goes in the query string and the gift id goes in the JSON
                        // body.
                        String url = HOST + "/api/client/readGiftText?token=" + token;
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                        params.put("id", id);
                        DHHttpUtils.postJson(mContext, url, params, new DHHttpCallBack<String>(mContext, Request.this.mLayer) {
                            @Override
                            public void onSuccess(String body) {
                                super.onSuccess(body);
                                String data = null;
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(body);
                                    int code = obj.getInt("code");
                                    if (code == 400) {
                                        mUser.remove("$token");
                                        // Unread again, so that the retry sends the request.
                                        item.put("read", 0);
                                        Request.this.clickGift(item, callback);
                                        return;
                                    }
                                    if (code == 0) {
                                        // optString returns an empty string when message is
                                        // missing, so any code 0 reply counts as success.
                                        data = obj.optString("message");
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                if (callback != null) {
                                    if (data != null)
                                        callback.onSuccess(data);
                                    else if (obj == null)
                                        callback.onFailure("服务异常，稍后再试");
                                    else
                                        callback.onFailure(obj.optString("message"));
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, int code, String message) {
                                super.onFailure(error, code, message);
                                if (callback != null)
                                    callback.onFailure(message);
                            }
                        });
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
