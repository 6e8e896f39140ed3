// Stand-in for the platform SDK: the answer of the platform's order.
package com.dh.platform.a;

import com.dh.platform.entities.DHPlatformOrderResult;

public interface OrderResultListener {
    void onResult(DHPlatformOrderResult result);

    void onFailed(int errorNo, String errorMsg);
}
