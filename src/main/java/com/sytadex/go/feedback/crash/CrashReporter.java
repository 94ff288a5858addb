/*
 * Builds one record of fields joined by "||" and uploads it through StatisticsManager. The fields
 * are fixed codes, the Android ID, the time, the report version, the contact, the tag, the SIM
 * country, the channel, the app version, the IMEI and the statistics ID. The flattened log comes
 * last. The class is static; its only shared state is REPORT_VERSION.
 */
package com.sytadex.go.feedback.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.gostaticsdk.utiltool.UtilTool;

public final class CrashReporter {
	/**
	 * Written after every header field, including the last one before the log.
	 */
	private final static Object SEPARATOR = "||";
	public static int REPORT_VERSION = 0;

	public static void submitCrashReport(Context context, String channel,
	                                     String tag, String contact, String log) {
		// A value of 0 means unset. The first call fills in the default and later calls reuse it;
		// callers may set it beforehand.
		if (REPORT_VERSION == 0) {
			REPORT_VERSION = 172;
		}
		if (TextUtils.isEmpty(contact)) {
			// An empty contact becomes "-1", the placeholder used for the unknown fields below,
			// and is then sent in the crash id position.
			contact = "-1";
		}
		String crashId = contact;
		int reportVer = REPORT_VERSION;
		String firstFix = "41";
		String imsi = "-1";
		String logSDKVer = "-1";
		// Newlines and tabs become '#' so the log fits in one record; for example "a\n\tb" becomes
		// "a##b".
		String reportLog = log.replaceAll("\n", "#").replaceAll("\t", "#").replaceAll("\\n", "#").replaceAll("\\t", "#");
		String simCountryIso = "-1";
		StringBuffer option = new StringBuffer();
		option.append(firstFix).append(SEPARATOR);
		String androidId = Machine.getAndroidId(context);
		String androidIdLog = "androidId : " + androidId;
		LogUtil.logDebugMessage("CrashReporter", androidIdLog);
		option.append(androidId).append(SEPARATOR)
				.append(UtilTool.getBeiJinTime()).append(SEPARATOR)
				.append(reportVer).append(SEPARATOR).append(crashId)
				.append(SEPARATOR).append(tag).append(SEPARATOR)
				.append(1).append(SEPARATOR)
				.append(Machine.getSimCountryIso(context, true))
				.append(SEPARATOR).append(channel).append(SEPARATOR);
		// If the package lookup fails, the version code stays 0 and the name stays empty, and the
		// record is still sent.
		int versionCode = 0;
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		option.append(versionCode).append(SEPARATOR).append(versionName).append(SEPARATOR).append(imsi).append(SEPARATOR)
				.append(logSDKVer).append(SEPARATOR).append(simCountryIso).append(SEPARATOR);
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, in which case StringBuffer appends the text "null".
		String imei = tManager.getDeviceId();
		String imeiLog = "imei : " + imei;
		LogUtil.logDebugMessage("CrashReporter", imeiLog);
		option.append(imei).append(SEPARATOR).append(StatisticsManager.getGOID(context)).append(SEPARATOR)
				.append(imsi).append(SEPARATOR);
		option.toString();
		LogUtil.logDebugMessage("CrashReporter", option.toString());
		// The log follows the separator that closes the header fields.
		option.append(reportLog);
		StatisticsManager.getInstance(context).upLoadStaticData(option.toString());
		String optionLog = "option : " + reportLog;
		LogUtil.logDebugMessage("CrashReporter", optionLog);
	}

}
