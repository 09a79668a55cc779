/*
 * Stand-in for the languagelib library's MultiLanguageUtil, which no registry here serves. It
 * holds only the members that the app calls: it applies the chosen language, the one saved in
 * the "multi_language" preferences under "language" as a language tag, else the system's, to the
 * app's resources' configuration.
 */
package com.finddreams.languagelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MultiLanguageUtil {
    private static MultiLanguageUtil instance;
    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new MultiLanguageUtil(context);
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    public void setConfiguration() {
        String tag = context.getSharedPreferences("multi_language", Context.MODE_PRIVATE).getString("language", null);
        Locale locale = tag != null ? Locale.forLanguageTag(tag) : Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
