package com.cc.chiChaoKeJi.chichaolibrary;

/**
 * WeChat share and sign-in settings.
 */
public class WXManager {

    /**
     * Filled from the string resources by CrashApplication.onCreate.
     */
    public static class WXManagerConstant {
        public static String APP_Id;
        public static String shareTitle;
        public static String shareContent;
        public static String authRequestContent;
    }
}
