/*
 * Wraps one SharedPreferences file, plus a single editor created when the file is opened, so
 * several put calls are staged and then written together by commit2. The context constructor and
 * openPrefs open a file. The no-argument constructor and getInstance give an instance with nothing
 * open, on which getters return their defaults and put and commit2 do nothing until openPrefs is
 * called.
 */
package com.sytadex.go.touchhelperex.mc.message.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 对Preferences的操作封装，提供易读的方法来调用
 * 
 */
public final class PrefsHelper {

	private static PrefsHelper sInstance;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	/**
	 * The shared instance starts with no file open, so openPrefs must be called on it before reads
	 * or writes have any effect.
	 */
	public static PrefsHelper getInstance() {
		if (sInstance == null) {
			sInstance = new PrefsHelper();
		}
		return sInstance;
	}
	
	public PrefsHelper() {
		// empty.
	}

	/**
	 * A null context leaves both prefs and editor null, so the instance behaves as unopened.
	 */
	public PrefsHelper(Context context, String name, int mode) {
		// open preferences.
		if (context != null) {
			prefs = context.getSharedPreferences(name, mode);
			editor = prefs.edit();
		}
	}

	
	
	public void openPrefs(Context context, int mode, String name) {
		// A null name falls back to the file "desk".
		if (name == null) {
			name = "desk";
		}
		prefs = context.getSharedPreferences(name, mode);
		editor = prefs.edit();
	}

	public void clearAll() {
        // Clears every key and commits immediately, without waiting for commit2.
        if ( editor != null ) {
    		editor.clear().commit();
        } else if ( prefs != null ) {
        	editor = prefs.edit();
        	editor.clear().commit();
        }
	}

	public SharedPreferences.Editor getEditor() {
		if (editor != null ) {
			return editor;
		} else if ( prefs != null ) {
			prefs.edit();
		}
		return null;
	}

	/**
	 * Uses a fresh editor and commits at once, independently of values staged in the shared
	 * editor.
	 */
	public void remove2(String key) {
		prefs.edit().remove(key).commit();
	}

	public Map getAll() {
		return prefs.getAll();
	}

	public float getFloat(String key, float defValue) {
		float retValue = defValue;
		if (prefs != null) {
			return prefs.getFloat(key, defValue);
		}
		return retValue;
	}

	public int getInt(String key, int defValue) {
		int retValue = defValue;
		if (prefs != null) {
			retValue = prefs.getInt(key, defValue);
		}
		return retValue;
	}

	public long getLong(String key, long defValue) {
		long retValue = defValue;
		if (prefs != null) {
			return prefs.getLong(key, defValue);
		}
		return retValue;
	}
	
	public String getString(String key, String defValue) {
		String retValue = defValue;
		if (prefs != null) {
			return prefs.getString(key, defValue);
		}
		return retValue;
	}

	public void putInt(String key, int value) {
		if (editor != null) {
			editor.putInt(key, value);
		}
	}

	public void putFloat(String key, float value) {
		if (editor != null) {
			editor.putFloat(key, value);
		}
	}
	
	public void putLong(String key, long value) {
		if (editor != null) {
			editor.putLong(key, value);
		}
	}
	
	public void putString(String key, String value) {
		if (editor != null) {
			editor.putString(key, value);
		}
	}
	
	/**
	 * Returns false when nothing is open, otherwise the result of Editor.commit. The same editor
	 * stays in use, so later puts can be committed again.
	 */
	public boolean commit2() {
		boolean retValue = false;
		if (editor != null) {
			retValue = editor.commit();
		}
		return retValue;
	}
	
}
