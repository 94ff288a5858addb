/*
 * Saves the chosen theme package name to a world-readable preferences file. Multi-process mode is
 * added when the device supports it, and commit() writes synchronously.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.utils.DeviceUtils;

public class ThemePrefs
{
	private SharedPreferences prefs;

	public ThemePrefs(Context context)
	{
		if (DeviceUtils.multiProcessSupported)
		{
			prefs = context.getSharedPreferences("opend_theme_file",
					Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
		}
		else
		{
			prefs = context.getSharedPreferences("opend_theme_file",
					Context.MODE_WORLD_READABLE);
		}
	}

	public void saveCurrentTheme(String packageName)
	{
		prefs.edit().putString("current_theme_key", packageName).commit();
	}
}
