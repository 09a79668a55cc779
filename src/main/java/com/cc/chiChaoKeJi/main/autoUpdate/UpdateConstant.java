/*
 * Mutable static update code and apk filename, replaced from string resources in
 * CrashApplication.onCreate.
 */
package com.cc.chiChaoKeJi.main.autoUpdate;

public class UpdateConstant {
    //版本号存储，在strings.xml中进行修改
    public static String UpdateCode = "8";

    /*
    下载的apk的名字
     */
    public static String UpdateFilename ="TTGOupdata.apk";
}
