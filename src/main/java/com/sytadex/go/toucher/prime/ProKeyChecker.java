/*
 * Decides whether pro features are unlocked by checking for a companion key package and comparing
 * a device-derived string with a value that package stores, either in shared preferences or in a
 * key file on external storage. A second path reads an encrypted purchase result instead.
 * activateProKey is the entry point: it runs verifyProKey, then checkGetJarPayment, records the
 * package that passed in the static proKeyPackage, and starts that package's key service.
 * recheckPaidStatus and the receiver from registerKeyReceiver rerun activation and, on success,
 * call onKeyPaid to upload statistics and broadcast the paid state. Theme payment follows the same
 * preferences-then-purchase.txt pattern for each theme package.
 */
package com.sytadex.go.toucher.prime;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;

import com.sytadex.go.gostaticsdk.encrypt.CryptTool;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ProKeyChecker {

	private static int keyMode = 1;

	/**
	 * Holds the receiver created by registerKeyReceiver; each call to that method replaces it with
	 * a new instance.
	 */
	private static BroadcastReceiver recheckReceiver;

	/**
	 * Set only when activateProKey succeeds and never reset on a later failure, so it keeps the
	 * last package that passed; it is null until then.
	 */
	private static String proKeyPackage;

	/**
	 * Ignores context and reports the application's active flag rather than running any of the key
	 * checks below.
	 */
	public static boolean isPurchased(Context context) {
		return TouchHelperApplication.getInstance().isActive();
	}

	private static boolean hasProKeyInstalled(Context context) {
		return isPackageInstalledCheck(context, "com.sytadex.go.toucherpro.key");
	}

	private static boolean isPackageInstalledCheck(Context context,
			String packageName) {
		return isPackageInstalled(context, packageName);
	}

	/**
	 * Check if a package is installed on the device
	 * 
	 * @param packageName
	 *            - package to check
	 * @return true/false
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Null input yields false instead of throwing.
		if (context == null || packageName == null) {
			return false;
		}

		try {
			// A successful lookup means installed; any exception, not only NameNotFoundException,
			// is treated as not installed.
			context.getPackageManager().getPackageInfo(packageName, 1024);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean activateProKey(Context context) {
		boolean flag = false;
		// The main key is tried first, so if both checks would pass, the main key package is the
		// one recorded.
		if (verifyProKey(context)) {
			flag = true;
			proKeyPackage = "com.sytadex.go.toucherpro.key";
		} else if (checkGetJarPayment(context)) {
			flag = true;
			proKeyPackage = "com.sytadex.go.toucherpro.key.getjar";
		} else {
			flag = false;
		}

		if (flag) {
			startKeyService(context, proKeyPackage);
		}

		return flag;
	}

	/**
	 * If the first start throws, the second is skipped and the Throwable is swallowed.
	 */
	public static void startKeyServices(Context context) {
		try {
			startKeyService(context, "com.sytadex.go.toucherpro.key");
			startKeyService(context, "com.sytadex.go.toucherpro.key.getjar");
		} catch (Throwable e) {
		}
	}

	public static void startKeyService(Context context, String pkgKey) {
		Intent serviceIntent = new Intent(
				"com.sytadex.go.toucherpro.key.startservice");
		serviceIntent.setPackage(pkgKey);
		// Nothing is started when resolution returns null, which happens when zero or several
		// services match.
		Intent intent = resolveServiceIntent(context, serviceIntent);
		if (intent != null) {
			if (DeviceUtils.flagEnabled) {
				intent.addFlags(32);
			}
			context.startService(intent);
		}
	}

	public static Intent resolveServiceIntent(Context context,
			Intent intentToResolve) {

		PackageManager pkManager = context.getPackageManager();

		List<ResolveInfo> resolveInfo = pkManager.queryIntentServices(
				intentToResolve, 0);

		// Exactly one match is required; zero or several matches give null so that no ambiguous
		// component is ever started.
		if (resolveInfo == null || resolveInfo.size() != 1) {

			return null;

		}

		ResolveInfo serviceInfo = resolveInfo.get(0);

		String packageName = serviceInfo.serviceInfo.packageName;

		String className = serviceInfo.serviceInfo.name;

		ComponentName componentName = new ComponentName(packageName, className);

		// Copies the original intent so its action, package and extras carry over, then pins the
		// explicit component.
		Intent intent = new Intent(intentToResolve);
		intent.setComponent(componentName);

		return intent;
	}

	private static boolean verifyProKey(Context context) {
		boolean flag = false;
		// Without the key package the result stays false; ignoreResult has an empty body.
		if (!hasProKeyInstalled(context)) {
			ignoreResult(false);
		} else {

			String algorithmString;
			try {
				String keyCalculate = null;

				// The expected value is the byte digits of the NdkUtil result for the android_id;
				// if that call throws anything, the digits of the android_id alone are used
				// instead.
				keyCalculate = toByteDigits(NdkUtil.detectGLES20(
						context,
						"android.content.pm.Signature@f8cc4014",
						Settings.Secure.getString(context.getContentResolver(),
								"android_id")));

				algorithmString = keyCalculate;
			} catch (Throwable e) {
				algorithmString = toByteDigits(Settings.Secure.getString(
						context.getContentResolver(), "android_id"));
			}

			// The literal "null" marks that no key was recorded; it remains when the preference is
			// absent or the package context cannot be created.
			String keyRecorded = "null";
			try {
				Context pkContext = context.createPackageContext(
						"com.sytadex.go.toucherpro.key",
						Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sharedPref = pkContext
						.getSharedPreferences(
								"toucher_pro_key",
								Context.MODE_WORLD_READABLE
										| Context.MODE_MULTI_PROCESS);
				// fetch keyRecorded here

				keyRecorded = sharedPref.getString("key_string", keyRecorded);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// A mismatch sends the recheck broadcast (flag 1) before the file fallback is tried,
			// so it goes out even when the file later matches.
			if (!keyRecorded.equals(algorithmString)) {
				sendRecheckBroadcast(context);
			}

			// fall back to the key file on external storage
			if (keyRecorded.equals("null")) {
				// readFileText returns an empty string when the file can't be read, and trimming
				// removes a trailing newline before the comparison.
				keyRecorded = readFileText(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						.concat("/ToucherproKey").concat("/key.key")).trim();
			}

			if (keyRecorded.equals(algorithmString)) {
				flag = true;
			}

		}

		return flag;
	}

	/**
	 * Concatenates the decimal value of each byte, for example "ab" gives bytes 97 and 98, so the
	 * result is "9798"; bytes above 127 appear as negative numbers with a minus sign.
	 */
	private static String toByteDigits(String s) {
		StringBuilder keyModified = new StringBuilder();
		// Uses the platform default charset, so the digits depend on that encoding for non-ASCII
		// input.
		byte[] keyBytes = s.getBytes();
		for (byte b : keyBytes) {
			keyModified.append(b);
		}
		return keyModified.toString();
	}

	private static boolean checkGetJarPayment(Context mContext) {
		boolean paid = false;
		// Requires the getjar package to be installed, but reads the PaymentDataName preference
		// through the main key package's context.
		boolean isPackageInstalled = isPackageInstalled(mContext,
				"com.sytadex.go.toucherpro.key.getjar");
		if (isPackageInstalled) {
			String paymentResult = "false";
			try {
				Context pkContext = mContext.createPackageContext(
						"com.sytadex.go.toucherpro.key",
						Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sharedPreferences = pkContext
						.getSharedPreferences(
								"toucher_pro_key",
								Context.MODE_WORLD_READABLE
										| Context.MODE_MULTI_PROCESS);
				String paymentData = sharedPreferences.getString(
						"PaymentDataName", paymentResult);

				if (!paymentResult.equals(paymentResult)) {
					paymentResult = CryptTool
							.decrypt(paymentData,
									"com.sytadex.go.toucherpro.key.getjar"
											+ DeviceUtils.getKeySalt());
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The result is decided by checkPurchaseFile whenever paymentResult is still the
			// string "false".
			if (paymentResult.equals("false")) {
				paid = checkPurchaseFile();
			}
		}
		return paid;
	}

	/**
	 * Only the first line of ToucherproKeyGetJar/purchase.txt is read; it is decrypted with the
	 * getjar package name plus the key salt and counts when it trims to "true" in any letter case.
	 * I/O errors leave the result false.
	 */
	private static boolean checkPurchaseFile() {
		boolean purchased = false;
		File sdcard = Environment.getExternalStorageDirectory();
		File dir = new File(sdcard.getAbsolutePath()
				+ "/ToucherproKeyGetJar");
		if (dir.exists() && dir.isDirectory()) {
			File purchaseFile = new File(dir.getAbsolutePath()
					+ "/purchase.txt");
			if (purchaseFile.exists()) {
				BufferedReader reader = null;

				try {
					reader = new BufferedReader(new FileReader(purchaseFile));
					String lineTxt = reader.readLine();
					String purchaseResult = CryptTool
							.decrypt(
									lineTxt,
									"com.sytadex.go.toucherpro.key.getjar"
											+ DeviceUtils.getKeySalt());

					if (purchaseResult != null
							&& purchaseResult.trim().toLowerCase()
									.equals("true")) {
						purchased = true;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					// Runs in finally, so the reader is closed even when decryption throws.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return purchased;
	}

	/**
	 * 判断主题是否已支付
	 */
	private static boolean isThemePaid(Context context, String packageName) {
		boolean paid = false;
		boolean isPackageInstalled = isPackageInstalled(context, packageName);
		if (isPackageInstalled) {
			try {
				Context pkContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sharedPreferences = pkContext
						.getSharedPreferences(
								"Toucher_Theme_Halloween_Payment",
								Context.MODE_WORLD_READABLE
										| Context.MODE_MULTI_PROCESS);
				String paymentData = sharedPreferences.getString(
						"PaymentDataName", "false");
				// The decryption key is the theme's own package name plus the salt, so each
				// theme's stored data only decrypts with its own package name.
				String paymentResult = CryptTool.decrypt(paymentData,
						packageName + DeviceUtils.getKeySalt());
				if (paymentResult != null) {
					paid = paymentResult.equals("true") ? true : false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Falls back to the theme's purchase file whenever the preference did not decrypt to
			// exactly "true".
			if (!paid) {
				paid = checkThemePurchaseFile(packageName);
			}
		}
		return paid;
	}

	/**
	 * Maps a theme package to its directory. For example, "x.theme.ocean.blue" takes the text
	 * after "theme." ("ocean.blue"), replaces dots with underscores and returns
	 * "/Toucher_Theme_ocean_blue". Without "theme." after the first character, the result is
	 * "/Toucher_Theme_".
	 */
	private static String getThemeDirName(String packageName) {
		String dirName = "";
		// A null or empty package name gives an empty string, which resolves to the external
		// storage root itself.
		if (packageName == null || packageName.equals("")) {
			return dirName;
		}
		if (packageName.equals("com.sytadex.go.touchhelperex.theme.halloween")) {
			dirName = "/Toucher_Theme_Halloween";
		} else {
			int index = packageName.indexOf("theme.");
			if (index > 0) {
				dirName = packageName.substring(index + 6);
			}
			dirName = dirName.replace(".", "_");
			dirName = "/Toucher_Theme_" + dirName;
		}
		return dirName;
	}

	/**
	 * Mirrors checkPurchaseFile, but uses the directory from getThemeDirName and keys the
	 * decryption with the theme package name.
	 */
	private static boolean checkThemePurchaseFile(String packageName) {
		boolean purchased = false;
		File sdcard = Environment.getExternalStorageDirectory();
		File dir = new File(sdcard.getAbsolutePath()
				+ getThemeDirName(packageName));
		if (dir.exists() && dir.isDirectory()) {
			File purchaseFile = new File(dir.getAbsolutePath()
					+ "/purchase.txt");
			if (purchaseFile.exists()) {
				BufferedReader reader = null;

				try {
					reader = new BufferedReader(new FileReader(purchaseFile));
					String lineTxt = reader.readLine();
					String purchaseResult = CryptTool.decrypt(lineTxt,
							packageName + DeviceUtils.getKeySalt());
					if (purchaseResult.trim().toLowerCase().equals("true")) {
						purchased = true;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return purchased;
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so only single-byte content comes
	 * back unchanged; a missing or unreadable file yields whatever was read so far, usually an
	 * empty string.
	 */
	public static String readFileText(String fileName) {
		StringBuffer strbuffer = new StringBuffer();
		File file = new File(fileName);
		FileInputStream fis;
		int ch;
		try {
			fis = new FileInputStream(file);
			while ((ch = fis.read()) != -1) {
				strbuffer.append((char) ch);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strbuffer.toString();
	}

	/**
	 * The flagsfromGL extra tells receivers why the broadcast was sent: 1 for a key mismatch, 2
	 * for paid, 3 for failed activation in recheckPaidStatus.
	 */
	private static void sendRecheckBroadcast(Context context) {
		Intent recheckIntent = new Intent("com.sytadex.go.toucherpro.key.recheck");
		recheckIntent.putExtra("flagsfromGL", 1);
		context.sendBroadcast(recheckIntent, null);
	}

	private static void sendPaidBroadcast(Context context) {
		Intent recheckIntent = new Intent("com.sytadex.go.toucherpro.key.recheck");
		recheckIntent.putExtra("flagsfromGL", 2);
		if (DeviceUtils.flagEnabled) {
			recheckIntent.setFlags(32);
		}
		context.sendBroadcast(recheckIntent, null);
	}

	/**
	 * 已安装key时重新判断付费状态。
	 */
	public static void recheckPaidStatus(Context context) {
		// Runs only when either key package is present; with neither installed, no broadcast is
		// sent at all.
		if (isPackageInstalledCheck(context, "com.sytadex.go.toucherpro.key")
				|| isPackageInstalled(context,
						"com.sytadex.go.toucherpro.key.getjar")) {
			// activateProKey also restarts the matching key service on success.
			boolean isActive = activateProKey(context);
			if (isActive) {
				TouchHelperApplication.getInstance().activateStats(true);
				onKeyPaid(context);
			} else {
				Intent recheckIntent = new Intent(
						"com.sytadex.go.toucherpro.key.recheck");
				if (DeviceUtils.flagEnabled) {
					recheckIntent.setFlags(32);
				}
				recheckIntent.putExtra("flagsfromGL", 3);
				context.sendBroadcast(recheckIntent, null);
			}
		}
	}

	public static void registerKeyReceiver() {
		final TouchHelperApplication mApp = TouchHelperApplication
				.getInstance();
		recheckReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					// Only a check_status of 101 triggers activation, and onKeyPaid runs only when
					// activateStats returns true for that result.
					int checkStatus = intent.getIntExtra("check_status", 0);
					if (checkStatus == 101) {
						// Activation uses the application instance captured outside the receiver,
						// not the receiver's context.
						boolean active = activateProKey(mApp);
						if (mApp.activateStats(active)) {
							onKeyPaid(context);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytadex.go.toucherpro.key.ACTION_KEY_NOTIFLY_TOUCHER_PRO");
		// Calling this method again registers another receiver; the field keeps only the newest
		// one.
		filter.setPriority(Integer.MAX_VALUE);
		mApp.registerReceiver(recheckReceiver, filter);
	}

	/**
	 * 支付成功以后，执行.
	 */
	private static void onKeyPaid(Context context) {
		// 发送统计
		String entranceId = StatisticsUtils.getProStatistic(context,
				"key_for_prime_entrance", "101");
		ToucherStatisticsManager.getInstance(context).uploadPrimeStatistics(
				"j000", 1, entranceId);

		// 发送广播
		context.sendBroadcast(new Intent(
				"com.sytadex.go.touchhelperex.theme.ref_key_paid.action"));

		sendPaidBroadcast(context);
	}

	/**
	 * 使用应用Context调用onKeyPaid
	 */
	public static void markPaidWithAppContext() {
		Context app = TouchHelperApplication.getAppContext();
		onKeyPaid(app);
	}

	public static boolean checkPaidStub(Context context, boolean syncMode) {
		// Always returns false, so refreshPaidState never reaches its branch.
		return false;
	}

	/**
	 * 保存入口ID
	 */
	public static void saveEntranceId(String entranceId) {
		Context app = TouchHelperApplication.getAppContext();
		StatisticsUtils.saveProStatistic(app, "key_for_prime_entrance",
				entranceId);
	}

	public static void refreshPaidState(Context context) {
		if (checkPaidStub(context, true)) {
			ignoreResult(true);
		}
	}

	public static void openPayActivity(Context context, int index,
			String entranceId) {
		Intent payIntent = new Intent(context, PayActivity.class);
		// The new-task flag lets this start from a non-activity context.
		payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		payIntent.putExtra("current_index", index);
		payIntent.putExtra("entrance_id", entranceId);
		context.startActivity(payIntent);
	}

	private static void ignoreResult(boolean result) {
	}

	/**
	 * 判断主题是否已支付，未支付且主题已安装时启动该主题.
	 */
	public static boolean checkThemePaidAndLaunch(Context context,
			String packageName) {
		boolean paid = false;
		// Installation is checked separately here because an unpaid but installed theme is
		// launched with a marker extra, while an uninstalled one is not launched.
		boolean isPackageInstalled = isPackageInstalled(context, packageName);

		if (isThemePaid(context, packageName)) {
			paid = true;
		} else {
			if (isPackageInstalled) {
				Intent themeIntent = new Intent();
				PackageManager pm = context.getPackageManager();
				Intent themePreviewIntent = pm
						.getLaunchIntentForPackage(packageName);
				themePreviewIntent.putExtra("key_theme_check_paid",
						"com.sytadex.go.toucherpro");
				context.startActivity(themePreviewIntent);
			}
		}
		return paid;
	}

	public static String getProKeyPackage() {
		return proKeyPackage;
	}

	public static boolean isProKeyUnlocked(Context context) {
		// Depends on a prior successful activateProKey; before that, proKeyPackage is null and
		// this returns false.
		return isPackageVersionOk(context, proKeyPackage);
	}

	public static boolean isPackageVersionOk(Context context, String packageName) {
		// Needs the package to be installed with a version code of at least 7; the checks are
		// ordered so null input short-circuits before any lookup.
		return packageName != null
				&& context != null
				&& isPackageInstalled(context, packageName)
				&& AppLauncherUtils.getVersionCode(context, packageName) >= 7;
	}
}
