/*
 * fromJson reads one ad notification's settings from JSON, and toJson writes them back in the same
 * shape, so a parsed config can be stored and read again. Missing ids stay null, a missing layout
 * becomes 1 and a missing button style becomes 0. adTimeList is null when "ad_times" is absent and
 * an empty list when the array is present but empty, and toJson keeps that difference.
 */
package com.syvato.notification.main.config.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One configured ad notification: which ad module to load, its layout (1 normal, 2 banner), its
 * button style (1 text, 2 image) and the hour slots it may be shown in. Read from one "cfgs" entry
 * of the A/B reply: {"cfg_id", "ad_module_id", "ad_layout", "btn_style",
 * "ad_times": [{"start_hour", "end_hour"}, ...]}.
 */
public class NotificationConfig {
	private String configId;
	private String adModuleId;
	private int adLayout;
	private int btnStyle;
	private List<NotificationAdTime> adTimeList;

	public static NotificationConfig fromJson(JSONObject json) {
		NotificationConfig config = new NotificationConfig();
		config.configId = json.optString("cfg_id", null);
		config.adModuleId = json.optString("ad_module_id", null);
		config.adLayout = json.optInt("ad_layout", 1);
		config.btnStyle = json.optInt("btn_style", 0);
		JSONArray times = json.optJSONArray("ad_times");
		if (times != null) {
			config.adTimeList = new ArrayList<NotificationAdTime>();
			for (int i = 0; i < times.length(); i++) {
				JSONObject time = times.optJSONObject(i);
				// Entries that are not objects are dropped, so adTimeList can be shorter than the
				// array.
				if (time != null) {
					config.adTimeList.add(new NotificationAdTime(time.optLong("start_hour"), time.optLong("end_hour")));
				}
			}
		}
		return config;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips null values, so an unset id is left out and reads back as null.
			json.putOpt("cfg_id", configId);
			json.putOpt("ad_module_id", adModuleId);
			json.put("ad_layout", adLayout);
			json.put("btn_style", btnStyle);
			if (adTimeList != null) {
				JSONArray times = new JSONArray();
				for (NotificationAdTime time : adTimeList) {
					times.put(new JSONObject().put("start_hour", time.getStartTime()).put("end_hour", time.getEndTime()));
				}
				json.put("ad_times", times);
			}
		} catch (org.json.JSONException e) {
			// The exception is only logged, and the object built up to that point is returned.
			e.printStackTrace();
		}
		return json;
	}

	public String getConfigId() {
		return configId;
	}

	public String getAdModuleId() {
		return adModuleId;
	}

	public int getAdLayout() {
		return adLayout;
	}

	public int getBtnStyle() {
		return btnStyle;
	}

	public List<NotificationAdTime> getAdTimeList() {
		return adTimeList;
	}
}
