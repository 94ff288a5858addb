/*
 * Connects the AppsFlyer library and turns the install attribution it delivers into a device
 * record through StatsUploader and a saved buy-user channel. init runs the setup on the single
 * eager instance; the setup enables debug logging per config, starts tracking and registers
 * mConversionListener. When conversion data arrives, the listener collects the attribution fields
 * and classifies the install, checking Facebook, then AdWords, Twitter, organic and finally any
 * other media source. It sends exactly one report, then stores a flag in the "settings"
 * preferences.
 */
package com.sytadex.go.toucher.stats.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sytadex.go.toucher.config.ToucherConfig;
import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppsFlyerIntegrator {
	/**
	 * When set, it is removed from the main thread and cleared as soon as conversion data arrives.
	 */
	private Runnable mPendingTask;
	/**
	 * Sent by reportReferrer with each "|" replaced by "#", because "||" separates record fields.
	 */
	private String mReferrer = "";
	private static final AppsFlyerIntegrator sInstance = new AppsFlyerIntegrator();

	public static void init(Application application) {
		sInstance.initAppsFlyer(application);
	}

	private void initAppsFlyer(Application application) {
		AppsFlyerLib.getInstance().setDebugLog(ToucherConfig.APPSFLYER_CONFIG);

		String devKey = "YOUR_APPSFLYER_DEV_KEY";
		AppsFlyerLib.getInstance().startTracking(application, devKey);
		AppsFlyerLib.getInstance().setImeiData("IMEI_DATA_HERE");
		AppsFlyerLib.getInstance().setAndroidIdData("ANDROID_ID_DATA_HERE");

		// The listener is registered with the application context from TouchHelperApplication
		// rather than the Application passed to init.
		Context context = TouchHelperApplication.getInstance().getApplicationContext();
		AppsFlyerLib.getInstance().registerConversionListener(context, mConversionListener);
	}

	private final AppsFlyerConversionListener mConversionListener = new AppsFlyerConversionListener() {
		@Override
		public void onInstallConversionDataLoaded(Map map) {
			// A null or empty map returns early, so the preferences flag is not written.
			if (map == null || map.isEmpty()) {
				return;
			}

			boolean isFb = false;
			boolean isAdwords = false;
			boolean isTwitter = false;
			boolean isOrganic = false;
			String campaign = "";
			String adset = "";
			String adgroup = "";
			String mediaSource = "";
			String agency = "";
			String afStatus = "";
			Set keySet = map.keySet();
			for (Object key : keySet) {
				// Keys and values are cast to String, and empty values become "" so the
				// comparisons below never see null.
				String attr = (String) key;
				if (!TextUtils.isEmpty(attr)) {
					String value = (String) map.get(attr);
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
					Log.d("AppsFlyerIntegrator", "attribute: " + attr + " = " + value);
					if (attr.equals("is_fb")) {
						// Facebook only when the value equals "true", ignoring case.
						isFb = Boolean.TRUE.toString().equalsIgnoreCase(value);
					} else if (attr.equals("campaign")) {
						campaign = value;
					} else if (attr.equals("adset")) {
						adset = value;
					} else if (attr.equals("adgroup")) {
						adgroup = value;
					} else if (attr.equals("media_source")) {
						mediaSource = value;
					} else if (attr.equals("agency")) {
						// A literal "null" agency counts as empty, so it does not mark the install
						// as AdWords.
						if ("null".equalsIgnoreCase(value)) {
							agency = "";
						} else {
							agency = value;
						}
					} else if (attr.equals("af_status")) {
						afStatus = value;
					}
				}
			}

			String conversionDataJsonStr = "";
			try {
				// A JSON copy of the whole map is sent with the report; if building it fails, it
				// stays "".
				conversionDataJsonStr = new JSONObject(map).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Log.d("AppsFlyerIntegrator", "conversionDataJsonStr: " + conversionDataJsonStr);

			if (!isFb && "Facebook Ads".equalsIgnoreCase(mediaSource)) {
				isFb = true;
			}
			// The flags below can overlap; for example, media source "twitter" with agency "x"
			// sets both AdWords and Twitter, and the chain further down reports AdWords.
			if (!isFb && ("adwords".equalsIgnoreCase(mediaSource) || "googleadwords_int".equalsIgnoreCase(mediaSource)
					|| !TextUtils.isEmpty(agency))) {
				isAdwords = true;
			}
			if (!isFb && "twitter".equalsIgnoreCase(mediaSource)) {
				isTwitter = true;
			}
			// The af_status match is case-sensitive, and an empty media source also counts as
			// organic.
			if (!isFb && ("Organic".equals(afStatus) || TextUtils.isEmpty(mediaSource))) {
				isOrganic = true;
			}

			// Falls back to the *_name keys; if those are missing too the value becomes null and
			// is appended as "null" in the report.
			if (TextUtils.isEmpty(adgroup)) {
				adgroup = (String) map.get("adgroup_name");
			}
			if (TextUtils.isEmpty(adset)) {
				adset = (String) map.get("adset_name");
			}

			if (mPendingTask != null) {
				TouchHelperApplication.removeFromMain(mPendingTask);
				mPendingTask = null;
			}

			// Exactly one report is sent, in this order of priority.
			if (isFb) {
				reportFacebook(campaign, adset, adgroup, agency, conversionDataJsonStr);
			} else if (isAdwords) {
				reportAdwords(campaign, agency, conversionDataJsonStr);
			} else if (isTwitter) {
				reportTwitter(campaign, agency, conversionDataJsonStr);
			} else if (isOrganic) {
				reportReferrer();
			} else {
				reportMediaSource(mediaSource, campaign, adset, adgroup, agency, conversionDataJsonStr);
			}

			// Written with commit, which saves synchronously, after whichever report was sent.
			TouchHelperApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
					.edit().
					putBoolean("key_appsflyer_oninstallconversiondataloaded", true).
					commit();
		}

		@Override
		public void onAppOpenAttribution(Map map) {
			logAttributes(map);
		}

		@Override
		public void onInstallConversionFailure(String s) {
			Log.d("AppsFlyerIntegrator", "error getting conversion data: " + s);
		}
	};

	private void logAttributes(Map data) {
		Set keys = data.keySet();
		for (Object key : keys) {
			Log.d("AppsFlyerIntegrator", (String) key + "=" + (String) data.get(key));
		}
	}

	private void reportReferrer() {
		Log.d("AppsFlyerIntegrator", "statisticsReferrer");
		if (!TextUtils.isEmpty(mReferrer)) {
			mReferrer = mReferrer.replaceAll("\\u007C", "#");
		}
		StatsUploader.uploadDeviceRecord(TouchHelperApplication.getInstance().getApplicationContext(), mReferrer, "", "");
	}

	/**
	 * Sends the query string as field 5, the JSON as field 13 and the agency (userId) as field 18
	 * of the device record. canalId carries adset and adGroupId carries adgroup.
	 */
	private void reportFacebook(String campaign, String canalId, String adGroupId, String userId, String conversionDataJsonStr) {
		StatsUploader.uploadDeviceRecord(TouchHelperApplication.getInstance().getApplicationContext(),
				"utm_source=fb" + "&utm_medium=banner&utm_campaign=" + campaign
						+ "&gokey_channel=" + canalId + "&gokey_click_id=" + adGroupId
				, conversionDataJsonStr, userId);

		UserChannelSettings.getInstance(TouchHelperApplication.getInstance().getApplicationContext()).saveBuyUserChannel("fb");
	}

	/**
	 * Sends nothing and saves no channel when the media source is empty; the media source itself
	 * is saved as the channel.
	 */
	private void reportMediaSource(String mediaSource, String campaign, String canalId, String adGroupId, String userId, String conversionDataJsonStr) {
		if (!TextUtils.isEmpty(mediaSource)) {
			StatsUploader.uploadDeviceRecord(TouchHelperApplication.getInstance().getApplicationContext(),
					"utm_source=" + mediaSource + "&utm_medium=banner&utm_campaign=" + campaign
							+ "&gokey_channel=" + canalId + "&gokey_click_id=" + adGroupId
					, conversionDataJsonStr, userId);

			UserChannelSettings.getInstance(TouchHelperApplication.getInstance().getApplicationContext()).saveBuyUserChannel(mediaSource);
		}
	}

	/**
	 * The campaign arrives as adGroupName, and the channel and click id are sent empty.
	 */
	private void reportAdwords(String adGroupName, String userId, String conversionDataJsonStr) {
		StatsUploader.uploadDeviceRecord(TouchHelperApplication.getInstance().getApplicationContext(),
				"utm_source=adwords"
						+ "&utm_medium=banner&utm_campaign=" + adGroupName
						+ "&gokey_channel=" + "" + "&gokey_click_id=" + ""
				, conversionDataJsonStr, userId);

		UserChannelSettings.getInstance(TouchHelperApplication.getInstance().getApplicationContext()).saveBuyUserChannel("adwords");
	}

	/**
	 * Same record as reportAdwords with source "twitter"; "twitter" is saved as the buy-user
	 * channel.
	 */
	private void reportTwitter(String adGroupName, String userId, String conversionDataJsonStr) {
		StatsUploader.uploadDeviceRecord(TouchHelperApplication.getInstance().getApplicationContext(),
				"utm_source=twitter"
						+ "&utm_medium=banner&utm_campaign=" + adGroupName
						+ "&gokey_channel=" + "" + "&gokey_click_id=" + ""
				, conversionDataJsonStr, userId);

		UserChannelSettings.getInstance(TouchHelperApplication.getInstance().getApplicationContext()).saveBuyUserChannel("twitter");
	}
}
