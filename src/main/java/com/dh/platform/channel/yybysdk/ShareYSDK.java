/*
 * Shares an image with a title and description through the YSDK ShareApi, taking the target
 * platform from a cached setting or from the request. sharePhoto resolves the platform, picks one
 * image source from the request map, turns it into a Bitmap and hands it to share, which maps the
 * platform name to a ShareApi call. The single instance is created eagerly and returned by
 * getInstance. Its platform field is rewritten on every sharePhoto call, so it is state shared
 * between calls.
 */
package com.dh.platform.channel.yybysdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;
import com.dh.share.a_2;
import com.tencent.ysdk.module.share.ShareApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ShareYSDK extends a_2 {
	private static ShareYSDK mDh = new ShareYSDK();
	/**
	 * Last resolved platform; an empty value sends the share to the generic ShareApi call.
	 */
	String platform = "";

	private ShareYSDK() {
	}

	public static ShareYSDK getInstance() {
		return mDh;
	}

	@Override
	public void shareLinks(Activity activity, HashMap<String, String> params,
			IDHSDKCallback callback) {
		Log.d("shareLinks");
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> params,
			IDHSDKCallback callback) {
		// A non-empty cached "dh_share_type" wins over the "platform" entry in params, which is
		// read only when the cache gives nothing.
		platform = CacheManager.getString("dh_share_type");
		Log.d("sharePhoto");
		if (TextUtils.isEmpty(platform)) {
			platform = (String) params.get("platform");
		}
		Log.d("platform:" + platform);
		String contentTitle = (String) params.get("contentTitle");
		String imageUrl = (String) params.get("imageUrl");
		String imageUri = (String) params.get("imageURI");
		String contentDescription = (String) params.get("contentDescription");
		String text = (String) params.get("text");
		// Image sources are tried in order: a ready Bitmap, then a content URI loaded through the
		// content resolver, then a file path decoded from disk. If none is given, nothing is
		// shared and the callback is not called.
		Bitmap bitmap = (Bitmap) params.get("bitmap");
		if (bitmap != null) {
			share(platform, bitmap, contentTitle, contentDescription);
		} else if (!TextUtils.isEmpty(imageUri)) {
			Uri uri = Uri.parse(imageUri);
			if (uri != null) { // 根据 URI 加载一张图片
				try {
					// A load failure prints the stack trace and reports a share error; nothing is shared.
					Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
					share(platform, bm, contentTitle, contentDescription);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callback.onDALVADEXResult(6, 1, "error");
				} catch (IOException e) {
					e.printStackTrace();
					callback.onDALVADEXResult(6, 1, "error");
				}
			} else {
				Log.d("分享失败");
			}

		} else if (!TextUtils.isEmpty(imageUrl)) {
			// imageUrl is treated as a local file path, not a web address.
			bitmap = BitmapFactory.decodeFile(imageUrl);
			share(platform, bitmap, contentTitle, contentDescription);
		}
	}

	/**
	 * Exact, case-sensitive names pick the target: "wechat" a WeChat friend, "wechat_circle" the
	 * WeChat timeline, "qq" a QQ friend and "qzone" QZone. Any other name, or an empty one, goes
	 * to the generic share, and every call passes an empty string as its last argument.
	 */
	private void share(String platform, Bitmap bitmap, String contentTitle, String contentDescription) {
		if (!TextUtils.isEmpty(platform)) {
			if (platform.equals("wechat")) {
				ShareApi.getInstance().shareToWXFriend(bitmap, contentTitle, contentDescription, "");
			} else if (platform.equals("wechat_circle")) {
				ShareApi.getInstance().shareToWXTimeline(bitmap, contentTitle, contentDescription, "");
			} else if (platform.equals("qq")) {
				ShareApi.getInstance().shareToQQFriend(bitmap, contentTitle, contentDescription, "");
			} else if (platform.equals("qzone")) {
				ShareApi.getInstance().shareToQZone(bitmap, contentTitle, contentDescription, "");
			} else {
				ShareApi.getInstance().share(bitmap, contentTitle, contentDescription, "");
			}
		} else {
			ShareApi.getInstance().share(bitmap, contentTitle, contentDescription, "");
		}
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
		// Reports success at once with codes 0 and 0. dalvadexCallback must not be null.
		dalvadexCallback.onDALVADEXResult(0, 0, "operation ok");
	}
}
