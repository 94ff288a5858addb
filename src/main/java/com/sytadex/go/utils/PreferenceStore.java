/*
 * Wraps a named private SharedPreferences file obtained from the application instance. A static
 * map from name to SoftReference lets repeated open calls reuse one instance until the garbage
 * collector clears it. Each put method commits synchronously, one key per editor.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {
    private static Map cache = new HashMap();
    private SharedPreferences prefs;

    private PreferenceStore(SharedPreferences aPrefs) {
        prefs = aPrefs;
    }
    

    public static PreferenceStore open(String name) {
        SharedPreferences prefs = null;
        // A cached entry can hold a cleared reference, so prefs may still be null here, and the
        // next block then reloads and re-caches it.
        if (cache.containsKey(name)) {
            SoftReference ref = (SoftReference) cache.get(name);
            prefs = (SharedPreferences) ref.get();
        }
        if (prefs == null) {
            prefs = TouchHelperApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
            cache.put(name, new SoftReference(prefs));
        }
        return new PreferenceStore(prefs);
    }

    public static SharedPreferences getMultiProcessPrefs(String name) {
        // Bypasses the cache and adds MODE_MULTI_PROCESS, so the file is reloaded when another
        // process has changed it.
        return TouchHelperApplication.getInstance().getSharedPreferences(name, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }
    
    public SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    public void putInt2(String name, int value) {
        getEditor().putInt(name, value).commit();
    }

    public void putLong3(String name, long value) {
        getEditor().putLong(name, value).commit();
    }

    public void putString2(String name, String value) {
        getEditor().putString(name, value).commit();
    }

    public String getString(String name) {
        // Returns null when the key is absent, since no default is passed.
        return prefs.getString(name, null);
    }

    public int getInt(String name, int defValue) {
        return prefs.getInt(name, defValue);
    }

    public long getLong(String name, long defValue) {
        return prefs.getLong(name, defValue);
    }
}
