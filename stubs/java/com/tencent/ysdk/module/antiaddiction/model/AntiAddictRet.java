// Stand-in for Tencent YSDK: an anti-addiction notice. The stand-in sends none.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
}
