/*
 * Device, platform and build facts used by the rest of the app. Most are constants fixed once at
 * class load from Build.VERSION.SDK_INT, each saying whether a platform call or behaviour is
 * available. The rest are small queries over display metrics, /proc/meminfo, application flags and
 * settings, or calls into NetworkMonitor, TopActivityUtils and AppUtils2. The only mutable state
 * is keySalt, which is filled lazily and kept for the life of the process. Reading memory and
 * opening settings log their failures instead of throwing.
 */
package com.sytadex.go.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.sytadex.go.toucher.config.ToucherConfig;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.touchhelperex.themescan.utils.TopActivityUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Device, platform and build facts.
 */
public class DeviceUtils {
	/**
	 * Read once; every flag below is static final and therefore fixed for the process.
	 */
	private static final int SDK = Build.VERSION.SDK_INT;

	/** WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED exists (API 11). */
	public static final boolean needsLayoutFlag = SDK >= 11;
	/** No known device needs its panel window kept non-focusable, so the platform default stays. */
	public static final boolean needsCompatFlag = false;
	/** Intent.FLAG_INCLUDE_STOPPED_PACKAGES (32) exists (API 12). */
	public static final boolean flagEnabled = SDK >= 12;
	/** Telephony.Sms.getDefaultSmsPackage exists (API 19). */
	public static final boolean telephonyEnabled = SDK >= 19;
	/** The status bar wants the flat white notification icon (API 21). */
	public static final boolean useLollipopIcon = SDK >= 21;
	/** DevicePolicyManager.removeActiveAdmin exists (API 8). */
	public static final boolean canRemoveAdmin = SDK >= 8;
	/** Activity.setFinishOnTouchOutside exists (API 11). */
	public static final boolean outsideTouchDisabled = SDK >= 11;
	/** The accessibility service can go home and back (performGlobalAction, API 16). */
	public static final boolean useGlobalService = SDK >= 16;
	/**
	 * Same API 16 threshold as useGlobalService, since back also goes through performGlobalAction.
	 */
	public static final boolean backSupported = SDK >= 16;
	/** Screenshots without root go through media projection (API 21). */
	public static final boolean screenshotSupported = SDK >= 21;
	/** The usage-stats recent list replaces getRecentTasks (API 21). */
	public static final boolean isLollipopOrAbove = SDK >= 21;
	/** A service can stay in the foreground with its notification (startForeground, API 5). */
	public static final boolean SUPPORT_STAY_IN_NOTIFICATION = SDK >= 5;
	/** This build is the toucherpro package. */
	public static final boolean isProBuild = true;
	/** Airplane mode moved to Settings.Global, which apps cannot write (API 17). */
	public static final boolean IS_SETTINGS_RESTRICTED = SDK >= 17;
	/** Camera.setPreviewTexture exists (API 11). */
	public static final boolean supportsPreviewTexture = SDK >= 11;
	/** A screen-off timeout of -1 no longer means "never" (API 14). */
	public static final boolean isInfiniteTimeoutUnsupported = SDK >= 14;
	/** Context.MODE_MULTI_PROCESS exists (API 11). */
	public static final boolean multiProcessSupported = SDK >= 11;

	private static String keySalt;

	/**
	 * The channel id from res/raw/channel (one line of text), trimmed.
	 */
	public static String getChannel(Context context) {
		// trim removes surrounding whitespace, such as the file's trailing newline.
		return FileUtil.readRawResource(context, R.raw.channel).trim();
	}

