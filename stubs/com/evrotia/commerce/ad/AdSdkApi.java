// Stand-in for the maker's ad SDK, which no registry serves. It fetches nothing: a load answers
// onAdFail(AdErrorCodes.NO_AD) on the main thread, unless a test has put an ad in `fillAd`, which
// then comes back through onAdInfoFinish. Show and click statistics are kept in `records`.
package com.evrotia.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSdkApi {
	/** Set by a test to hand the next loads an ad. */
	public static volatile AdModuleInfoBean fillAd;

	/** "show", "click" and "advert" records, each "kind||module tab". */
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void setEnableLog(boolean enable) {
	}

	public static void setSdkThreadPool(int size) {
	}

	public static void initSDK(Context context, String packageName, String goId, String cid, String gadId,
			String deviceId, String dataChannel, String entrance) {
	}

	public static void loadAdBean(AdSdkParamsBuilder params) {
		final AdSdkManager.ILoadAdvertDataListener listener = params.listener;
		final AdModuleInfoBean ad = fillAd;
		if (listener == null) {
			return;
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ad != null) {
					listener.onAdInfoFinish(true, ad);
				} else {
					listener.onAdFail(AdErrorCodes.NO_AD);
				}
			}
		});
	}

	public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean item, SdkAdSourceAdWrapper wrapper,
			String tab) {
		records.add("show||" + tab);
	}

	public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean item, SdkAdSourceAdWrapper wrapper,
			String tab) {
		records.add("click||" + tab);
	}

	public static void showAdvert(Context context, AdInfoBean adInfo, String tab, String remark) {
		records.add("advert||" + tab);
	}
}
