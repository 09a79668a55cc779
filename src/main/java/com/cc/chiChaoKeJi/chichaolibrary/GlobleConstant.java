package com.cc.chiChaoKeJi.chichaolibrary;

import android.content.Context;

/**
 * App-wide globals. CrashApplication.onCreate fills every field before any activity runs.
 */
public class GlobleConstant {
    //外部存储文件目录
    public static String ExternalFilesDir;
    //外部缓存文件目录
    public static String ExternalCacheDir;
    //图片存储目录
    public static String ImagePath;
    //日志存储目录
    public static String LogPath;
    //包名
    public static String APPID;
    public static String BannerInfoUrl;
    public static String home_url;
    public static String giftserver_url;
    public static String imgserver_url;
    public static String BroadACTION;
    public static String OrgId;
    public static Context ApplicationContext;
}
