/*
 * Builds statistics records whose fields are joined with "||" and passes them to
 * StatisticsManager. One instance is created lazily with double-checked locking and keeps the
 * first Context it receives. Its methods upload records 543 and 544 through
 * uploadStaticDataForOptions with ids 101 and 103 and an OptionBean. The static uploadDeviceRecord
 * builds a 19-field device record and sends it through upLoadStaticData without options.
 */
package com.sytadex.go.toucher.stats;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.gostaticsdk.utiltool.UtilTool;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.utils.DeviceUtils;

public class StatsUploader {
	private Context mContext;
	
	private StatisticsManager mStatisticsManager;
	
	private static int sVersionCode = 27;
	private static StatsUploader sInstance = null;

	/**
	 * Turns off logging on the shared StatisticsManager.
	 */
	private StatsUploader(Context context) {
		mContext = context;
		mStatisticsManager = StatisticsManager.getInstance(context);
		mStatisticsManager.enableLog(false);
	}

	/**
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static StatsUploader getInstance(Context context) {
		if (sInstance == null) {
			synchronized (StatsUploader.class) {
				if (sInstance == null) {
					sInstance = new StatsUploader(context);
				}
			}
		}

		return sInstance;
	}
	
	/**
	 * The optional fields 8 and 9 are sent empty.
	 */
	public void uploadRecord543(String cls1, String cls2, String cls3) {
		StringBuffer buffer = buildRecord543(cls1, cls2, cls3, "", "");
		mStatisticsManager.uploadStaticDataForOptions(101,
				543, buffer.toString(), null,
				new OptionBean(3, true));
	}

	public void uploadRecord544(String cls1, String cls2, String cls3) {
		StringBuffer buffer = buildRecord544(cls1, cls2, cls3, "", "", "");
		mStatisticsManager.uploadStaticDataForOptions(103,
				544, buffer.toString(), null,
				new OptionBean(3, true));
	}

	/**
	 * cls2 goes into field 2 and cls1 into field 3, so arguments are not written in parameter
	 * order; the record has 9 fields beginning with "543".
	 */
	private StringBuffer buildRecord543(String cls1, String cls2, String cls3, String cls4, String cls5) {
		StringBuffer logBuilder = new StringBuffer();
        logBuilder.append("543")
        		.append("||").append(cls2) // #2
        		.append("||").append(cls1) // #3
        		.append("||").append("1") // #4
        		.append("||").append(cls3) // #5
        		.append("||").append("") // #6
        		.append("||").append("") // #7
        		.append("||").append(cls4) // #8
        		.append("||").append(cls5); // #9
        return logBuilder;
	}

	/**
	 * Same layout as record 543 plus a tenth field; cls6 comes before cls5 in the last two fields.
	 */
	private StringBuffer buildRecord544(String cls1, String cls2, String cls3, String cls4, String cls5, String cls6) {
		StringBuffer logBuilder = new StringBuffer();
        logBuilder.append("544")
        		.append("||").append(cls2) // #2
        		.append("||").append(cls1) // #3
        		.append("||").append("1") // #4
        		.append("||").append(cls3) // #5
        		.append("||").append("") // #6
        		.append("||").append("") // #7
        		.append("||").append(cls4) // #8
        		.append("||").append(cls6) // #9
        		.append("||").append(cls5); // #10
        return logBuilder;
	}

	/**
	 * Field 1 is 45 and field 4 is 667. cls2 fills field 5, cls3 field 13 and cls4 field 18, and a
	 * null argument is appended as the text "null".
	 */
	public static void uploadDeviceRecord(Context context, String cls2, String cls3, String cls4) {
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(45).append("||")
				.append(Machine.getAndroidId(context)).append("||")
				.append(UtilTool.getBeiJinTime(System.currentTimeMillis())).append("||")
				.append(667).append("||")
				.append(cls2).append("||") // #5
				.append("k001").append("||")
				.append("1").append("||") //#7
				.append(Machine.getSimCountryIso(context, true)).append("||") // #8
				.append(DeviceUtils.getChannel(context)).append("||") //#9
				.append(AppUtils2.getVersionCode(context, context.getPackageName())).append("||") //#10
				.append(AppUtils2.getVersionName(context, context.getPackageName())).append("||") //#11
                .append("").append("||")	// #12
				.append(cls3).append("||") // #13
				.append("").append("||") // #14
				.append(StatisticsManager.sIMEI).append("||") //#15
				.append(StatisticsManager.getGOID(context)).append("||") // #16
				.append("").append("||") //#17
				.append(cls4).append("||") // #18
				.append("0"); // #19

		uploadStaticData(context, logBuffer);
	}

	public static void uploadStaticData(Context context, StringBuffer baseDataStringBuffer) {
		StatisticsManager.getInstance(context).upLoadStaticData(baseDataStringBuffer.toString());
	}
}
