// Stand-in for Tencent YSDK: the login screen's settings.
package com.tencent.ysdk.framework.login;

public class YsdkLoginConfig {
    boolean autoLogin;
    boolean skipAntiAddiction;
    boolean antiAddictionDialog;
    String couponViewActivity;

    @Override
    public String toString() {
        return "YsdkLoginConfig{autoLogin=" + autoLogin + ", skipAntiAddiction=" + skipAntiAddiction
                + ", antiAddictionDialog=" + antiAddictionDialog + ", couponView=" + couponViewActivity + "}";
    }

    public static class Builder {
        private final YsdkLoginConfig config = new YsdkLoginConfig();

        public Builder configYsdkAutoLogin(boolean value) {
            config.autoLogin = value;
            return this;
        }

        public Builder configSkipYsdkAntiAddiction(boolean value) {
            config.skipAntiAddiction = value;
            return this;
        }

        public Builder configYsdkAntiAddictionDialog(boolean value) {
            config.antiAddictionDialog = value;
            return this;
        }

        public Builder configCouponViewShownInActivityClassName(String value) {
            config.couponViewActivity = value;
            return this;
        }

        public YsdkLoginConfig create() {
            return config;
        }
    }
}
