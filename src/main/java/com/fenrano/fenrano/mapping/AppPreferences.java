/*
 * Reads and writes the app's saved settings through SharedPreferences, with every file name and
 * key taken from string resources. All values except the first-start flag live in the file named
 * by global_sp_setting, and the flag has its own file named by global_sp_one_start. Each getter
 * gives a fallback when its key is absent. Each saver writes with apply(), so a later read through
 * the same SharedPreferences sees the new value in memory before it reaches disk. The secure value
 * passes through TripleDesCipher on both the save and the read.
 */
package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.enums.Language;

public class AppPreferences {

    //=========================  G E T  ==========================
    public static String getSavedLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        // The location is one "lat,lon" string in the form saveLocation writes, and callers split
        // it themselves. Until a fix has been saved, the fixed fallback pair is returned.
        return sharedPreferences.getString(context.getString(R.string.global_sp_location_lat_lon_key),"50.448853,30.513346");
    }


    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        String locale = sharedPreferences.getString(context.getString(R.string.global_sp_select_language_key), "");
        // An absent key reads as the empty-string default. The code then falls back to the
        // Language constant whose ordinal is the id LanguageUtils.getLanguageId derives from the
        // locale resource, and returns that constant's name().
        if (!locale.equals("")) {
            Log.d("getLanguageShared",locale);
            return locale;
        } else {
            Log.d("getLanguage",Language.values()[LanguageUtils.getLanguageId(context)].name());
            return Language.values()[LanguageUtils.getLanguageId(context)].name();
        }
    }

    public static String getLanguageTitle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.global_sp_lang_title_key),"English");
    }

    public static boolean isFirstStart(Context context) {
        return context.getSharedPreferences(context.getString(R.string.global_sp_one_start), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.global_sp_is_one_start_key),true);
    }

    public static String getUserName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting),Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.global_sp_name_user_key), "anonymous");

    }

    public static String getSecureValue(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting),Context.MODE_PRIVATE);
        TripleDesCipher cipher = new TripleDesCipher(context);
        // Any exception from the cipher is logged and becomes null, so callers must handle null as
        // well as a decrypted string.
        try {
            String encryptedValue = sharedPreferences.getString(context.getString(R.string.global_sp_special_key),"");
            return cipher.decrypt(encryptedValue);
        } catch (Exception e){
            Log.d(AppPreferences.class.getSimpleName(), e.toString());
            return null;
        }
    }

    public static String getProjectInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        // With nothing saved, the fallback is the no-connection toast text, not an empty value.
        return sharedPreferences.getString(context.getString(R.string.sp_info_project),context.getString(R.string.toast_no_connection));
    }
    //=========================  G E T  ==========================

    public static void saveProjectInfo(Context context,String about){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.sp_info_project), about).apply();
    }

    public static void saveUserName(Context context, String name) {
        SharedPreferences sharedPreferences =context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.global_sp_name_user_key), name).apply();
    }

    public static void saveSecureValue(Context context, String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        TripleDesCipher cipher = new TripleDesCipher(context);
        // If encryption throws, the error is only logged and nothing is written, so any earlier
        // stored value stays.
        try {
            String encryptedValue = cipher.encrypt(value);
            sharedPreferences.edit().putString(context.getString(R.string.global_sp_special_key),encryptedValue).apply();
        } catch (Exception e){
            Log.d(AppPreferences.class.getSimpleName(), e.toString());

        }



    }

    public static void saveLocation(Context context, LatLng location) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        // The value is built from Java's default double-to-string, so latitude 50.45 and longitude
        // 30.51 become "50.45,30.51", the form getSavedLocation returns.
        sharedPreferences.edit().putString(context.getString(R.string.global_sp_location_lat_lon_key), location.getLatitude()+","+location.getLongitude()).apply();
    }

    public static void saveLanguage(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        // This only stores the code that getLanguage later returns unchanged; switching the active
        // locale is done by LanguageUtils.
        sharedPreferences.edit().putString(context.getString(R.string.global_sp_select_language_key), language).apply();
        Log.d("setLanguageShared",language);
    }

    public static void saveLanguageTitle(Context context, String language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_setting), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.global_sp_lang_title_key), language).apply();
    }

    public static void setFirstStart(Context context, boolean isFirstStart) {
        // Writes to the same separate file and key that isFirstStart reads, whose default stays
        // true until false is stored here.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.global_sp_one_start), Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(context.getString(R.string.global_sp_is_one_start_key), isFirstStart).apply();
    }
    //=========================  S A V E  ==========================
}
