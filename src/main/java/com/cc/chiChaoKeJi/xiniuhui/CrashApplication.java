/*
 * Prepares process-wide state when the app starts: it sets up CrashHandler and the saved language,
 * then creates image and log folders under the external files directory. Next it copies server
 * URLs, update settings, WXManagerConstant share texts and OrgId from string resources into static
 * fields of GlobleConstant, UpdateConstant and WXManagerConstant. The library initializers run
 * last, once those fields and the static application context hold their values. The language is
 * set again on every configuration change.
 */
package com.cc.chiChaoKeJi.xiniuhui;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.cc.chiChaoKeJi.chichaolibrary.CommonMethodHelper;
import com.cc.chiChaoKeJi.chichaolibrary.CustomLogManager;
import com.cc.chiChaoKeJi.chichaolibrary.GlobleConstant;
import com.cc.chiChaoKeJi.chichaolibrary.HttpHelper;
import com.cc.chiChaoKeJi.chichaolibrary.WXManager.WXManagerConstant;
import com.cc.chiChaoKeJi.main.autoUpdate.UpdateConstant;
import com.finddreams.languagelib.MultiLanguageUtil;

import java.io.File;

public class CrashApplication extends Application {

    /**
     * Set once in onCreate; getInstance returns null until the Application has been created.
     */
    private static CrashApplication instance = null;

    public static CrashApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        MultiLanguageUtil.init(this);
        MultiLanguageUtil.getInstance().setConfiguration();

        //得到外部存储文件目录
        GlobleConstant.ExternalFilesDir = getExternalFilesDir(null).toString();
        //得到外部缓存文件目录
        GlobleConstant.ExternalCacheDir = getExternalCacheDir().toString();

        //得到图片存储目录
        GlobleConstant.ImagePath =  GlobleConstant.ExternalFilesDir + File.separator + "image";
        // mkdir makes only the last folder, which works because its parent is the directory that
        // getExternalFilesDir returned; an existing folder is left as it is.
        File file = new File(GlobleConstant.ImagePath);
        if (!file.exists()) {
            file.mkdir();
        }
        //得到日志存储目录
        GlobleConstant.LogPath = GlobleConstant.ExternalFilesDir + File.separator + "Logs";
        file = new File(GlobleConstant.LogPath);
        if (!file.exists()) {
            file.mkdir();
        }



        GlobleConstant.APPID = getPackageName();        //得到包名
        GlobleConstant.BannerInfoUrl = getResources().getString(R.string.BannerInfoUrl);
        GlobleConstant.home_url = getResources().getString(R.string.serverurl);
        GlobleConstant.giftserver_url = getResources().getString(R.string.giftserverurl);
        GlobleConstant.imgserver_url = getResources().getString(R.string.imgserverurl);

        GlobleConstant.BroadACTION = getResources().getString(R.string.BroadACTION);

        //TTGOupdata 版本号升级，每打一次apk需要进行版本号的修改
        UpdateConstant.UpdateCode = getResources().getString(R.string.UpdateCode);
        // These resource values replace the defaults declared in UpdateConstant, so those defaults
        // hold only until this point.
        UpdateConstant.UpdateFilename = getResources().getString(R.string.UpdateFilename);

        WXManagerConstant.APP_Id = getResources().getString(R.string.WX_APP_Id);
        WXManagerConstant.shareTitle = getResources().getString(R.string.shareTitle);
        WXManagerConstant.shareContent = getResources().getString(R.string.shareContent);
        WXManagerConstant.authRequestContent = getResources().getString(R.string.authRequestContent);

        GlobleConstant.OrgId = getResources().getString(R.string.OrgId);

        GlobleConstant.ApplicationContext = getApplicationContext();

        // The library initializers run last, once every static field and the context above have
        // been set.
        CommonMethodHelper.InitData();
        CustomLogManager.InitLogFile();
        HttpHelper.InitConfig();



    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("AppLog","onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The language is applied again after the superclass has handled the new configuration.
        MultiLanguageUtil.getInstance().setConfiguration();
    }
}
