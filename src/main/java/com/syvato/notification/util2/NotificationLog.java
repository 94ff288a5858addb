package com.syvato.notification.util2;

import android.util.Log;

/**
 * Notification SDK日志打印类
 */
public class NotificationLog {

	/** 日志开关 */
	private static boolean enabled = false;

	/** @return 是否启用日志 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            是否启用日志
	 */
	public static void setEnabled(boolean enabled) {
		NotificationLog.enabled = enabled;
	}

	/**
	 * 打印DEBUG日志
	 * 
	 * @param cls
	 *            包含日志打印方法的类名
	 * @param msg
	 *            日志文字
	 */
	public static void debug(Class cls, String msg) {
		// Logs are dropped unless setEnabled(true) was called; enabled starts false.
		if (enabled) {
			// A null class falls back to the "NotificationSDK" tag.
			Log.d(cls != null ? cls.getSimpleName() : "NotificationSDK", wrapMessage(msg));
		}
	}

	/**
	 * 打印ERROR日志
	 * 
	 * @param cls
	 *            包含日志打印方法的类名
	 * @param msg
	 *            日志文字
	 */
	public static void error(Class cls, String msg) {
		if (enabled) {
			Log.e(cls != null ? cls.getSimpleName() : "NotificationSDK", wrapMessage(msg));
		}
	}

	/**
	 * 封装日志内容
	 * 
	 * @param msg
	 *            日志内容
	 * @return 处理后的日志内容
	 */
	private static String wrapMessage(String msg) {
		return "------ " + msg + " ------";
	}

}
