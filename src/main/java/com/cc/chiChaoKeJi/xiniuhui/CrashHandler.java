package com.cc.chiChaoKeJi.xiniuhui;

import android.content.Context;
import android.util.Log;

import com.cc.chiChaoKeJi.chichaolibrary.CustomLogManager;

/**
 * Writes every uncaught exception with its stack trace to the app's log, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Becomes the default handler and keeps the previous one. A second call keeps the first one's
     * previous handler, so a crash is never handed back to this handler.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CustomLogManager.WriteLog("uncaught exception in " + thread.getName() + " of " + mContext.getPackageName() + "\n" + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
