// Stand-in for the platform SDK: the platform's login check and order. Its servers are not rebuilt:
// both answers are computed from what they are given.
package com.dh.platform;

import android.app.Activity;

import com.dh.platform.a.LoginResultListener;
import com.dh.platform.a.OrderResultListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DHSDKCfg {

    public void checkLogin(Activity activity, JsonObject json, LoginResultListener listener) {
        String openid = text(json, "openid");
        String openkey = text(json, "openkey");
        if (openid.isEmpty() || openkey.isEmpty()) {
            listener.onFailed(1, "openid and openkey are required");
            return;
        }
        String token = UUID.nameUUIDFromBytes((openid + ":" + openkey).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onResult(new DHPlatformLoginResult(text(json, "type"), openid, token));
    }

    public void createOrder(Activity activity, DHPlatformPayInfo payInfo, OrderResultListener listener) {
        if (payInfo.getPrice() <= 0) {
            listener.onFailed(2, "price must be positive: " + payInfo.getPrice());
            return;
        }
        listener.onResult(new DHPlatformOrderResult(UUID.randomUUID().toString().replace("-", ""), payInfo));
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
