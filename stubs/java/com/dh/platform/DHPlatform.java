// Stand-in for the platform SDK: the platform's entry, which hands out its server calls.
package com.dh.platform;

public final class DHPlatform {
    private static final DHPlatform INSTANCE = new DHPlatform();
    private final DHSDKCfg mCfg = new DHSDKCfg();

    private DHPlatform() {
    }

    public static DHPlatform getInstance() {
        return INSTANCE;
    }

    public DHSDKCfg getSDKCfg() {
        return mCfg;
    }
}
