/*
 * Checks what CrashApplication does at start-up. Its onCreate copies string resources into the
 * static fields of GlobleConstant, UpdateConstant and WXManagerConstant, and records the context
 * and external folders. It also creates the image and log folders and installs a default
 * uncaught-exception handler that writes a crash to AppLog.txt before passing it on to the handler
 * that was already in place. It then re-applies the language saved in preferences when the
 * configuration changes. Robolectric builds the application from the manifest for each test, so
 * every test starts from that state.
 */
package com.cc.chiChaoKeJi.xiniuhui;

import android.content.res.Configuration;

import com.cc.chiChaoKeJi.chichaolibrary.CustomLogManager;
import com.cc.chiChaoKeJi.chichaolibrary.GlobleConstant;
import com.cc.chiChaoKeJi.chichaolibrary.WXManager.WXManagerConstant;
import com.cc.chiChaoKeJi.main.autoUpdate.UpdateConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, through the CrashApplication that Robolectric creates from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {
    /**
     * The cast holds only while the manifest names CrashApplication as the application class;
     * otherwise every test fails here with a ClassCastException.
     */
    private final CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();

    private String logText() throws Exception {
        // Reads the whole of AppLog.txt in GlobleConstant.LogPath as UTF-8; it throws if nothing
        // has been logged yet.
        return new String(Files.readAllBytes(new File(GlobleConstant.LogPath, "AppLog.txt").toPath()), "UTF-8");
    }

    @Test
    public void startFillsTheGlobalsAndMakesTheFolders() throws Exception {
        assertSame(app, CrashApplication.getInstance());
        assertEquals("com.cc.chiChaoKeJi.xiniuhui", GlobleConstant.APPID);
        assertEquals(app.getString(R.string.BannerInfoUrl), GlobleConstant.BannerInfoUrl);
        assertEquals(app.getString(R.string.serverurl), GlobleConstant.home_url);
        assertEquals(app.getString(R.string.giftserverurl), GlobleConstant.giftserver_url);
        assertEquals(app.getString(R.string.imgserverurl), GlobleConstant.imgserver_url);
        assertEquals(app.getString(R.string.BroadACTION), GlobleConstant.BroadACTION);
        assertEquals(app.getString(R.string.OrgId), GlobleConstant.OrgId);
        assertEquals(app.getString(R.string.UpdateCode), UpdateConstant.UpdateCode);
        assertEquals(app.getString(R.string.UpdateFilename), UpdateConstant.UpdateFilename);
        assertEquals(app.getString(R.string.WX_APP_Id), WXManagerConstant.APP_Id);
        assertEquals(app.getString(R.string.shareTitle), WXManagerConstant.shareTitle);
        assertEquals(app.getString(R.string.shareContent), WXManagerConstant.shareContent);
        assertEquals(app.getString(R.string.authRequestContent), WXManagerConstant.authRequestContent);
        assertSame(app, GlobleConstant.ApplicationContext);
        assertEquals(app.getExternalFilesDir(null).toString(), GlobleConstant.ExternalFilesDir);
        assertEquals(app.getExternalCacheDir().toString(), GlobleConstant.ExternalCacheDir);
        assertTrue(new File(GlobleConstant.ImagePath).isDirectory());
        assertTrue(new File(GlobleConstant.LogPath).isDirectory());

        // Writing one line shows that the log folder made at start is writable and that the file
        // is named AppLog.txt.
        CustomLogManager.WriteLog("log file is open");
        assertTrue(logText().contains("log file is open"));
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The recording handler is installed before onCreate runs again, so the handler onCreate
        // installs finds it as the previous one and hands the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        try {
            // A second call on purpose: Robolectric's own start installed a handler before the
            // recording one existed.
            app.onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the log");
            });
            crashing.start();
            // The uncaught handler runs on the crashing thread before that thread dies, so the log
            // and handedOn are both filled by the time join returns.
            crashing.join();

            assertEquals("crash for the log", handedOn.get().getMessage());
            String log = logText();
            assertTrue(log.contains("java.lang.IllegalStateException: crash for the log"));
            // The full stack trace is logged, not just the message; the lambda's frame lies in
            // this test class.
            assertTrue(log.contains("at com.cc.chiChaoKeJi.xiniuhui.CrashApplicationTest"));
        } finally {
            // Restored so that the crash handler does not carry over into later tests in the same
            // JVM.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void chosenLanguageIsAppliedAgainAfterAConfigurationChange() {
        // These are the preferences file and key the app reads for the chosen language. commit is
        // used rather than apply so the value is stored before onConfigurationChanged reads it.
        app.getSharedPreferences("multi_language", 0).edit().putString("language", "zh-CN").commit();
        Configuration changed = new Configuration(app.getResources().getConfiguration());
        changed.setLocale(Locale.ENGLISH);
        // The resources are switched to English first, so the final assertion passes only if
        // onConfigurationChanged switches them back.
        app.getResources().updateConfiguration(changed, null);

        app.onConfigurationChanged(changed);

        // The stored "zh-CN" must come out as Locale.SIMPLIFIED_CHINESE.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }
}
