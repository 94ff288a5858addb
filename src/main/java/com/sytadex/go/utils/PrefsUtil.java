/*
 * Static access to the "config_file" preferences through the application context, opened in
 * multi-process mode. Writers commit synchronously, and readers return the caller's default when
 * the key is absent or no prefs object is available.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

public class PrefsUtil {

    public static SharedPreferences getConfigPrefs() {
        SharedPreferences prefs = null;
        // If opening with MODE_MULTI_PROCESS throws, the file is opened again in private mode
        // only, and an exception from that second call is not caught.
        try {
            prefs = TouchHelperApplication.getAppContext().getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        } catch (Exception e) {
            prefs = TouchHelperApplication.getAppContext().getSharedPreferences("config_file", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putBoolean2(String name, boolean value) {
        SharedPreferences prefs = PrefsUtil.getConfigPrefs();
        // When prefs is null the write is silently skipped.
        if (prefs != null) {
            prefs.edit().putBoolean(name, value).commit();
        }
    }

    public static void putLong2(String name, long value) {
        SharedPreferences prefs = PrefsUtil.getConfigPrefs();
        if (prefs != null) {
            prefs.edit().putLong(name, value).commit();
        }
    }

    public static boolean getBoolean(String name, boolean defValue) {
        SharedPreferences prefs = PrefsUtil.getConfigPrefs();
        boolean ret = defValue;
        if (prefs != null) {
            ret = prefs.getBoolean(name, defValue);
        }
        return ret;
    }

    public static long getLong(String name, long defValue) {
        SharedPreferences prefs = PrefsUtil.getConfigPrefs();
        long ret = defValue;
        if (prefs != null) {
            ret = prefs.getLong(name, defValue);
        }
        return ret;
    }

}
