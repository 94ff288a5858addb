/*
 * Opens the system recents screen through the hidden status bar service, reached by reflection,
 * and falls back to this app's own RecentAppActivity when that fails. The service proxy and its
 * toggleRecentApps method are looked up once in the static initializer. If any lookup step throws,
 * the exception is logged and toggleRecentApps reports false for as long as either field is still
 * null.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

import java.lang.reflect.Method;

public class RecentAppsHandler {

	private static Object statusBarService = null;
	
	private static Method toggleRecentAppsMethod = null;
	
	static {
		try {
			Class[] declared = Class.forName("com.android.internal.statusbar.IStatusBarService").getDeclaredClasses();
			// Assumes the first nested class is the Stub; its asInterface turns the binder fetched
			// from ServiceManager into a service proxy.
			Class stub = declared[0];
			Method asInterface = stub.getDeclaredMethod("asInterface", IBinder.class);
			Class serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", String.class);
			Object iBinder = getService.invoke(null, "statusbar");
			statusBarService = asInterface.invoke(null, iBinder);
			
			toggleRecentAppsMethod = stub.getMethod("toggleRecentApps", new Class[0]);
		} catch (Exception e) {
			LogUtil.logException("RecentAppsHandler", e);
		}
	}
	
	public static boolean toggleRecentApps() {
		boolean ret = false;
		
		// Restricted devices or systems skip the call and report false, which sends showRecentApps
		// to the fallback.
		if (DeviceUtils.isRestrictedDevice() || DeviceUtils.isRestrictedSystem()) {
			return ret;
		}
		
		try {
			if (statusBarService != null && toggleRecentAppsMethod != null) {
				toggleRecentAppsMethod.invoke(statusBarService); 
				ret = true;
			}
		} catch (Exception e) {
			
			LogUtil.logException("RecentAppsHandler", e);
		} 
		
		return ret;
	}
	
	public static void showRecentApps(Context context) {
		if (!toggleRecentApps()) {
			// 无法调用系统的最近应用接口时，显示自己的最近应用界面
			Intent i = new Intent(context, RecentAppActivity.class);
			// NEW_TASK is needed because the given context need not be an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
