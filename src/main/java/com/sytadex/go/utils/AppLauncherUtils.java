/*
 * Static helpers that check installed packages and device-admin state, and that send the user to
 * an app, its store page or a link. openMarket first normalizes its argument, turning a bare
 * package name into a market details link. It then hands market links to openMarketOrWeb, which
 * tries the market uri through startView and falls back to the web page that toPlayStoreUrl
 * derives. launchAppOrMarket tries the package's launch intent first and only on failure takes the
 * same market path. Package facts are delegated to the AppUtils2 classes, admin checks all go
 * through isAdminActive, and nothing here keeps state.
 */
package com.sytadex.go.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.touchhelperex.switcher.handler.LockScreenReceiver;

/**
 * Installed packages, market and store links, and device-admin state.
 * The package facts are those of toucher.app.AppUtils2 and themescan.utils.AppUtils2.
 */
public class AppLauncherUtils {

	public static boolean isPackageInstalled(Context context, String packageName) {
		return com.sytadex.go.touchhelperex.themescan.utils.AppUtils2.isPackageInstalled(context, packageName);
	}

	public static int getVersionCode(Context context, String packageName) {
		return AppUtils2.getVersionCode(context, packageName);
	}

	public static String getVersionName(Context context, String packageName) {
		return AppUtils2.getVersionName(context, packageName);
	}

	/**
	 * Turns "market://details?id=..." into the same page on the Play Store web site; other text
	 * is returned as it is.
	 */
	public static String toPlayStoreUrl(String marketUrl) {
		if (marketUrl != null && marketUrl.startsWith("market://")) {
			return "https://play.google.com/store/apps/" + marketUrl.substring("market://".length());
		}
		return marketUrl;
	}

	/**
	 * Opens a market link, or the web page when no market app takes it. Also takes a plain
	 * package name (its market page) and any other link (opened as it is).
	 */
	public static boolean openMarket(Context context, String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		if (!url.contains(":")) {
			url = "market://details?id=" + url;
		}
		if (url.startsWith("market://")) {
			return openMarketOrWeb(context, Uri.parse(url), Uri.parse(toPlayStoreUrl(url)));
		}
		return AppUtils2.openUrl(context, url);
	}

	/**
	 * Tries the market uri first, then the web uri; false when neither opens.
	 */
	public static boolean openMarketOrWeb(Context context, Uri marketUri, Uri webUri) {
		// The || short-circuits, so the web uri is started only when the market activity could not
		// be started; a null uri simply counts as a failure.
		return startView(context, marketUri) || startView(context, webUri);
	}

	/**
	 * Starts the app when it is installed, else opens marketUrl (its market page when null).
	 */
	public static boolean launchAppOrMarket(Context context, String packageName, String marketUrl) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			// The new-task flag lets this start from a non-activity context such as the
			// application.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(launch);
				return true;
			} catch (Exception e) {
				LogUtil.logException("AppLauncherUtils", e);
			}
		}
		// Reached when the package has no launch intent or starting it threw; a null marketUrl
		// falls back to packageName, which openMarket turns into its market details link.
		return openMarket(context, marketUrl != null ? marketUrl : packageName);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether this app's lock-screen device admin (LockScreenReceiver) is active.
	 */
	public static boolean isLockScreenAdminActive(Context context) {
		return isAdminActive(context, new ComponentName(context, LockScreenReceiver.class));
	}

	public static boolean isDeviceAdminActive(Context context, String packageName, String className) {
		return isAdminActive(context, new ComponentName(packageName, className));
	}

	private static boolean isAdminActive(Context context, ComponentName admin) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// getSystemService can give null where the service is absent, and that counts as not
		// active.
		return dpm != null && dpm.isAdminActive(admin);
	}

	private static boolean startView(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Without the new-task flag, starting from a non-activity context throws; the catch below
		// turns that, or a missing handler, into false so openMarketOrWeb can try the next uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			LogUtil.logException("AppLauncherUtils", e);
			return false;
		}
	}
}
