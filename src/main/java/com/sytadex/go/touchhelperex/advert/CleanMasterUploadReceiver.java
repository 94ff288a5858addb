/*
 * Reacts to one app-specific broadcast action and ignores all others. On that action it records a
 * click for a fixed package through AdClickStatistics and then reports the same click to
 * AdClickTracker with a callback URL.
 */
package com.sytadex.go.touchhelperex.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 清理大师上报广播接收器--收到广播后记录点击并通过AdClickTracker进行数据上报
 */
public class CleanMasterUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && "com.sytadex.go.touchhelperex.toucher_upload_clean_master".equals(action)) {
			AdClickStatistics.recordClick(context, "com.cleanmaster.mguard", 3, "2463865", "236");
			// The same two ids passed to recordClick are passed here and built into the query
			// string, so both records refer to one ad.
			AdClickTracker.getInstance(context).trackClick("com.cleanmaster.mguard", "236",
					"http://203.0.113.10:8090/recommendedapp/manage/appcallback.action?cburl=" + "&ctype=" + 0
							+ "&pname=com.cleanmaster.mguard"
							+ "&uid=3818431973086579092&aid=236&from=golaunchermagAdv&mapid="
							+ "2463865" + "&corpid=2", "2463865");
		}
	}
}
