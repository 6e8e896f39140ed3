// Stand-in for Tencent YSDK: sign-in, Midas billing and the calls that only report to YSDK.
// The login screen signs in a stand-in account of the platform chosen by setLoginPlatform (QQ by
// default; 0: the user closes the screen). Billing answers unpaid (a user cancel) unless a test's
// own call to setBillingAnswerForTest says otherwise; a paid recharge adds to the account's
// game-currency balance, which the pay server stand-in reads and takes from.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public final class YSDKApi {
    private static final String TAG = "YSDK";
    private static final HashMap<String, Integer> BALANCES = new HashMap<>();
    private static volatile int sLoginPlatform = 1;
    private static volatile UserLoginRet sAccount;
    private static volatile PayRet sBillingAnswer;

    private YSDKApi() {
    }

    /**
     * Only logs here, while YSDK's init sets the SDK up; start, setBuglyListener,
     * reportGameRoleInfo and the other logging calls likewise do nothing else.
     */
    public static void init() {
        Log.d(TAG, "init");
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void setBuglyListener(BuglyListener listener) {
        Log.d(TAG, "bugly listener " + listener);
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        Log.d(TAG, "anti-addiction log " + enable);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCTime, long roleLevel, long roleBalance, HashMap<String, String> ext) {
        Log.d(TAG, "role report: zone " + zoneId + " " + zoneName + ", role " + roleId + " " + roleName
                + ", created " + roleCTime + ", level " + roleLevel);
    }

    public static void setMainActivity(String activityClassName) {
        Log.d(TAG, "main activity " + activityClassName);
    }

    /** What the login screen picks: 1 QQ, 2 WeChat, 7 guest, 0 none (the user closes it). */
    public static void setLoginPlatform(int platform) {
        sLoginPlatform = platform;
    }

    /**
     * YSDK shows its login screen and answers later, once the user acts; this stub answers at once
     * on the calling thread, before loginWithUi returns, with the account of the platform set by
     * setLoginPlatform and freshly made tokens.
     */
    public static void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        Log.d(TAG, "login screen " + config);
        int platform = sLoginPlatform;
        if (platform == 0) {
            sAccount = null;
            callback.onYsdkLoginUiClose(record());
            return;
        }
        UserLoginRet account = new UserLoginRet();
        account.platform = platform;
        // One account a platform, so that its balance outlives a sign-out.
        account.open_id = UUID.nameUUIDFromBytes(("ysdk-account-" + platform).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        account.pf = "ysdk_" + platform;
        account.pf_key = newToken();
        account.access_token = newToken();
        account.pay_token = newToken();
        sAccount = account;
        callback.onYsdkLoginSuccess(record(), new IYsdkLoginController() {
            @Override
            public void onGameLoginSuccess() {
                Log.d(TAG, "game login success");
            }

            @Override
            public void onGameLoginFail(String errorCode, String errorMsg, boolean showTips) {
                Log.d(TAG, "game login failed: " + errorMsg);
                sAccount = null;
            }
        });
    }

    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet account = sAccount;
        if (account == null)
            account = new UserLoginRet();
        ret.platform = account.platform;
        ret.open_id = account.open_id;
        ret.pf = account.pf;
        ret.pf_key = account.pf_key;
        ret.access_token = account.access_token;
        ret.pay_token = account.pay_token;
    }

    public static void logout() {
        Log.d(TAG, "logout");
        sAccount = null;
    }

    /**
     * YSDK opens the Midas payment screen; here the answer comes at once from bill, for price
     * times num, and a paid purchase adds nothing to the balance.
     */
    public static void buyGoods(boolean isCanChange, String zoneId, PayItem payItem, String appKey, byte[] appResData,
                                String midasExt, String ysdkExt, PayListener listener) {
        Log.d(TAG, "buy " + payItem + " in zone " + zoneId + ", order " + midasExt);
        listener.OnPayNotify(bill(payItem.price * payItem.num, false));
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        Log.d(TAG, "recharge " + saveValue + " in zone " + zoneId);
        int amount;
        try {
            // A saveValue that is not a whole number counts as 0, so bill answers ret 1 with flag
            // 4002.
            amount = Integer.parseInt(saveValue);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        listener.OnPayNotify(bill(amount, true));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + ", " + resultCode);
    }

    /** For tests only: what billing answers (null: unpaid). A paid answer is ret 0, payState 0. */
    public static void setBillingAnswerForTest(PayRet answer) {
        sBillingAnswer = answer;
    }

    /** The pay server's part: the account's game-currency balance. */
    public static synchronized int balanceOf(String openId) {
        Integer balance = BALANCES.get(openId);
        return balance == null ? 0 : balance;
    }

    /** The pay server's part: takes amount off the account's balance when the balance covers it. */
    public static synchronized boolean takeBalance(String openId, int amount) {
        int balance = balanceOf(openId);
        if (balance < amount)
            return false;
        BALANCES.put(openId, balance - amount);
        return true;
    }

    private static synchronized void addBalance(String openId, int amount) {
        BALANCES.put(openId, balanceOf(openId) + amount);
    }

    private static PayRet bill(int amount, boolean save) {
        UserLoginRet account = sAccount;
        if (account == null)
            return new PayRet(1, -1, 3100, 3100);
        if (amount <= 0)
            return new PayRet(1, -1, 4002, 4002);
        PayRet answer = sBillingAnswer;
        if (answer == null)
            return new PayRet(0, 1, 0, 0);
        if (save && answer.ret == 0 && answer.payState == 0)
            addBalance(account.open_id, amount);
        return answer;
    }

    private static UserLoginRet record() {
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        return ret;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
