// Stand-in for the platform SDK: an error that is logged.
package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

public class DHException extends Exception {

    public DHException(Throwable cause) {
        super(cause);
    }

    public void log() {
        Log.e(android.util.Log.getStackTraceString(this));
    }
}
