/*
 * Answers whether the app's floating windows may be shown, which depends on the API level. Below
 * 19 both checks pass, from 19 to 22 the app-ops mode is read through reflection, and from 23 on
 * Settings.canDrawOverlays decides. A null context falls back to the stored application, so init
 * must run before a check is made without a context. requestPermission only opens the settings
 * screen, and the grant has to be checked again when the activity result arrives.
 */
package com.sytadex.go.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Whether the app may show its floating windows, as the system answers it.
 * - Base permission: the app-ops switch for system alert windows that some vendor systems turn
 *   off (API 19 to 22); from API 23 on, the overlay permission covers it.
 * - Overlay permission: Settings.canDrawOverlays from API 23 on; granted at install before.
 */
public class OverlayPermission {
	/** The app-ops code of SYSTEM_ALERT_WINDOW, used through the hidden checkOp before API 23. */
	private static final int OP_SYSTEM_ALERT_WINDOW = 24;

	private static Context appContext;

	/**
	 * Keeps the application, so later checks work from any context.
	 */
	public static void init(Application application) {
		appContext = application;
	}

	/**
	 * Both the base and the overlay permission: the windows can be added.
	 */
	public static boolean hasPermission(Context context) {
		// On each API level at most one half can fail; the other passes because it does not apply
		// there.
		return hasBasePermission(context) && hasOverlayPermission(context);
	}

	public static boolean hasBasePermission(Context context) {
		if (Build.VERSION.SDK_INT < 19 || Build.VERSION.SDK_INT >= 23) {
			return true;
		}
		Context ctx = context != null ? context : appContext;
		try {
			AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
			// checkOp is not public API before 23, hence the reflection; the signature looked up
			// is (op, uid, package).
			Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
			int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW,
					android.os.Process.myUid(), ctx.getPackageName());
			// Any mode other than MODE_ALLOWED, such as ignored or errored, counts as denied.
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			// A system without the hidden call has no such switch.
			return true;
		}
	}

	public static boolean hasOverlayPermission(Context context) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return Settings.canDrawOverlays(context != null ? context : appContext);
	}

	/**
	 * Opens the system screen that grants the overlay permission to packageName (this app when
	 * null); the result comes back to the activity under requestCode.
	 */
	public static void requestPermission(Activity activity, String packageName, int requestCode) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		String pkg = packageName != null ? packageName : activity.getPackageName();
		// The package: uri opens the screen for that one package instead of the list of all apps.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg));
		activity.startActivityForResult(intent, requestCode);
	}
}
