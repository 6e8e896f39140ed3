// Stand-in for Tencent YSDK: the billing answer.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
