// Stand-in for Tencent YSDK: a signed-in account. Every text is empty, never null, when signed out.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    /** 1 QQ, 2 WeChat, 7 guest; 0 when signed out. */
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String access_token = "";
    public String pay_token = "";

    public String getAccessToken() {
        return access_token;
    }

    public String getPayToken() {
        return pay_token;
    }

    @Override
    public String toString() {
        return "UserLoginRet{platform=" + platform + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
