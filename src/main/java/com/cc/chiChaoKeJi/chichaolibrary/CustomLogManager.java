package com.cc.chiChaoKeJi.chichaolibrary;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file in GlobleConstant.LogPath. Lines written before InitLogFile are dropped.
 */
public class CustomLogManager {
    private static PrintWriter logWriter = null;

    /**
     * Opens the log file for appending. Needs GlobleConstant.LogPath.
     */
    public static void InitLogFile() {
        try {
            logWriter = new PrintWriter(new FileWriter(new File(GlobleConstant.LogPath, "AppLog.txt"), true), true);
        } catch (IOException e) {
            Log.e("AppLog", "open log file failed", e);
        }
    }

    /**
     * Appends one line, prefixed with the time.
     */
    public static synchronized void WriteLog(String msg) {
        if (logWriter != null) {
            logWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + msg);
        }
    }
}
