/*
 * Bridges the game's platform layer to the YSDK mobile SDK: one eagerly created singleton handles
 * init, login, logout, payment, share results, role reporting and activity-result forwarding. It
 * reports outcomes through the stored IDHSDKCallback, whose first argument marks the operation: 0
 * init, 1 login, 2 pay, 4 logout, 6 share. init has to run first, because login and pay refuse to
 * start while isInit is false. Login passes the YSDK account to the platform's checkLogin and only
 * then confirms it back to YSDK. Payment either buys a server-created order directly through
 * buyGoods, or, when the direct-purchase flag is off, asks the pay server for a balance, shows
 * PayDialog, recharges the shortfall and queries the server again after a YSDK pay notification.
 * Each public entry overwrites the shared activity and callback fields that the asynchronous
 * callbacks read later.
 */
package com.dh.platform.channel.yybysdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.a.LoginResultListener;
import com.dh.platform.a.OrderResultListener;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.ResultData;
import com.dh.platform.utils.ChannelUtils;
import com.dh.server.DHUrl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用宝联运
 */
public class DHPlatform2yybysdk extends IDHPlatformUnion {

    private static final String TAG = "DHUnion#YSDK";
    /**
     * Last activity passed to any entry point; the asynchronous login, pay and balance callbacks
     * read it when they fire, not the activity of the call that started them.
     */
    private Activity mActivity;
    /**
     * Overwritten by every public entry; SDK, dialog and HTTP callbacks report to whichever
     * callback was set last.
     */
    private IDHSDKCallback mCallback;
    private DHPlatformGameUserInfo mGameUserInfo;
    /**
     * Set only at the end of the first init; login and pay check it and report "Not initialized"
     * while it is false.
     */
    private volatile boolean isInit;
    /**
     * Read from the YSDK_APP_KEY meta-data in init and passed to buyGoods in the direct-purchase
     * path.
     */
    private volatile String mAppKey;
    /**
     * Single dialog reused across balance queries; it is cleared on user cancel and when the
     * server reports a finished top-up, so the next query builds a new one.
     */
    private volatile PayDialog mPayDialog;
    /**
     * Balance string from the last ret 2 server reply, reset to "0" on ret 1 or 3; makeParams
     * sends it as save_amt and the pay button parses it with Integer.parseInt.
     */
    private volatile String balance = "0";
    /**
     * From dh_yyb_zhigou meta-data; true selects the order-then-buyGoods path, false the
     * balance-query and recharge path, and it also decides how pay notifications are followed up.
     */
    private volatile boolean isZhigou = false;

    /**
     * Eagerly created singleton; with the private constructor, getInstance is the only way to
     * reach it.
     */
    private final static DHPlatform2yybysdk INSTANCE = new DHPlatform2yybysdk();
    private DHPlatform2yybysdk() {
    }
    public static DHPlatform2yybysdk getInstance() {
        return INSTANCE;
    }

    @Override
    public String sdkVersion() {
        return "2.2.4_833e4035f";
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return mCallback;
    }

    @Override
    public void setDALVADEXCallback(IDHSDKCallback callback) {
        // Replaces the callback without touching init state; the next public entry overwrites it
        // again.
        Log.d(TAG, "setup");
        mCallback = callback;
    }

