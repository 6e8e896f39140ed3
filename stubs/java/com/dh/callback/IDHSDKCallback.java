// Stand-in for the platform SDK: the game's callback, which the game hands in.
package com.dh.callback;

public interface IDHSDKCallback {
    /** code: 0 init, 1 login, 2 pay, 4 logout, 5 exit, 6 share; result: 0 success, 1 failure. */
    void onDALVADEXResult(int code, int result, String data);
}
