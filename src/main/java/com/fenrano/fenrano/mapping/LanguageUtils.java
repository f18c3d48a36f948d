package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.enums.Language;

import java.util.Locale;

/**
 * Maps the locale string resource to a Language ordinal, and switches the app's resource
 * configuration to a given language code. Both setters do the same work, placing a new Locale in
 * the Resources' Configuration and applying it with updateConfiguration; only their log tags
 * differ.
 */
public class LanguageUtils {

    public static int getLanguageId(Context context){
        Log.d("getLanguageID",Language.valueOf(context.getResources().getString(R.string.locale)).name());
        // The locale resource must match a Language constant name exactly. Otherwise valueOf
        // throws IllegalArgumentException, which is not caught here.
        return Language.valueOf(context.getResources().getString(R.string.locale)).ordinal();
    }


    public static void setLanguageAndRefresh(Context context, String language) {
        try {
            Locale locale = new Locale(language);
            Resources resources =  context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            // This changes only these Resources' configuration; this call does not reload any text
            // that is already on screen.
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        } catch (Exception e) {
            Log.d("setLanguageRefresh", e.toString());
        }
    }

    public static void setLanguage(Context context, String language) {
        try {

            Locale locale = new Locale(language);
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);

        } catch (Exception e) {
            Log.d("setLanguage", e.toString());
        }
    }

}
