/*
 * Stand-in for the media SDK's log utility, which can't be had: it logs through android.util.Log.
 */
package com.netease.LSMediaRecord;

import android.util.Log;

public class lsLogUtil {
    private static final lsLogUtil INSTANCE = new lsLogUtil();

    public static lsLogUtil instance() {
        return INSTANCE;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
