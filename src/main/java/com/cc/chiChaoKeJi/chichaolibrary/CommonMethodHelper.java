package com.cc.chiChaoKeJi.chichaolibrary;

/**
 * Helpers shared by the app's screens.
 */
public class CommonMethodHelper {

    /**
     * Called once from CrashApplication.onCreate after every global is assigned. The helpers here
     * keep no data of their own yet, so there is nothing to load.
     */
    public static void InitData() {
    }

    /**
     * Returns true for null, an empty string or a string of white space only.
     */
    public static boolean IsEmptyOrWhite(String value) {
        return value == null || value.trim().length() == 0;
    }
}
