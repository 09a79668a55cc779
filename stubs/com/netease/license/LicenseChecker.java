/*
 * Stand-in for the SDK's licence check, whose licence server can't be had. It always refuses:
 * verify returns false for any key and verified stays false.
 */
package com.netease.license;

import android.content.Context;

public class LicenseChecker {
    public static class Holder {
        public static final LicenseChecker INSTANCE = new LicenseChecker();
    }

    /**
     * True once a key has passed the check, which never happens here.
     */
    public volatile boolean verified = false;

    public void init(Context context) {
    }

    public boolean verify(String key) {
        return false;
    }
}