    @Override
    public void setGameUserInfo(Activity activity, String actionType, DHPlatformGameUserInfo gameUserInfo) {
        Log.d(TAG, actionType);
        // Stored for every action type, before the switch runs.
        mGameUserInfo = gameUserInfo;
        // Switching on a String throws NullPointerException when actionType is null, so nothing is
        // reported in that case.
        switch (actionType) {
            case "LOGIN_GAME":
                Log.d(TAG, "start report");
                // Only LOGIN_GAME reports the role to YSDK; the area id is sent as its decimal
                // string, so area 12 becomes "12".
                YSDKApi.reportGameRoleInfo(Integer.toString(gameUserInfo.getAreaId()),
                        gameUserInfo.getAreaName(),
                        gameUserInfo.getRoleId(),
                        gameUserInfo.getRoleName(),
                        gameUserInfo.getRoleCTime(),
                        gameUserInfo.getRoleLevel(),
                        -1,
                        null);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init(final Activity activity, final IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start init");
        // A repeat init only refreshes activity and callback and reports success, skipping the
        // meta-data reads and SDK start-up.
        if (isInit) {
            Log.w(TAG, "already init");
            mCallback.onDALVADEXResult(0, 0, "success");
            return;
        } else {
            // Meta-data is read before YSDK starts, so the app key and the pay path choice stay
            // fixed for the rest of the session.
            mAppKey = DHMetaDataUtils.getString(activity, "YSDK_APP_KEY");
            isZhigou = DHMetaDataUtils.getBoolean(activity, "dh_yyb_zhigou");
            YSDKApi.init();
            YSDKApi.start();
            // Both hooks return null, supplying no extra crash data or message.
            YSDKApi.setBuglyListener(new BuglyListener() {
                @Override
                public byte[] OnCrashExtDataNotify() {
                    return null;
                }
                @Override
                public String OnCrashExtMessageNotify() {
                    return null;
                }
            });
            //Debug日志
            YSDKApi.setAntiAddictLogEnable(DHMetaDataUtils.getBoolean(activity, "dh_log"));
            // Share results go to mCallback as it stands when each share finishes: code 0 only on
            // success, 1 for error or cancel, always with first argument 6.
            ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
                @Override
                public void onSuccess(ShareRet shareRet) {
                    mCallback.onDALVADEXResult(6, 0, "finish");
                }

                @Override
                public void onError(ShareRet shareRet) {
                    mCallback.onDALVADEXResult(6, 1, "error");
                }

                @Override
                public void onCancel(ShareRet shareRet) {
                    mCallback.onDALVADEXResult(6, 1, "cancel");
                }
            });
        }
        // Only a first init gets here: it sets the flag and reports "init ok". The SDK start and the
        // share callback are registered only on that call.
        isInit = true;
        mCallback.onDALVADEXResult(0, 0, "init ok");
    }

