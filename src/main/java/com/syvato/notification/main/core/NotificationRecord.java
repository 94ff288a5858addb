/*
 * Holds the notification currently shown and ties its config to the ad that filled it, so the
 * click receiver can report and click the right ad. The receiver checks adModuleInfo first and
 * falls back to adInfo.
 */
package com.syvato.notification.main.core;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.syvato.notification.main.config.bean.NotificationConfig;

/**
 * The ad notification that is showing: its config and either the SDK ad (adModuleInfo) or the
 * offline ad (adInfo). The id is the time it was made.
 */
public class NotificationRecord {
	/**
	 * Fixed at construction as the millisecond clock in decimal text, so two records made in the
	 * same millisecond share an id.
	 */
	private final String id = String.valueOf(System.currentTimeMillis());
	private NotificationConfig config;
	private AdModuleInfoBean adModuleInfo;
	private AdInfoBean adInfo;

	public String getId() {
		return id;
	}

	public NotificationConfig getConfig() {
		return config;
	}

	public void setConfig(NotificationConfig config) {
		this.config = config;
	}

	public AdModuleInfoBean getAdModuleInfo() {
		return adModuleInfo;
	}

	public void setAdModuleInfo(AdModuleInfoBean adModuleInfo) {
		this.adModuleInfo = adModuleInfo;
	}

	public AdInfoBean getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfoBean adInfo) {
		this.adInfo = adInfo;
	}
}
