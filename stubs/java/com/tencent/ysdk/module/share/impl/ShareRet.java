// Stand-in for Tencent YSDK: a share answer, naming where the image went.
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public final String target;

    public ShareRet(String target) {
        this.target = target;
    }
}