    /**
     * 登录
     */
    @Override
    public void login(final Activity activity, final IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start login");
        // Without a prior init the request fails at once with "Not initialized" and YSDK is never
        // asked to log in.
        if (isInit) {
            // The calling activity's class name becomes YSDK's main activity and the host for
            // coupon views, so both follow whichever activity calls login.
            String clsName = activity.getClass().getName();
            YSDKApi.setMainActivity(clsName);
            YsdkLoginConfig config = new YsdkLoginConfig.Builder()
                    .configYsdkAutoLogin(true)
                    .configSkipYsdkAntiAddiction(false)
                    .configYsdkAntiAddictionDialog(true)
                    .configCouponViewShownInActivityClassName(clsName)
                    .create();
            YSDKApi.loginWithUi(config, activity, new IYsdkLoginCallback() {
                @Override
                public void onYsdkLoginSuccess(final UserLoginRet userLoginRet, final IYsdkLoginController sdk) {
                    // Builds the checkLogin payload; userip, sig and timestamp are sent empty, and
                    // type and appid are left out when platform is neither 1 nor 2.
                    JsonObject jsonObject = new JsonObject();
                    //QQ为1，微信为2。
                    if (userLoginRet.platform == 1) {
                        jsonObject.addProperty("type", "qq");
                        jsonObject.addProperty("appid", DHMetaDataUtils.getString(mActivity, "QQ_APP_ID"));
                    } else if (userLoginRet.platform == 2) {
                        jsonObject.addProperty("type", "wx");
                        jsonObject.addProperty("appid", DHMetaDataUtils.getString(mActivity, "WX_APP_ID"));
                    }
                    jsonObject.addProperty("openid", userLoginRet.open_id);
                    jsonObject.addProperty("openkey", userLoginRet.getAccessToken());
                    jsonObject.addProperty("userip", "");
                    jsonObject.addProperty("sig", "");
                    jsonObject.addProperty("timestamp", "");
                    Log.d(TAG, "check login: openid=" + userLoginRet.open_id);

                    // The YSDK controller is told of success or failure only after the platform's
                    // checkLogin answers, so the server check decides the login.
                    DHPlatform.getInstance().getSDKCfg().checkLogin(mActivity, jsonObject, new LoginResultListener() {
                        @Override
                        public void onResult(DHPlatformLoginResult result) {
                            try {
                                // The login result is serialised with Gson as the success
                                // description; a Throwable from serialising, confirming or the
                                // callback becomes onGameLoginFail plus a failure report.
                                String desc = new Gson().toJson(result);

                                Log.d(TAG, "finish login");
                                sdk.onGameLoginSuccess();
                                mCallback.onDALVADEXResult(1, 0, desc);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                sdk.onGameLoginFail(null, e.toString(), true);
                                Log.e(TAG, "failed login: " + e);
                                mCallback.onDALVADEXResult(1, 1, new ResultData().desc(e.toString()).toString());
                            }

                        }

                        @Override
                        public void onFailed(int errorNo, String errorMsg) {
                            // A server-side rejection goes to YSDK with the message and to the
                            // caller with errorNo as the code.
                            sdk.onGameLoginFail(null, errorMsg, true);
                            Log.e(TAG, "failed login: " + errorNo + ", " + errorMsg);
                            mCallback.onDALVADEXResult(1, 1, new ResultData().code(errorNo).desc(errorMsg).toString());
                        }

                    });
                }
                @Override
                public boolean onYsdkLoginFail(UserLoginRet userLoginRet) {
                    Log.d(TAG, "login failure");
                    return false;
                }
                // Kick-out and both anti-addiction limits are only logged; none of them reports to
                // mCallback.
                @Override
                public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
                    Log.d(TAG, "login kick out: " + userLoginRet);
                }
                @Override
                public void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet) {
                    Log.d(TAG, "anti addiction time limit: " + antiAddictRet);
                }
                @Override
                public void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet) {
                    Log.d(TAG, "anti addiction login limit: " + antiAddictRet);
                }
                @Override
                public void onYsdkLoginUiClose(UserLoginRet userLoginRet) {
                    // Closing the login UI is the one YSDK-side outcome reported to the caller,
                    // and it is marked as a cancel.
                    Log.e(TAG, "failed login: close");
                    mCallback.onDALVADEXResult(1, 1, new ResultData().desc("login ui close").cancel(true).toString());
                }
            });
        } else {
            Log.w(TAG, "Not initialized");
            mCallback.onDALVADEXResult(1, 1, "Not initialized");
        }
    }

    /**
     * 注销
     */
    @Override
    public void logout(final Activity activity, final IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start logout");
        // YSDK logout runs and success is reported without checking isInit or waiting for any
        // result.
        YSDKApi.logout();
        mCallback.onDALVADEXResult(4, 0, "success");
    }

    /**
     * 充值
     */
    @Override
    public void pay(final Activity activity, final DHPlatformPayInfo payInfo, final IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start pay");

        if (isInit) {
            //设置支付回调
            final PayListener listener = new PayListener() {
                @Override
                public void OnPayNotify(PayRet ret) {
                    Log.d(TAG, "notify pay: " + ret);
                    // A ret.ret of 0 means the notification carries a payState; any other value is
                    // sorted by ret.flag below.
                    if (ret.ret == 0) {
                        // payState values other than 0, 1, 2 and -1 match no case and send no
                        // report.
                        switch (ret.payState) {
                            case 0:
                                Log.d(TAG, "finish pay: " + ret);
                                //如果是直购，直接回调成功
                                if (isZhigou) {
                                    mCallback.onDALVADEXResult(2, 0, "success");
                                } else {
                                    // In the recharge path, success is confirmed by asking the pay
                                    // server again; its ret 0 reply closes the dialog and reports
                                    // success.
                                    getBalance(this, payInfo);
                                }
                                break;
                            case 1:
                                Log.e(TAG, "failed pay: " + ret);
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.payState).desc("用户取消支付：" + ret).cancel(true).toString());
                                break;
                            case 2:
                                Log.e(TAG, "failed pay: " + ret);
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.payState).desc("支付异常：" + ret).toString());
                                break;
                            case -1:
                                Log.e(TAG, "failed pay: " + ret);
                                // The failure is reported first, and the later balance query can
                                // still report success, so the caller may receive both results for
                                // one pay.
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.payState).desc("用户支付结果未知，建议查询余额：" + ret).toString());
                                //回调失败，非直购时再查询余额
                                if (!isZhigou) {
                                    getBalance(this, payInfo);
                                }
                                break;
                        }
                    } else {
                        Log.e(TAG, "failed pay: " + ret);
                        // Flag 3100 also logs the YSDK session out, and 4001 alone is marked as a
                        // cancel; every branch reports ret.errorCode as the code.
                        switch (ret.flag) {
                            //登录态过期
                            case 3100:
                                YSDKApi.logout();
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.errorCode).desc("登录态过期，请重新登录：" + ret).toString());
                                break;
                            case 4002:
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.errorCode).desc("支付失败，参数错误：" + ret).toString());
                                break;
                            case 4001:
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.errorCode).desc("用户取消支付：" + ret).cancel(true).toString());
                                break;
                            default:
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret.errorCode).desc("支付异常：" + ret).toString());
                                break;
                        }
                    }
                }
            };

            if (isZhigou) {
                // Direct purchase first creates a server order; its product id, name, price and
                // order number feed the YSDK purchase.
                DHPlatform.getInstance().getSDKCfg().createOrder(activity, payInfo, new OrderResultListener() {
                    @Override
                    public void onResult(DHPlatformOrderResult result) {
                        //创建直购充值所需的参数
                        PayItem payItem = new PayItem();
                        payItem.id = result.getProId();
                        payItem.num = 1;
                        payItem.name = result.getProName();
                        payItem.unit = "";
                        payItem.desc = result.getProName();
                        // Integer division by ten, so an order price of 605 becomes 60.
                        payItem.price = result.getPrice() / 10;

                        //发起支付
                        int resId = DHResourceUtils.getDrawable("com_tencent_ysdk_share_logo_qq", mActivity);
                        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), resId);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] appResData = baos.toByteArray();
                        // Zone is fixed at "1", the YSDK extra is a fixed tag, and the platform
                        // order number travels in the midas extra field.
                        String zoneId = "1";
                        String ysdkExt = "ysdkExt";
                        String midasExt = result.getDh_order();
                        Log.d(TAG, "launch pay: " + payItem);
                        // The purchase outcome arrives later in the shared listener, not here.
                        YSDKApi.buyGoods(false, zoneId, payItem, mAppKey, appResData, midasExt, ysdkExt, listener);
                    }
                    @Override
                    public void onFailed(int errorNo, String errorMsg) {
                        // A failed order creation ends the pay with its errorNo, and YSDK is never
                        // called.
                        Log.e(TAG, "failed pay: " + errorNo + ", " + errorMsg);
                        mCallback.onDALVADEXResult(2, 1, new ResultData().code(errorNo).desc(errorMsg).toString());
                    }
                });
            } else {
                // The recharge path starts with a pay-server query; the dialog appears only when
                // the server replies with ret 2.
                getBalance(listener, payInfo);
            }
        } else {
            Log.w(TAG, "Not initialized");
            mCallback.onDALVADEXResult(2, 1, "Not initialized");
        }
    }

    /**
     * 显示充值界面
     */
    private void showPayDialog(int gameCurrency, PayListener listener, DHPlatformPayInfo payInfo) {
        // The dialog and its three handlers are built only when none exists, so the handlers keep
        // the listener, payInfo and gameCurrency of the call that built them for as long as the
        // dialog lives.
        if (mPayDialog == null) {
            Log.d("ProName:" + payInfo.getProName() + ",Price:" + DHTextUtils.priceFenToYuan(payInfo.getPrice()));
            // The amount shown is priceFenToYuan of payInfo's price, turned into a string.
            mPayDialog = PayDialog.newInstance(payInfo.getProName(), "" + DHTextUtils.priceFenToYuan(payInfo.getPrice()));
            mPayDialog.setOnCancelListener(new PayDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    // Cancel drops the dialog so the next pay builds a fresh one, then reports
                    // failure.
                    if (mPayDialog != null) {
                        mPayDialog.dismiss();
                        mPayDialog = null;
                    }
                    mCallback.onDALVADEXResult(2, 1, "User Cancel");
                }
            });
            mPayDialog.setOnRefreshButtonClicked(new PayDialog.OnRefreshButtonClicked() {
                @Override
                public void onRefresh() {
                    // Refresh runs the full balance query again; a ret 2 reply updates balance and
                    // the shown amount on this same dialog.
                    getBalance(listener, payInfo);
                }
            });
            mPayDialog.setOnPayButtonClicked(new PayDialog.OnPayButtonClicked() {
                @Override
                public void onPay() {
                    Log.d("dopay");
                    // 调充值接口进行充值
                    String zoneID = "1";
                    // The recharge amount is the game currency required minus the current balance.
                    int currentBalance = Integer.parseInt(balance);
                    int price = gameCurrency;
                    Log.d("服务器返回的需要支付的金额 : gameCurrency:" + price);
                    //服务器返回的游戏货币数量为0时，按默认比例10:1计算
                    if (price == 0) {
                        // The cast truncates toward zero after multiplying by ten.
                        price = (int) (DHTextUtils.priceFenToYuan(payInfo.getPrice()) * 10);
                        Log.d("UnionSDK 计算的游戏货币数量 , 默认比例10:1: Price:" + price);
                    }
                    // With gameCurrency 0 and priceFenToYuan giving 6.0 for a price of 600, price
                    // becomes 60; a balance of 20 then gives need_pay 40, sent as "40".
                    int need_pay = price - currentBalance;
                    String need_pay_price = need_pay + "";
                    final boolean isCanChange = false;
                    // The amount is not editable; the result goes to the shared PayListener, and
                    // its payState 0 starts another balance query.
                    YSDKApi.recharge(zoneID, need_pay_price, isCanChange, null, "", listener);
                }
            });
        }
        // A dialog that is already attached is not shown again; only its balance is updated.
        if (!mPayDialog.isAdded()) {
            // 如果未添加到activity则进行显示
            Log.d("show");
            mPayDialog.showDialog(mActivity.getFragmentManager(), "pay");
        }
        // 设置金额显示
        mPayDialog.changeBalance(balance);
    }

    /**
     * Builds the pay-server identity fields from the stored YSDK login record and the app config,
     * reading the record afresh on each call.
     */
    ConcurrentHashMap<String, String> makeParams() {
        final String appid = DHFramework.getInstance().getConf(mActivity).DATA.getString("OFFER_ID");
        // An empty UserLoginRet is filled by getLoginRecord; its fields supply openId, pf, pfKey
        // and the choice of token.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        // ConcurrentHashMap rejects null values, so any null field from the record or the config
        // throws NullPointerException on put.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("appId", appid);
        // appKey is sent empty, and zoneId is fixed at "1", the same zone used for recharge and
        // buyGoods.
        params.put("appKey", "");
        params.put("openId", ret.open_id);
        params.put("pf", ret.pf);
        params.put("pfKey", ret.pf_key);
        params.put("zoneId", "1");
        params.put("Ip", DHDeviceUtils.getLocalHostIp());
        // save_amt carries the balance from the previous server reply, or "0" before any reply.
        params.put("save_amt", balance);

        // QQ sends the pay token as openKey, while WeChat and guest send the access token; each
        // pairs it with fixed session id and type strings, and other platform values add none of
        // these keys.
        if (ret.platform == 1) {//QQ登录
            params.put("openKey", ret.getPayToken());
            params.put("sessionId", "openid");//固定的
            params.put("sessionType", "kp_actoken");//固定的
        } else if (ret.platform == 2) {//微信登录
            params.put("openKey", ret.getAccessToken());
            params.put("sessionId", "hy_gameid");//固定的
            params.put("sessionType", "wc_actoken");//固定的
        } else if (ret.platform == 7) {// 游客身份
            params.put("openKey", ret.getAccessToken());
            params.put("sessionId", "hy_gameid");//固定的
            params.put("sessionType", "st_dummy");//固定的
        }

        // Only key names are logged, not the token values.
        Log.d("应用宝: memo=" + params.keySet());
        return params;
    }

    /**
     * Builds the order description that the pay server receives base64-encoded as orderinfo;
     * numbers go as decimal strings, and pronum is always "1".
     */
    ConcurrentHashMap<String, String> makeOrderInfo(DHPlatformPayInfo payInfo) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        int appid = DHFramework.getInstance().getConf(mActivity).DATA.getInt("dh_appId");
        int channel = ChannelUtils.getChannelId(mActivity);
        params.put("gameid", appid + "");
        params.put("areaid", payInfo.getAreaId() + "");
        params.put("userid", payInfo.getUid() + "");
        params.put("username", payInfo.getUname());
        params.put("roleid", payInfo.getRoleId());
        params.put("proid", payInfo.getProId() + "");
        params.put("proname", payInfo.getProName());
        params.put("pronum", 1 + "");
        params.put("price", payInfo.getPrice() + "");
        params.put("channel", channel + "");
        params.put("memo", payInfo.getMemo());
        params.put("sdkmemo", "");
        // sign is a fresh random UUID on every call.
        params.put("sign", UUID.randomUUID().toString());
        params.put("ip", DHDeviceUtils.getLocalHostIp());

        Log.d("应用宝: orderInfo=" + DHJsonUtils.toJson(params));
        return params;
    }

    /**
     * 获取余额
     */
    private void getBalance(final PayListener listener, final DHPlatformPayInfo payInfo) {
        // Two separate makeParams maps: one is posted as the form body, and the other's JSON is
        // base64-encoded into its memo, so memo repeats the identity fields without memo or
        // orderinfo.
        final ConcurrentHashMap<String, String> postParams = makeParams();
        ConcurrentHashMap<String, String> params = makeParams();
        // Base64.DEFAULT inserts line breaks into long output, and the server receives the string
        // with them.
        String memo = Base64.encodeToString(DHJsonUtils.toJson(params).getBytes(), Base64.DEFAULT);
        postParams.put("memo", memo);
        String orderInfoJson = Base64.encodeToString(DHJsonUtils.toJson(makeOrderInfo(payInfo)).getBytes(), Base64.DEFAULT);
        postParams.put("orderinfo", orderInfoJson);
        Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
        // dh_eng selects the pay URL variant; isCP is sent as "true" or "false", defaulting to
        // false.
        boolean eng = data.getBoolean("dh_eng");
        postParams.put("iscp", Boolean.toString(data.getBoolean("isCP", false)));
        String appPayUrl = DHUrl.getYYBAppPayUrl(mActivity, eng);
        Log.d("应用宝: appPayUrl=" + appPayUrl);
        Log.d("应用宝: postParams=" + postParams.keySet());

        // Posts to the pay server; the ret field of its JSON reply decides the next step, and ret
        // 2 opens or refreshes the dialog.
        DHHttpUtils.post(mActivity, appPayUrl, postParams,
                new DHHttpCallBack<String>(mActivity) {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.d("应用宝: getBalance=" + t);
                        try {
                            JSONObject result = new JSONObject(t);
                            // optInt yields 0 when ret is missing, and the chain below treats 0 as
                            // success.
                            int ret = result.optInt("ret");
                            // ret 0 means the top-up is done: the dialog is closed and success
                            // reported.
                            if (ret == 0) {
                                if (mPayDialog != null) {
                                    mPayDialog.dismiss();
                                    mPayDialog = null;
                                }
                                DHUIHelper.ShowToast(mActivity, "充值成功");
                                mCallback.onDALVADEXResult(2, 0, "充值成功");
                            } else if (ret == 1) {
                                // ret 1 and ret 3 reset balance to "0" and end the pay as failed;
                                // an open dialog stays on screen.
                                balance = "0";
                                DHUIHelper.ShowToast(mActivity, "查询失败请重试");
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret).desc("查询失败请重试").toString());
                            } else if (ret == 2) {//查询成功
                                // ret 2 stores the server balance and shows the dialog; no result
                                // is reported until the user acts.
                                balance = result.optString("balance");
                                // 游戏币数量
                                int gameCurrency = result.optInt("gameCurrency");
                                //打开支付窗口
                                showPayDialog(gameCurrency, listener, payInfo);
                            } else if (ret == 3) {
                                balance = "0";
                                DHUIHelper.ShowToast(mActivity, "充值失败");
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret).desc("充值失败").toString());
                            } else {
                                DHUIHelper.ShowToast(mActivity, "未知状态");
                                mCallback.onDALVADEXResult(2, 1, new ResultData().code(ret).desc("未知状态").toString());
                            }
                        } catch (JSONException e) {
                            // Malformed JSON ends the pay as failed, with the parse message as the
                            // description.
                            new DHException(e).log();
                            mCallback.onDALVADEXResult(2, 1, new ResultData().desc(e.getMessage()).toString());
                            DHUIHelper.ShowToast(mActivity, "充值失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A transport failure is logged and passed to the base callback; this path
                        // sends no pay result to mCallback.
                        Log.d(strMsg);
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    /**
     * 退出
     */
    @Override
    public void exit(final Activity activity, final IDHSDKCallback callback) {
        // Stores the activity and callback, then leaves exit handling to the base class.
        mActivity = activity;
        mCallback = callback;
        super.exit(activity, callback);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Drops both references; each public entry sets them again.
        mActivity = null;
        mCallback = null;
    }

    /**
     * 将 Activity 结果转交给 YSDK
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        // Forwards every result to YSDK without filtering.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
