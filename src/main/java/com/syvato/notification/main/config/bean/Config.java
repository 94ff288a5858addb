/*
 * Parses the A/B reply into a Config and keeps the raw text for getReply. Only "datas" and "infos"
 * are required, and a missing one throws JSONException. Missing numbers fall back to 0, except
 * adEndHourOfDay, which falls back to 24. A missing or malformed cfgs array gives an empty list.
 */
package com.syvato.notification.main.config.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification SDK's configuration, from the "infos" object of the A/B reply:
 * {"abtest_id", "show_ad_split" (minutes between two notifications), "show_after_install" (minutes
 * after install before the first), "ad_end_hour" (no slot is searched from this hour on), "cfgs":
 * [NotificationConfig, ...]}.
 */
public class Config {
	private List<NotificationConfig> notificationConfigList = new ArrayList<NotificationConfig>();
	private int showAdSplit;
	private int canShowAdAfterInstallTime;
	/**
	 * At 24 no hour of the day is cut off.
	 */
	private int adEndHourOfDay = 24;
	private String reply;

	/**
	 * @param reply the A/B centre's reply, {"datas": {"infos": {...}}}
	 */
	public static Config parse(String reply) throws JSONException {
		JSONObject infos = new JSONObject(reply).getJSONObject("datas").getJSONObject("infos");
		Config config = new Config();
		config.reply = reply;
		config.showAdSplit = infos.optInt("show_ad_split");
		config.canShowAdAfterInstallTime = infos.optInt("show_after_install");
		config.adEndHourOfDay = infos.optInt("ad_end_hour", 24);
		JSONArray cfgs = infos.optJSONArray("cfgs");
		// Entries that are not JSON objects are skipped, so the list can be shorter than cfgs.
		for (int i = 0; cfgs != null && i < cfgs.length(); i++) {
			JSONObject cfg = cfgs.optJSONObject(i);
			if (cfg != null) {
				config.notificationConfigList.add(NotificationConfig.fromJson(cfg));
			}
		}
		return config;
	}

	/** @return the reply this configuration was read from. */
	public String getReply() {
		return reply;
	}

	public List<NotificationConfig> getNotificationConfigList() {
		// The live list is returned, so changing it changes this Config.
		return notificationConfigList;
	}

	public int getShowAdSplit() {
		return showAdSplit;
	}

	public int getCanShowAdAfterInstallTime() {
		return canShowAdAfterInstallTime;
	}

	public int getAdEndHourOfDay() {
		return adEndHourOfDay;
	}
}
