/*
 * Static helpers that start system activities (dialer, SMS inbox, a clock app, a switcher
 * component), format the current date and time from the system settings, read and append files,
 * and turn shortcut intents into ShortcutItem objects and intent URI strings. Every activity is
 * started with FLAG_ACTIVITY_NEW_TASK, and every startActivity call here sits in a try block, so
 * failures are logged or printed rather than thrown. launchSmsApp depends on isDefaultSmsApp,
 * which itself tries to launch the default SMS package; the inbox intent is sent only when that
 * attempt returns false. launchAvailableApp falls back to launchViaLauncherActivity when direct
 * component launches fail.
 */
package com.sytadex.go.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.sytadex.go.touchhelperex.switcher.AppComponent;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AndroidUtils {
	/**
	 * 跳转到Phone界面
	 * 
	 * @param context
	 *            Context
	 * @param phoneNum
	 *            拨号号码
	 */
	public static void dialNumber(Context context, String phoneNum) {
		// A null context does nothing, and any launch failure is only printed.
		if (context != null) {
			try {
				Uri uri = null;
				// A null number or the string "-1" opens the dialer with no number. For example,
				// "-1" gives "tel:" while "12345" gives "tel:12345".
				if (phoneNum == null || phoneNum.equals(String.valueOf(-1))) {
					uri = Uri.parse("tel:");
				} else {
					uri = Uri.parse("tel:" + phoneNum);
				}
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				// NEW_TASK is required because the context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据需要打开默认短信应用或进入短信箱
	 * 
	 * @param context
	 *            Context
	 */
	public static void launchSmsApp(Context context) {
		// isDefaultSmsApp already launches the default SMS app when it succeeds, so the inbox
		// intent is the fallback for a false result.
		if (!AndroidUtils.isDefaultSmsApp(context)) {
			AndroidUtils.openSmsList(context);
		}
	}

	/**
	 * 跳转到默认短信应用短信箱
	 * 
	 * @param context
	 *            Context
	 */
	public static void openSmsList(Context context) {
		if (context != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// The legacy SMS/MMS directory MIME type makes the system pick an SMS app's
				// conversation list.
				intent.setType("vnd.android-dir/mms-sms");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				LogUtil.logException("AndroidUtils", e);
			}
		}
	}

	/**
	 * 获取默认短信应用包名，并交由AppLauncherUtils启动
	 * 
	 * @param context
	 *            Context
	 * @return 处理成功返回true，否则返回false。
	 */
	public static boolean isDefaultSmsApp(Context context) {
		// The result is true only when a default SMS package was found and AppLauncherUtils
		// reported launching it. It is false when telephony is disabled, when the reflective
		// lookup fails or when no package is set.
		boolean result = false;
		String packageName = null;
		if (DeviceUtils.telephonyEnabled) {
			try {
				// Telephony.Sms.getDefaultSmsPackage is reached by reflection; if the class or
				// method is absent, the catch block returns false.
				Class<?> SmsClass = Class
						.forName("android.provider.Telephony$Sms");
				Method methodFromName = SmsClass.getMethod(
						"getDefaultSmsPackage", Context.class);
				// The method is static, so invoke ignores the receiver argument.
				packageName = (String) methodFromName.invoke(
						SmsClass.getClass(), context);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			if (packageName != null) {
				result = AppLauncherUtils.launchAppOrMarket(context,
						packageName, null);
			}
		}
		return result;
	}

	/**
	 * 获取系统中设置的日期格式，并且根据需要按正确格式显示系统时间
	 * 
	 * @param context
	 *            Context
	 * @param isSimple
	 *            是否显示星期
	 * @param simpleFormat
	 *            未使用
	 * @return 返回按设置的正确格式得到的格式化后的时间
	 */
	public static String getFormattedDate(Context context, boolean isSimple,
			String simpleFormat) {
		// isSimple true forces the weekday field into the pattern and false strips it;
		// simpleFormat is never read.
		if (context == null) {
			return "";
		}
		long gotime = System.currentTimeMillis();
		final String defaultFormat = "E , yyyy-MM-dd";
		String dateFormat = Settings.System.getString(
				context.getContentResolver(), Settings.System.DATE_FORMAT);
		// An unset or empty system date format falls back to "E , yyyy-MM-dd".
		if (dateFormat == null || "".equals(dateFormat)) {
			dateFormat = defaultFormat;
		}
		if (isSimple) {
			// For example, a system format "dd/MM/yyyy" with isSimple becomes "E , dd/MM/yyyy".
			if (dateFormat.indexOf("E") == -1) {
				dateFormat = "E , " + dateFormat;
			}
		} else {
			if (dateFormat.contains("E")) {
				// Separator variants around E are removed before the bare E, so "E , yyyy-MM-dd"
				// becomes "yyyy-MM-dd" rather than " , yyyy-MM-dd". The final replace drops any E
				// that remains.
				dateFormat = dateFormat.replace("E , ", "");
				dateFormat = dateFormat.replace("E, ", "");
				dateFormat = dateFormat.replace("E ,", "");
				dateFormat = dateFormat.replace(",E", "");
				dateFormat = dateFormat.replace(", E", "");
				dateFormat = dateFormat.replace(" ,E", "");
				dateFormat = dateFormat.replace(" , E", "");
				dateFormat = dateFormat.replace("E", "");
			}
		}
		String fomatedDate = DateFormatUtils.format(gotime, dateFormat);
		// A null or empty result from the formatter is retried with the default pattern.
		if (fomatedDate == null || "".equals(fomatedDate)) {
			fomatedDate = DateFormatUtils.format(gotime, defaultFormat);
		}
		return fomatedDate;

	}

	/**
	 * 根据对应的模板返回该日期
	 * 
	 * @param context
	 *            Context
	 * @param dateFormat
	 *            日期模板。如"yyyy-MM-dd"
	 */
	public static String getDateWithPattern(Context context, String dateFormat) {
		if (context == null) {
			return "";
		}
		final String defaultFormat = "E , yyyy-MM-dd";
		long gotime = System.currentTimeMillis();
		// The caller's pattern is used as given; an empty result falls back to weekday plus
		// year-month-day.
		String fomatedDate = DateFormatUtils.format(gotime, dateFormat);
		if (fomatedDate == null || "".equals(fomatedDate)) {
			fomatedDate = DateFormatUtils.format(gotime, defaultFormat);
		}
		return fomatedDate;
	}

	/**
	 * 获得系统的时间设置
	 *
	 * @param context
	 *            Context
	 * @return 获得系统的时间设置，返回 “12”或者“24” <br>
	 *         12是十二小时制，24是二十四小时制
	 */
	public static String getTimeFormatSetting(Context context) {
		if (context == null) {
			return "";
		}
		// The raw setting is returned and can be null when unset.
		String timeformat = Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24);
		return timeformat;
	}

	/**
	 * 获得当前时间，根据系统设置的12小时或者24小时制返回当前时间
	 * 
	 * @param context
	 *            Context
	 * @return 根据系统设置返回的12小时或者24小时制并且获得当前时间
	 */
	public static String getCurrentTime(Context context) {
		if (context == null) {
			return "";
		}
		long gotime = System.currentTimeMillis();
		String formatedTime = "";
		// Any value other than "24", including null, selects the 12-hour branch.
		if ("24".equals(getTimeFormatSetting(context))) {
			formatedTime = DateFormatUtils.format(gotime, "HH:mm");
		} else {
			formatedTime = DateFormatUtils.format(gotime, "hh:mm a");
			// The AM/PM marker is cut at the last space. For example, "03:07 PM" becomes "03:07".
			if (formatedTime != null && !"".equals(formatedTime)) {
				formatedTime = formatedTime.substring(0,
						formatedTime.lastIndexOf(" "));
			}
		}
		return formatedTime;
	}

	/**
	 * 启动可用的时钟应用
	 * 
	 * @param context
	 *            Context
	 */
	public static void launchAvailableApp(Context context) {
		if (context == null) {
			return;
		}
		Intent appIntent = new Intent();
		PackageManager pm = context.getPackageManager();
		// Candidates come from AlarmClockInfo's list in order, and a successful start breaks out
		// of the loop.
		ArrayList<AlarmClockInfo> clockApps = new AlarmClockInfo().clockApps;
		Iterator<AlarmClockInfo> clockAppsitor = clockApps.iterator();
		while (clockAppsitor.hasNext()) {
			AlarmClockInfo appinfo = clockAppsitor.next();
			// getPackageInfo throws for a package that is not installed, so that candidate is
			// skipped. The exception is "com.go.toucher.clock", for which the intent from
			// AlarmClockInfo.findClockIntent is started instead.
			try {
				pm.getPackageInfo(appinfo.getPackageName(),
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (Exception ex) {
				if (appinfo.getPackageName().equals("com.go.toucher.clock")) {
					appIntent = AlarmClockInfo.findClockIntent(context);
					if (appIntent != null) {
						appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(appIntent);
						} catch (Exception ex1) {
						}
					}
				}
				continue;
			}
			ComponentName comp = new ComponentName(appinfo.getPackageName(),
					appinfo.getFullClassName());
			appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.setComponent(comp);
			// Legacy entries also get the LAUNCHER category.
			if (appinfo.isLegacy()) {
				appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			}
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(appIntent);
				break;
			} catch (Exception ie) {
				if (appinfo.getCustomClassName() != null) {
					appIntent.setComponent(new ComponentName(appinfo
							.getPackageName(), appinfo.getCustomClassName()));
					try {
						context.startActivity(appIntent);
						break;
					} catch (Exception ie2) {
						LogUtil.logException("AndroidUtils", ie2);
						launchViaLauncherActivity(context, pm, appinfo);
					}
				} else {
					LogUtil.logException("AndroidUtils", ie);
					launchViaLauncherActivity(context, pm, appinfo);
				}
				break;
			}
		}
	}

	/**
	 * 通过启动入口activity的方式启动时钟
	 * 
	 * @param context
	 *            Context
	 * @param pm
	 *            PackageManager
	 * @param appinfo
	 *            AlarmInfo 时钟信息
	 */
	private static void launchViaLauncherActivity(Context context,
			PackageManager pm, AlarmClockInfo appinfo) {
		if (context == null || pm == null) {
			return;
		}
		Intent appIntent = new Intent();
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(appinfo.getPackageName());
		// Only the first matching launcher activity is used; with no match nothing is started.
		List<ResolveInfo> infos = pm.queryIntentActivities(resolveIntent, 0);
		if (infos != null && infos.size() > 0) {
			ResolveInfo info = infos.get(0);
			appIntent.setClassName(appinfo.getPackageName(), info.activityInfo.name);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(appIntent);
			} catch (Exception ie2) {
				LogUtil.logException("AndroidUtils", ie2);
			}
		}
	}

	/**
	 * 读取文件内容
	 * 
	 * @param context
	 *            Context
	 * @param filePath
	 *            文件的路径
	 * @return 读取的文件内容，否则返回空串
	 */
	public static String readFile(Context context, String filePath) {
		// A missing file is created empty, so reading a nonexistent path returns "" and leaves an
		// empty file behind. Any exception also yields "".
		FileInputStream fis = null;
		String res = "";
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fis = new FileInputStream(file);
			// The buffer is sized by available() and filled by a single read, then decoded as
			// UTF-8.
			int length = (int) fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			res = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 添加到文件
	 *
	 * @param context
	 *            Context
	 * @param filePath
	 *            文件的路径
	 * @param content
	 *            文件的内容
	 */
	public static void appendToFile(Context context, String filePath,
			String content) {
		// The stream opens in append mode, so existing bytes are kept. A missing file is created
		// first, and IO errors are only printed.
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file, true);
			fos.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据intent实体构造快捷键
	 *
	 * @param context
	 *            Context
	 * @param data
	 *            快捷键Intent实体
	 * @return 返回构造的快捷方式类
	 */
	public static ShortcutItem createShortcutItem(Context context, Intent data) {
		// The standard legacy shortcut extras are read: the target intent, the name, and the icon
		// as either a bitmap or a resource reference.
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Bitmap bitmap = null;
		try {
			// If the icon extra is not a Bitmap, the ClassCastException leaves bitmap null, and
			// the resource path is tried instead.
			bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		} catch (ClassCastException e) {
		}
		Drawable icon = null;
		ShortcutIconResource iconResource = null;
		if (bitmap != null) {
			try {
				Resources resources = context.getResources();
				icon = new BitmapDrawable(resources, bitmap);
			} catch (Exception e) {
				icon = null;
				e.printStackTrace();
			}
		} else {
			Parcelable extra = data
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra != null && extra instanceof ShortcutIconResource) {
				try {
					iconResource = (ShortcutIconResource) extra;
					final PackageManager packageManager = context
							.getPackageManager();
					Resources resources = packageManager
							.getResourcesForApplication(iconResource.packageName);
					// resourceName is a fully qualified "package:type/entry" name, so no default
					// type or package is passed.
					final int id = resources.getIdentifier(
							iconResource.resourceName, null, null);
					icon = resources.getDrawable(id);
				} catch (Exception e) {
					icon = null;
					Log.i("ggheart", "Could not load shortcut icon: " + extra);
				}
			}
		}

		// When neither source yields an icon, the system default activity icon is used.
		if (icon == null) {
			icon = context.getPackageManager().getDefaultActivityIcon();
		}
		ShortcutItem info = new ShortcutItem();
		info.packageName = "com.sytadex.go.toucherpro.key";
		info.className = "com.sytadex.go.toucherpro.key.shortcut";
		info.title = name;
		info.label = name;
		info.intent = intent;
		info.type = 2;
		info.setIcon(icon);
		// With a resource icon, packageName becomes the icon's package; otherwise the fixed
		// package and class values set above stay.
		if (iconResource != null) {
			info.iconResource = iconResource;
			if (iconResource.packageName != null)
				info.packageName = iconResource.packageName;
		}
		return info;
	}

	/**
	 * intent转换为uri字符串
	 *
	 * @param data
	 *            intent
	 * @return intent uri
	 */
	public static String intentToUri(Intent data) {
		String uriStr = null;
		if (data != null) {
			// The passed intent is modified in place: a null or empty action is set to ACTION_VIEW
			// before serializing.
			if (data.getAction() == null || data.getAction().equals("")) {
				data.setAction(Intent.ACTION_VIEW);
			}
			// Null input, exceptions and Errors all give a null result; the failures are only
			// logged.
			try {
				uriStr = data.toUri(Intent.URI_INTENT_SCHEME);
			} catch (Exception e) {
				Log.i("ConvertUtils", "has exception " + e.getMessage());
			} catch (Error ee) {
				Log.i("ConvertUtils", "has error " + ee.getMessage());
			}
		}
		return uriStr;
	}

	/**
	 * uri解析为intent
	 *
	 * @param intentUri
	 *            需要解析的uri
	 * @return uri解析出来的intent
	 */
	public static Intent parseIntentUri(String intentUri) {
		Intent intent = null;
		// Null input or any parse failure returns null.
		if (intentUri != null) {
			try {
				intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * 根据模块包名开启对应程序
	 *
	 * @param context
	 *            Context
	 * @param packageName
	 *            模块包名
	 */
	public static void openAppByName(Context context, String packageName) {
		if (packageName == null || packageName.equals("")) {
			return;
		}
		if (context == null) {
			return;
		}
		// Only two package names trigger anything, and any other name does nothing. The first is
		// launched, or its store page is opened with the given market URL. "system.battery" starts
		// the first launchable switcher component.
		if (packageName
				.equals("com.sytadex.go.launcherex.gowidget.gopowermaster")) {
			AppLauncherUtils
					.launchAppOrMarket(
							context,
							packageName,
							"market://details?id=com.sytadex.go.launcherex.gowidget.gopowermaster&referrer=utm_source%3DToucherRecommend%26utm_medium%3DHyperlink%26utm_campaign%3DToucher");
		} else if (packageName
				.equals("system.battery")) {
			launchFirstSwitcherApp(context);
		}
	}

	/**
	 * 开启第一个可以开启的开关
	 *
	 * @param context
	 *            Context
	 */
	public static void launchFirstSwitcherApp(Context context) {
		Intent appIntent;
		// Each AppComponent is tried in list order. The first successful start returns; a failure
		// is logged and the next is tried, and if all fail nothing is started.
		ArrayList<AppComponent> clockApps = new AppComponent().components;
		Iterator<AppComponent> clockAppsitor = clockApps.iterator();
		while (clockAppsitor.hasNext()) {
			AppComponent appinfo = clockAppsitor.next();
			try {
				appIntent = new Intent(Intent.ACTION_MAIN);
				appIntent.setClassName(appinfo.getPackageName(),
						appinfo.getFullClassName());
				// Enabled components also get the LAUNCHER category.
				if (appinfo.isEnabled()) {
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				}
				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(appIntent);
				return;
			} catch (Exception e) {
				LogUtil.logException("AndroidUtils", e);
			}
		}
	}
}
