// Stand-in for Tencent YSDK: a billing answer. ret 0 with payState 0 paid, 1 cancelled, 2 failed,
// -1 unknown; ret non-zero with flag 3100 login expired, 4001 cancelled, 4002 bad parameters.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public int errorCode;

    public PayRet(int ret, int payState, int flag, int errorCode) {
        this.ret = ret;
        this.payState = payState;
        this.flag = flag;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", errorCode=" + errorCode + "}";
    }
}