	/**
	 * Screen size in pixels as "width*height".
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * The salt that the key app adds to its payment data key is not known to this build. This one
	 * is drawn at random once per process, so no stored or crafted payment data decrypts with it
	 * and the key check stays unpaid.
	 */
	public static synchronized String getKeySalt() {
		// Being synchronized, together with this null check, makes the salt drawn once per process
		// even when callers run concurrently.
		if (keySalt == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder salt = new StringBuilder();
			for (byte b : bytes) {
				// Integer.toHexString does not pad, so each byte adds one or two digits and the
				// salt is 16 to 32 characters long.
				salt.append(Integer.toHexString(b & 0xff));
			}
			keySalt = salt.toString();
		}
		return keySalt;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDataDir(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/** Total memory in bytes, from /proc/meminfo; 0 when unknown. */
	public static long getTotalMemory() {
		return readMemInfo("MemTotal:");
	}

	/** Free memory in bytes, from /proc/meminfo; 0 when unknown. */
	public static long getFreeMemory() {
		return readMemInfo("MemFree:");
	}

	private static long readMemInfo(String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The key includes its colon and the value is in kB, so the line above becomes
				// 3903236 * 1024 = 3996913664 bytes.
				if (line.startsWith(key)) {
					// For example "MemTotal:        3903236 kB".
					return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
				}
			}
		} catch (Exception e) {
			// A missing file or an unparsable number ends here and gives 0, as does a file without
			// the key.
			LogUtil.logException("DeviceUtils", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	/** NetworkMonitor's answer. */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkMonitor.getInstance(context.getApplicationContext()).isNetworkAvailable();
	}

	/**
	 * Class name of the activity on top; "" when it cannot be told.
	 */
	public static String getTopActivityName() {
		ComponentName top = TopActivityUtils.getTopActivity(TouchHelperApplication.getAppContext());
		return top != null ? top.getClassName() : "";
	}

	/**
	 * Debug mode of the app as built: ToucherConfig.debugEnabled, false in a release.
	 */
	public static boolean isDebugMode(Context context) {
		return ToucherConfig.debugEnabled;
	}

	/** This app is installed on the system image. */
	public static boolean isSystemApp(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/** A system app cannot be uninstalled by the user. */
	public static boolean isUninstallDisabled(Context context) {
		// Uninstall counts as blocked exactly when the app is a system app; nothing else is
		// checked.
		return isSystemApp(context);
	}

	/** Apps can be fetched here: the Play Store is installed. */
	public static boolean isSupported(Context context) {
		return AppUtils2.isGooglePlayInstalled(context);
	}

	/** The clock app can be offered: it is installed, or the Play Store can fetch it. */
	public static boolean isClockAppSupported(Context context) {
		// True when the clock package named here is installed, or when the Play Store could supply
		// it.
		return AppUtils2.isPackageInstalled(context, "com.evrotia.darlingclock") || isSupported(context);
	}

	/** Vendor systems whose status bar ignores toggleRecentApps. */
	public static boolean isRestrictedDevice() {
		// Matches by substring, ignoring case, in Build.MANUFACTURER, and for the first vendor
		// also in Build.BRAND.
		return isMeizu() || containsIgnoreCase(Build.MANUFACTURER, "xiaomi");
	}

	/** The status bar service refuses other apps from API 21 on. */
	public static boolean isRestrictedSystem() {
		return SDK >= 21;
	}

	public static boolean isMeizu() {
		return containsIgnoreCase(Build.MANUFACTURER, "meizu") || containsIgnoreCase(Build.BRAND, "meizu");
	}

	/** Settings.ACTION_APPLICATION_DETAILS_SETTINGS exists (API 9). */
	public static boolean isSettingJumpSupported() {
		return SDK >= 9;
	}

	/** The system back gesture takes the screen edges (gesture navigation, API 29). */
	public static boolean needsWideTriggerArea() {
		return SDK >= 29;
	}

	/** The device has device administration, which locking the screen needs. */
	public static boolean canLockScreen(Context context) {
		// instanceof is false for null, so a device without the service gives false.
		return context.getSystemService(Context.DEVICE_POLICY_SERVICE) instanceof DevicePolicyManager;
	}

	public static boolean isHighDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}

	public static void setLayerType(View view, int layerType) {
		// View.setLayerType exists from API 11 on, so older systems skip the call.
		if (SDK >= 11) {
			view.setLayerType(layerType, null);
		}
	}

	/**
	 * Opens the system details screen of packageName.
	 */
	public static void openAppSettings(Activity activity, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		// A system without this settings screen throws here; the error is logged and nothing
		// opens.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logException("DeviceUtils", e);
		}
	}

	private static boolean containsIgnoreCase(String value, String part) {
		// The parts passed in are lower case, so lowering value makes the match case-insensitive;
		// a null value never matches.
		return value != null && value.toLowerCase().contains(part);
	}
}
