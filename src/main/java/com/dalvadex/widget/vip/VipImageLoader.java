/*
 * Loads images from URLs into ImageViews, holding decoded bitmaps in an in-memory LRU cache sized
 * in kilobytes and raw responses in an OkHttp disk cache. The static load lazily builds one shared
 * loader from the first view's context. loadImage then serves a memory hit at once, or sends a
 * miss through a four-thread pool to an async OkHttp call. Each view is tagged with its latest
 * URL, and images posted to the main thread are applied only while that tag matches and the view
 * is shown.
 */
package com.dalvadex.widget.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VipImageLoader extends LruCache<String, Bitmap> {
    static final String TAG = "vip";
    static volatile VipImageLoader INS;
    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private final OkHttpClient mClient;

    public VipImageLoader(Context context) {
        // Capacity is in KB and is one sixteenth of the heap limit: a limit of 268435456 bytes
        // gives 268435456 / 1024 / 16 = 16384.
        this(context, ((int) Runtime.getRuntime().maxMemory()) / 1024 / 16);
    }

    public VipImageLoader(Context context, int size) {
        super(size);
        // 16777216 bytes, i.e. 16 MiB, of HTTP cache on disk.
        Cache cache = new Cache(new File(context.getCacheDir(), "m3fk_caches"), 16777216);
        mClient = new OkHttpClient.Builder().cache(cache).build();
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newFixedThreadPool(4);
    }

    public static void load(String url, ImageView view) {
        try {
            // INS is volatile, so a non-null read sees a fully built loader, and the lock is taken
            // only while it is still null.
            VipImageLoader loader = INS;
            if (loader == null) {
                synchronized (VipImageLoader.class) {
                    if (INS == null)
                        INS = new VipImageLoader(view.getContext());
                }
                loader = INS;
            }
            loader.loadImage(url, view);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, t.toString());
        }
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // Uses the same KB unit as the capacity; a 1080 x 1920 ARGB_8888 bitmap is 8294400 bytes,
        // counted as 8100.
        return value == null ? super.sizeOf(key, null) : value.getByteCount() / 1024;
    }

    public void loadImage(String url, final ImageView view) {
        if (view == null||TextUtils.isEmpty(url))
            return;
        final String key = url;
        final Bitmap value = get(key);
        // The tag is set before any async step, so posted results can tell when the view has since
        // been asked for another URL.
        view.setTag(key);
        if (value != null) {
            if (Looper.myLooper() == Looper.getMainLooper())
                view.setImageBitmap(value);
            else
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag()) && view.isShown())
                            view.setImageBitmap(value);
                    }
                });
        } else
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The pool thread only enqueues; OkHttp's dispatcher performs the request and
                    // calls onResponse off the main thread.
                    Request request = new Request.Builder().url(url).build();
                    // Request failures, non-2xx codes and undecodable bodies leave the view
                    // unchanged. A non-2xx answer is closed unread.
                    mClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    byte[] bytes = body.bytes();
                                    final Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    if (result != null) {
                                        // The bitmap is cached even when the view has moved on, so
                                        // a later request for this URL is a hit.
                                        put(key, result);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (key.equals(view.getTag()) && view.isShown())
                                                    view.setImageBitmap(result);
                                            }
                                        });
                                    }
                                }
                            } else
                                response.close();
                        }
                    });
                }
            });
    }
}
