/*
 * Loads a skin font from the assets of the currently selected theme package and keeps it in a
 * static field for shared use. Until loadSkinTypeface runs, getSkinTypeface returns
 * Typeface.DEFAULT, and every failure path falls back to that default.
 */
package com.sytadex.go.touchhelperex.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class SkinTypeface {
	
	private static Typeface typeface = Typeface.DEFAULT;
	
	public static Typeface getSkinTypeface(){
		return typeface;
	}
	
	public static void loadSkinTypeface(){
		String packageName = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());
		Context context = SuspendedService.getAppContext();
		try {
			// A theme package that is not installed raises NameNotFoundException, and a package
			// without skinfont.ttf makes createFromAsset throw. Both are caught below and reset
			// the font.
			Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources themeRes = themeContext.getResources();
			if (themeRes != null) {
				typeface = Typeface.createFromAsset(themeRes.getAssets(), "skinfont.ttf");
			} else {
				typeface = Typeface.DEFAULT;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		} catch (Exception e) {
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		}
	}
	
}
