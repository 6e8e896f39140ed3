// Stand-in for the platform SDK: the answer of the platform's login check.
package com.dh.platform.a;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface LoginResultListener {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int errorNo, String errorMsg);
}
