// Stand-in for Tencent YSDK: how the game tells YSDK whether its own login check passed.
package com.tencent.ysdk.framework.login;

public interface IYsdkLoginController {
    void onGameLoginSuccess();

    /** Signs the account out again. */
    void onGameLoginFail(String errorCode, String errorMsg, boolean showTips);
}
