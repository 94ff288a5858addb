package com.sytadex.go.touchhelperex.advert;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;

/**
 * Records a click on a recommended app's ad as one statistics line (function a000):
 * 20||uid||time||18||package||a000||1||mapId||aid||type||GOID||
 */
public class AdClickStatistics {

	public static void recordClick(Context context, String packageName, int type, String mapId, String aid) {
		StringBuffer record = new StringBuffer();
		record.append("20").append("||");
		record.append(UidUtils.readUidFromRaw(context)).append("||");
		record.append(StatisticsUtils.getCurrentTime()).append("||");
		record.append("18").append("||");
		record.append(packageName).append("||");
		record.append("a000").append("||");
		record.append("1").append("||");
		record.append(mapId).append("||");
		record.append(aid).append("||");
		record.append(type).append("||");
		record.append(StatisticsManager.getGOID(context)).append("||");
		StatisticsManager.getInstance(context).upLoadStaticData(record.toString());
	}
}
