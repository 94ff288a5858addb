/*
 * Builds '||'-separated statistics records and hands each one to the application's
 * StatisticsManager for upload. Switch toggles are first counted in preferences through
 * StatisticsUtils. uploadStatistics later sends those counts in one batch and clears them. Theme
 * events are sent at once, and a timestamp that recordStatistics saves is later compared in
 * checkInstallFromDownload. Every record begins with a literal code and carries the uid, the
 * current time, device and product version fields and the GOID. Some upload paths also append the
 * record to a log file.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.Context;
import android.os.Build;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ToucherStatisticsManager {

	/**
	 * This is the context from the first getInstance call. Each public upload and record method
	 * stops before reading preferences or device data when it is null.
	 */
	private Context context;
	private static ToucherStatisticsManager instance;

	/** 统计LOG是否写文件 **/
	private boolean fileLogEnabled;
	
	public ToucherStatisticsManager(Context context) {
		this.context = context;
		// While this is false, writeToFile writes nothing.
		fileLogEnabled = false;
	}

	/**
	 * Returns one shared instance bound to the first context passed in; contexts passed later are
	 * ignored.
	 */
	public synchronized static ToucherStatisticsManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new ToucherStatisticsManager(context);
		}
		return instance;
	}

	public void uploadStatistics() {
		if (context != null) {
			// 开关次数统计
			PrefsHelper helper = new PrefsHelper(context,
					"toucher_statistics_data",
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			// getAll yields every switch name with its count. The cast expects only the Integer
			// values that incrementCount writes.
			Map<String, Integer> statisticsData = (Map<String, Integer>) helper.getAll();
			if (statisticsData == null) {
				LogUtil.logErrorMessage("ToucherStatisticsManager",
						"TOUCHER_STATISTICS_DATA is null");
				return;
			} else {
				// The header and device fields are built once and reused for every entry.
				// Appending a StringBuffer copies its content, so each record leaves the shared
				// buffers unchanged.
				StringBuffer headerBuffer = buildHeader();
				StringBuffer deviceInfoBuffer = buildDeviceInfo();
				Iterator<Entry<String, Integer>> itor = statisticsData
						.entrySet().iterator();
				// All counts are cleared once the loop ends, skipped entries included, so counting
				// starts again from zero.
				while (itor.hasNext()) {
					Entry<String, Integer> entry = itor.next();
					String key = entry.getKey();
					int value = entry.getValue();
					String statisticsDataStr = buildStatisticsString(key,
							value, headerBuffer, deviceInfoBuffer);
					LogUtil.logErrorMessage("ToucherStatisticsManager",
							"statisticsData : " + statisticsDataStr);
					// buildStatisticsString returns null for an empty key or a zero count, so such
					// entries are neither uploaded nor written to the file.
					if (statisticsDataStr == null
							|| "".equals(statisticsDataStr)) {
						continue;
					}

					// 上传数据
					TouchHelperApplication.getStatisticsManager()
							.upLoadStaticData(statisticsDataStr);
					//写入文件
					writeToFile(statisticsDataStr);
				}
				// 上传后清理数据
				StatisticsUtils.clearStatistics(context);
			}
		}
	}

	/**
	 * Sends one theme event record at once. The fields, in order, are: literal 20, uid, time,
	 * literal 18, then the target (empty for function g001, otherwise packageName, or themeName
	 * when packageName is null). After that come the function, a count fixed at 1, screen size,
	 * SDK level, and the version code and name looked up for the pro package. The record ends with
	 * 0, the dataStatisticsType field (left empty for g001), an empty field, 0, the GOID and a
	 * final empty field.
	 */
	private void uploadThemeStatisticsData(String function, String packageName,
			String themeName, int dataStatisticsType) {
		if (function == null || "".equals(function)) {
			return;
		}

		if (context == null) {
			return;
		}

		StringBuffer themeDataStatistics = new StringBuffer();
		themeDataStatistics.append("20").append("||");
		themeDataStatistics.append(UidUtils.readUidFromRaw(context)).append("||");
		themeDataStatistics.append(StatisticsUtils.getCurrentTime()).append(
				"||");
		themeDataStatistics.append("18").append("||");
		// g001 records carry no target, so only the separator is added.
		if (function.equals("g001")) {
			themeDataStatistics.append("||");
		} else {
			if (packageName != null) {
				themeDataStatistics.append(packageName).append("||");
			} else {
				themeDataStatistics.append(themeName).append("||");
			}
		}
		themeDataStatistics.append(function).append("||");
		themeDataStatistics.append("1").append("||");
		themeDataStatistics.append(DeviceUtils.getScreenSize(context)).append("||");
		themeDataStatistics.append(Build.VERSION.SDK_INT).append("||");
		themeDataStatistics.append(
				AppLauncherUtils
						.getVersionCode(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeDataStatistics.append(
				AppLauncherUtils
						.getVersionName(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeDataStatistics.append("0").append("||");
		if (function.equals("g001")) {
			themeDataStatistics.append("||");
			themeDataStatistics.append("||");
			themeDataStatistics.append("0").append("||");
		} else {
			themeDataStatistics.append(dataStatisticsType).append("||");
			themeDataStatistics.append("||");
			themeDataStatistics.append("0").append("||");
		}
		themeDataStatistics.append(StatisticsManager.getGOID(context)).append(
				"||");
		themeDataStatistics.append("||");
		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"uploadThemeStatisticsData: " + themeDataStatistics);
		TouchHelperApplication.getStatisticsManager().upLoadStaticData(
				themeDataStatistics.toString());
	}
	
	/**
	 * Uses the same record layout as uploadThemeStatisticsData, except that the count field takes
	 * targetSize instead of the fixed 1. Its log line carries the same label.
	 */
	public void uploadStatisticsData(String function, String packageName,
			String themeName, int dataStatisticsType, int targetSize) {
		if (function == null || "".equals(function)) {
			return;
		}

		if (context == null) {
			return;
		}

		StringBuffer themeDataStatistics = new StringBuffer();
		themeDataStatistics.append("20").append("||");
		themeDataStatistics.append(UidUtils.readUidFromRaw(context)).append("||");
		themeDataStatistics.append(StatisticsUtils.getCurrentTime()).append(
				"||");
		themeDataStatistics.append("18").append("||");
		if (function.equals("g001")) {
			themeDataStatistics.append("||");
		} else {
			if (packageName != null) {
				themeDataStatistics.append(packageName).append("||");
			} else {
				themeDataStatistics.append(themeName).append("||");
			}
		}
		themeDataStatistics.append(function).append("||");
		themeDataStatistics.append(targetSize).append("||");
		themeDataStatistics.append(DeviceUtils.getScreenSize(context)).append("||");
		themeDataStatistics.append(Build.VERSION.SDK_INT).append("||");
		themeDataStatistics.append(
				AppLauncherUtils
						.getVersionCode(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeDataStatistics.append(
				AppLauncherUtils
						.getVersionName(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeDataStatistics.append("0").append("||");
		if (function.equals("g001")) {
			themeDataStatistics.append("||");
			themeDataStatistics.append("||");
			themeDataStatistics.append("0").append("||");
		} else {
			themeDataStatistics.append(dataStatisticsType).append("||");
			themeDataStatistics.append("||");
			themeDataStatistics.append("0").append("||");
		}
		themeDataStatistics.append(StatisticsManager.getGOID(context)).append(
				"||");
		themeDataStatistics.append("||");
		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"uploadThemeStatisticsData: " + themeDataStatistics);
		TouchHelperApplication.getStatisticsManager().upLoadStaticData(
				themeDataStatistics.toString());
	}

	/**
	 * function must not be null, because it is compared here before uploadThemeStatisticsData
	 * checks it. For a000 and a003, the current time is stored under themeName, and
	 * checkInstallFromDownload compares against it later.
	 */
	public void recordStatistics(String function, String packageName,
			String themeName, int dataStatisticsType) {
		if (context != null) {
			if (function.equals("a000") || function.equals("a003")) {
				StatisticsUtils.saveThemeStatistic(context, themeName,
						System.currentTimeMillis());
			}
			uploadThemeStatisticsData(function, packageName, themeName,
					dataStatisticsType);
		}
	}

	// 检测是否是从下载接入
	public void checkInstallFromDownload(String themeName) {
		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"checkInstallFromDownload：" + themeName);

		if (context == null) {
			return;
		}

		long time = StatisticsUtils.getThemeStatistic(context, themeName);
		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"checkInstallFromDownload time：" + time);

		// -1 means no timestamp is stored. The window is 1000*60*30 = 1,800,000 ms. A timestamp
		// saved 10 minutes earlier gives 600,000 and the record is sent. One saved 31 minutes
		// earlier gives 1,860,000, so nothing is sent and the stored value stays.
		if (time != -1) {
			long newTime = System.currentTimeMillis();
			if (newTime - time <= 1000 * 60 * 30) { // 判断是否是下载接入
				LogUtil.logErrorMessage("ToucherStatisticsManager",
						"checkInstallFromDownload: true");
				// packageName is null, so the record's target field takes themeName.
				uploadThemeStatisticsData("b000", null, themeName, 24);
				// Resetting to -1 lets the b000 record go out at most once for each stored
				// timestamp.
				StatisticsUtils.saveThemeStatistic(context, themeName, -1);
			}
		}
	}

	public void uploadCurrentThemeStatistics(String theme) {
		if (theme == null || "".equals(theme) || context == null) {
			LogUtil.logErrorMessage("ToucherStatisticsManager",
					"uploadCurrentThemeStatistics：pkg is null or mContext is null");
			return;
		}

		// This record has its own order: literal 24, then time before uid, then the GOID, screen
		// size, SDK level, version code and name, literal 41, the word theme and the theme name,
		// each closed by ||.
		StringBuffer themeName = new StringBuffer("24||");
		themeName.append(StatisticsUtils.getCurrentTime()).append("||");
		themeName.append(UidUtils.readUidFromRaw(context)).append("||");
		themeName.append(StatisticsManager.getGOID(context)).append("||");
		themeName.append(DeviceUtils.getScreenSize(context)).append("||");
		themeName.append(Build.VERSION.SDK_INT).append("||");
		themeName.append(
				AppLauncherUtils
						.getVersionCode(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeName.append(
				AppLauncherUtils
						.getVersionName(context, "com.sytadex.go.toucherpro"))
				.append("||");
		themeName.append("41").append(
				"||theme||");
		themeName.append(theme).append("||");
		TouchHelperApplication.getStatisticsManager().upLoadStaticData(
				themeName.toString());
		//写入文件
		writeToFile(themeName.toString());
		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"uploadCurrentThemeStatistics: " + themeName);
	}

	public void recordSwitchStatistics(int key) {
		// Codes without a name are ignored. With a default of 0, the first toggle of a switch
		// stores 1, and uploadStatistics later sends and clears that count.
		String keyName = getSwitchName(key);
		if (keyName != null && context != null) {
			StatisticsUtils.incrementCount(context, keyName, 0);
		}
	}

	/**
	 * Maps 18 switch codes to the keys used in the count file. The codes 7, 8 and 12, and any code
	 * outside 1 to 21, give null.
	 */
	private String getSwitchName(int key) {
		String keyName = null;
		switch (key) {
		case 14:
			keyName = "bright";
			break;
		case 20:
			keyName = "apn";
			break;
		case 5:
			keyName = "tone";
			break;
		case 6:
			keyName = "vibrat";
			break;
		case 21:
			keyName = "wifi";
			break;
		case 15:
			keyName = "blue";
			break;
		case 16:
			keyName = "battery";
			break;
		case 11:
			keyName = "gps";
			break;
		case 18:
			keyName = "rotary";
			break;
		case 19:
			keyName = "flight";
			break;
		case 17:
			keyName = "sync";
			break;
		case 3:
			keyName = "sd";
			break;
		case 2:
			keyName = "time";
			break;
		case 13:
			keyName = "flash";
			break;
		case 1:
			keyName = "scan";
			break;
		case 9:
			keyName = "swth_lock";
			break;
		case 10:
			keyName = "tactile";
			break;
		case 4:
			keyName = "big";
			break;
		default:
			break;
		}
		return keyName;
	}

	// 根据开关的名章和统计次数构建字段。
	private String buildStatisticsString(String key, int value,
			StringBuffer headerBuffer, StringBuffer deviceInfoBuffer) {
		// For key wifi and value 3, the result is 20||<uid>|| followed by <time>||19||||, then
		// wifi||3||, then the fields from buildDeviceInfo. The header and device buffers are
		// rebuilt only when the caller passes null.
		if (key == null || "".equals(key) || value == 0) {
			return null;
		}

		StringBuffer result = new StringBuffer();
		if (headerBuffer != null) {
			result.append(headerBuffer);
		} else {
			result = buildHeader();
		}
		result.append(StatisticsUtils.getCurrentTime())
				.append("||")
				.append("19")
				.append("||||"); // 数据统计时间，产品代号，目标公司id，目标分类id，
		result.append(key).append("||"); // 目标条目id
		result.append(value).append("||"); // 条目使用次数
		if (deviceInfoBuffer != null) {
			result.append(deviceInfoBuffer);
		} else {
			result.append(buildDeviceInfo());
		}
		return result.toString();
	}

	private StringBuffer buildHeader() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("20||");
		buffer.append(UidUtils.readUidFromRaw(context)).append("||");
		return buffer;
	}

	private StringBuffer buildDeviceInfo() {
		StringBuffer buffer = new StringBuffer();
		// Without a context the device part is empty, so the record ends right after the count
		// field.
		if (context != null) {
			buffer.append(DeviceUtils.getScreenSize(context)).append("||"); // 屏幕尺寸
			buffer.append(Build.VERSION.SDK_INT).append("||"); // SDK版本
			buffer.append(AppLauncherUtils.getVersionCode(context,
					"com.sytadex.go.toucherpro"))
					.append("||"); // 产品版本代号
			buffer.append(AppLauncherUtils.getVersionName(context,
					"com.sytadex.go.toucherpro"))
					.append("||"); // 产品版本名称
			// After the version name come fixed fields: 0, two empty fields and 0, then the GOID
			// and a final empty field. This matches the tail of the g001 form of the theme
			// records.
			buffer.append("0").append("||");
			buffer.append("||");
			buffer.append("||");
			buffer.append("0").append("||");
			buffer.append(StatisticsManager.getGOID(context)).append("||"); // goid
			buffer.append("||");
		}
		return buffer;
	}

	/**
	 * 写入文件
	 * @param message
	 */
	private void writeToFile(String message) {
		// Appends the message plus a newline, encoded in the platform default charset, and creates
		// the file first if it is missing. Any exception is logged and dropped, so the caller goes
		// on to upload.
		if (fileLogEnabled) {
			try {
				File file = new File(ExternalPaths.GoThemePaths.statisticLogPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(file, true);
				message += '\n';
				byte[] messageByte = message.getBytes();
				out.write(messageByte);
				out.flush();
				out.close();
			} catch (Exception e) {
				LogUtil.logException("ToucherStatisticsManager", e);
			}
		}
	}

	/**
	 * The fields are: literal 41, uid, time, literal 72, one empty field, themeName, count, screen
	 * size, SDK level, and version code and name. Then come the GOID argument, two empty fields,
	 * 0, the GOID from StatisticsManager and a final empty field. The record is written to the log
	 * file before it is uploaded.
	 */
	public void uploadPrimeStatistics(String themeName, int count, String GOID) {
		if (themeName == null || "".equals(themeName) || context == null) {
			return;
		}
		StringBuffer primeData = new StringBuffer();
		primeData.append("41").append("||");
		primeData.append(UidUtils.readUidFromRaw(context)).append("||");
		primeData.append(StatisticsUtils.getCurrentTime()).append("||");
		primeData.append("72").append("||||");
		primeData.append(themeName).append("||");
		primeData.append(count).append("||");
		primeData.append(DeviceUtils.getScreenSize(context)).append("||");
		primeData.append(Build.VERSION.SDK_INT).append("||");
		primeData.append(
				AppLauncherUtils.getVersionCode(context,
						"com.sytadex.go.toucherpro"))
				.append("||");
		primeData.append(
				AppLauncherUtils.getVersionName(context,
						"com.sytadex.go.toucherpro"))
				.append("||");
		primeData.append(GOID).append("||");
		primeData.append("||");
		primeData.append("||");
		primeData.append("0").append("||");
		primeData.append(StatisticsManager.getGOID(context)).append("||");
		primeData.append("||");

		LogUtil.logErrorMessage("ToucherStatisticsManager",
				"uploadPrimeStatisticsData: " + primeData);
		//写入文件
		writeToFile(primeData.toString());
		TouchHelperApplication.getStatisticsManager().upLoadStaticData(
				primeData.toString());
	}

}
