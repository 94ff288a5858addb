/*
 * Keeps server-driven A/B test configs in a map keyed by name, currently only "ad_config", and
 * keeps them fresh. Construction builds the map and fetches any config whose saved update time is
 * more than 8 hours old. registerAbTestPoll schedules alarm id 2, whose handler calls
 * refreshAllConfigs to force a fetch of every entry. getAbTestConfig turns an ad position id into
 * that position's config.
 */
package com.sytadex.go.touchhelperex.core;

import android.content.SharedPreferences;

import com.sytadex.go.touchhelperex.abtest.AbTestConfig;
import com.sytadex.go.touchhelperex.abtest.AdAbTestConfig;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PreferenceStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 类描述:服务器调控手机行为管理器
 * 
 */
public class ServerAbTestManager {

	private volatile static ServerAbTestManager instance = null;
	private Map serverConfigs = null;

	/**
	 * The constructor is public, so a direct new builds a separate map and runs the expiry check
	 * again, independent of the singleton.
	 */
	public ServerAbTestManager() {
		initConfigs();
	}

	public static ServerAbTestManager getInstance() {
		if (instance == null) {
			synchronized (ServerAbTestManager.class) {
				if (instance == null) {
					instance = new ServerAbTestManager();
				}
			}
		}

		return instance;
	}

	private void initConfigs() {
		// 所有config
		serverConfigs = new HashMap();
		// 广告config
		AbTestConfig adConfig = new AdAbTestConfig();
		serverConfigs.put("ad_config", adConfig);
		// 所有config检查是否过期，过期则刷新
		Iterator it = serverConfigs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			AbTestConfig value = (AbTestConfig) entry.getValue();
			refreshConfigIfExpired(value);
		} // end of while
	}// end of initConfigs

	// 获取某个广告位置对应服务器配置信息
	public AdAbTestConfig getAbTestConfig(int loc) {
		AbTestConfig serverConfig = (AbTestConfig) serverConfigs
				.get("ad_config");
		// If the entry is missing, a fresh config is created, fetched and stored before it is
		// used.
		if (serverConfig == null) {
			serverConfig = new AdAbTestConfig();
			serverConfig.fetchConfig();
			serverConfigs.put("ad_config", serverConfig);
		}
		AdAbTestConfig config = null;
		// 广告位置id转换为配置下标
		int index = -1;
		// Only the three known position ids map to indexes 1 to 3; any other id leaves index at -1
		// and the method returns null.
		switch (loc) {
		case 3068:
			index = 1;
			break;
		case 3070:
			index = 2;
			break;
		case 3168:
			index = 3;
			break;
		default:
			break;
		}
		if (index != -1) {
			config = ((AdAbTestConfig) serverConfig).getConfigForPosition(index);
			LogUtil.logDebugMessage("ServerABTest", "获取的配置=" + config.toString());
		}
		return config;
	}

	private boolean configAvailable = true;

	/**
	 * 更新服务器配置信息
	 */
	public void updateServerConfig(AbTestConfig config) {
		// The flag is reset to true before each fetch and ends false only when fetchConfig returns
		// -2.
		configAvailable = true;
		LogUtil.logDebugMessage("ServerABTest", "更新服务器配置");
		int status = config.fetchConfig();
		if (status == -2) {
			configAvailable = false;
		}
	}

	// 服务器调控手机行为,刷新所有配置信息
	public void refreshAllConfigs() {
		Iterator it = serverConfigs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			AbTestConfig value = (AbTestConfig) entry.getValue();
			// The retry count is reset and the fetch then runs whatever the config's age.
			value.resetRetryCount();
			//强制更新
			value.fetchConfig();
		} // end of while
	}// end of refreshAllConfigs

	// 更新过期的配置信息,配置时间默认8h
	public void refreshConfigIfExpired(AbTestConfig config) {
		LogUtil.logDebugMessage("ServerABTest", "开始手动的更新服务器配置");
		// 配置对应的SP存在时才检查更新时间
		SharedPreferences prefs = PreferenceStore
				.getMultiProcessPrefs(config.getPrefName());
		// The age check runs only when the config's multi-process preferences are available;
		// otherwise nothing is fetched.
		if (prefs != null) {
			// 获取更新时间
			long updateTime = config.getUpdateTime();
			// 与当前时间差
			Calendar calendar = Calendar.getInstance();
			// 28800000 ms is 8 h. A config updated 9 h ago gives 32400000, which is larger, so it
			// is fetched again.
			if (calendar.getTimeInMillis() - updateTime > 28800000L) {
				// 配置时间过期了，更新服务器中的配置
				updateServerConfig(config);
			}
		} // end of if(prefs!=null)
		return;
	} // end of refreshConfigIfExpired

	/***
	 * 注册8小时轮询
	 */
	public void registerAbTestPoll() {
		LogUtil.logDebugMessage("ServerABTest", "开始注册8小时轮询");
		AlarmScheduler scheduler = AlarmScheduler
				.getInstance(TouchHelperApplication.getAppContext());
		// The first poll fires 8 h from now, and AlarmScheduler's case 2 schedules each later
		// poll.
		scheduler.schedule(2, 28800000L);
	}

}
