// Stand-in for the platform SDK: HTTP over OkHttp. Every answer reaches the callback on the main
// thread: the body of a 2xx answer as onSuccess, an I/O failure or another status as onFailure.
package com.dh.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DHHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private DHHttpUtils() {
    }

    /** GET with the params as the query string. */
    public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
            builder.addQueryParameter(e.getKey(), e.getValue());
        send(new Request.Builder().url(builder.build()).build(), callBack);
    }

    /** POST with the params as a form. */
    public static void post(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet())
            form.add(e.getKey(), e.getValue());
        send(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    /** POST with the params as one JSON object. */
    public static void postJson(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        RequestBody body = RequestBody.create(JSON, DHJsonUtils.toJson(params));
        send(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private static void send(Request request, final DHHttpCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callBack.onFailure(e, -1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                if (response.isSuccessful())
                    main.post(() -> callBack.onSuccess(body));
                else
                    main.post(() -> callBack.onFailure(new IOException("HTTP " + code), code, "HTTP " + code));
            }
        });
    }
}
