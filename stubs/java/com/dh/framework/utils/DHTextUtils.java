// Stand-in for the platform SDK: text helpers.
package com.dh.framework.utils;

public final class DHTextUtils {
    private DHTextUtils() {
    }

    /** A price in fen as yuan: 600 gives 6.0. */
    public static double priceFenToYuan(int fen) {
        return fen / 100.0;
    }
}
