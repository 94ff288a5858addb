/*
 * Holds the display rules for each ad position, taken from the A/B test server. One instance per
 * position is cached in a static map, and each instance is persisted in its own multi-process
 * preference file. getConfigForPosition returns the cached instance, filling it either from
 * defaults plus a server fetch or from saved preferences. The callback of the request built by
 * obtainResource parses every returned cfg entry into the cached instance for its position and
 * saves it. shouldShowAd checks the rules in a fixed order against daily request and show
 * counters, which recordRequest and recordShow keep in preferences.
 */
package com.sytadex.go.touchhelperex.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.toucher.util.ToucherUtils;
import com.sytadex.go.touchhelperex.advert.AdManager2;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PreferenceStore;
import com.sytadex.utils.net.NetCallback;
import com.sytadex.utils.net.request.HttpRequest;
import com.sytadex.utils.net.response.StringResponseHandler;
import com.sytadex.utils.net.result.NetResult;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAbTestConfig extends AbTestConfig {

	/**
	 * Passed as sid and cid in every request this class builds.
	 */
	private static String requestSid = "95";
	private static String requestCid = "68";

	/**
	 * The preference file name is this prefix plus the position; for example, position 2 uses
	 * preference_ad_name_2.
	 */
	public static String prefAdNamePrefix = "preference_ad_name_";
	public static String prefUpdateTime = "preference_update_time";

	private static int defaultShowLimit = 999;
	private static int defaultEntrance = 1;
	/**
	 * Keys that store each config field inside a position's preference file; saveConfig and
	 * loadConfig must use the same key for each field.
	 */
	private static String keyAbTestId = "ad_ab_test_id";
	private static String keyAdPosition = "ad_position";
	private static String keyAdEnable = "ad_enable";
	private static String keyAdFirstCheck = "ad_first_check";
	private static String keyAdStyle = "ad_style";
	private static String keyScreenStartShows = "screen_start_shows_ad_times";
	private static String keyAdShowInterval = "ad_show_interval";
	private static String keyMaxAdShowTimes = "max_ad_show_times";
	private static String keyAdOpenMode = "ad_open_mode";
	private static String keyAdId = "ad_id";
	private static String keyAdTimeStart1 = "ad_time_start_1";
	private static String keyAdTimeEnd1 = "ad_time_end_1";
	private static String keyAdTimeStart2 = "ad_time_start_2";
	private static String keyAdTimeEnd2 = "ad_time_end_2";

	/**
	 * Daily counters, plus timestamps that show which day each counter belongs to; a counter whose
	 * date is not today reads as zero.
	 */
	private static String keyAdCurrentShowTimes = "ad_current_show_times";
	private static String keyAdCurrentRequestTimes = "ad_current_request_times";
	private static String keyAdLastShowDate = "ad_last_show_date";
	private static String keyAdRecordShowDate = "ad_record_show_date";
	private static String keyAdRecordRequestDate = "ad_record_request_date";
	
	private static String keyAdOperationMutable = "ad_operation_mutable";
	private static String keyAdInitialMode = "ad_initial_mode";

	// cache the ad config
	private static Map configCache = new HashMap();

	private boolean configReady = false;

	/**
	 * Stays -1 until setAdPosition or loadConfig assigns it; applyDefaultConfig and getPrefName
	 * depend on it, so it must be set first.
	 */
	private int adPosition = -1;
	private int firstCheckMinutes = -1;
	private List adList = null;

	private int cfgId = 0;

	private int showCount = 0; // 已经显示次数

	private int adLayout = 0;
	// 广告位开启关闭参数
	// true 正常显示
	// false 不显示
	private boolean adEnabled = false;
	// 请求次数达到该值后才显示广告
	private int screenStartShows = 0;
	// 广告展示间隔
	// 广告展示的间隔时间（分钟数）：-1：即无间隔
	private int showInterval = 0; // 分 钟
	// 最大显示限制
	// -1 无限制
	private int maxShowTimes = 0;
	// 打开方式
	private int openMode = 0;

	/**
	 * Hours of the day that bound the two display windows for position 2; shouldShowAd multiplies
	 * them by 60 to compare in minutes.
	 */
	private int timeStart1 = 0;
	private int timeEnd1 = 0;
	private int timeStart2 = 0;
	private int timeEnd2 = 0;

	private int adId = 0;

	private boolean operationMutable = false;
	private int initialMode = 0;

	/**
	 * Used in place of the parent's abTestId and retryEnabled through the overridden accessors
	 * below. retryEnabled2 is true while the instance still holds defaults and needs saved or
	 * server data.
	 */
	private String abTestId2 = "-1";
	private boolean retryEnabled2 = false;

	public AdAbTestConfig() {
		super();
	}

	public boolean isAdEnabled() {
		return adEnabled;
	}

	public void setAdEnabled(boolean adEnabled) {
		this.adEnabled = adEnabled;
	}

	public void setScreenStartShows(int screenStartShows) {
		this.screenStartShows = screenStartShows;
	}

	public int getShowInterval() {
		return showInterval;
	}

	public void setShowInterval(int showInterval) {
		this.showInterval = showInterval;
	}

	public void setTimeStart1(int timeStart) {
		this.timeStart1 = timeStart;
	}

	public void setTimeEnd1(int timeEnd) {
		this.timeEnd1 = timeEnd;
	}

	public void setTimeStart2(int timeStart) {
		this.timeStart2 = timeStart;
	}

	public void setTimeEnd2(int timeEnd) {
		this.timeEnd2 = timeEnd;
	}

	public int getMaxShowTimes() {
		return maxShowTimes;
	}

	public void setMaxShowTimes(int maxShowTimes) {
		this.maxShowTimes = maxShowTimes;
	}

	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public void setCfgId(int cfgId) {
		this.cfgId = cfgId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setAdLayout(int adLayout) {
		this.adLayout = adLayout;
	}

	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}

	/**
	 * 首次检查时间
	 */
	public int getFirstCheckMinutes() {
		return firstCheckMinutes;
	}

	public void setFirstCheckMinutes(int firstCheckMinutes) {
		this.firstCheckMinutes = firstCheckMinutes;
	}

	/**
	 * 设置abTestId
	 */
	@Override
	public void setAbTestId(String abTestId) {
		this.abTestId2 = abTestId;
	}

	/**
	 * 重写父类的方法
	 */
	@Override
	public boolean isRetryEnabled() {
		return retryEnabled2;
	}

	/**
	 * 重写父类的方法
	 */
	@Override
	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled2 = retryEnabled;
	}

	/**
	 * Resets every rule to built-in values, then adjusts positions 1, 2 and 3, so adPosition must
	 * already be set. For example, position 1 may show after one request with at most one show a
	 * day. Position 2 gets a 90-minute first check and a 720-minute interval. The time-window
	 * fields are left as they are, because shouldShowAd uses fixed windows while retryEnabled2 is
	 * true.
	 */
	public void applyDefaultConfig() {

		LogUtil.logDebugMessage("ABConfig", "设置为默认的配置");

		configReady = true;

		this.adEnabled = false;
		this.adLayout = 1; 
		this.screenStartShows = 4; 
		this.showInterval = 3; 
		this.maxShowTimes = -1;
		this.openMode = 2; 

		this.abTestId2 = "-1";
		this.firstCheckMinutes = -1;
		
		this.initialMode = 0;
		this.operationMutable = false;

		switch (adPosition) {
		case 1: 
			adId = 3068;
			screenStartShows = 1;
			maxShowTimes = 1;
			break;
		case 2: 
			adId = 3070;
			firstCheckMinutes = 90;
			showInterval = 12 * 60;
			break;
		
		case 3: 
			adId = 3168;
			break;
		default:
			break;
		}

		retryEnabled2 = true;
	}

	@Override
	public String getPrefName() {
		return prefAdNamePrefix + adPosition;
	}

	public String getUpdateTimeKey() {
		return prefUpdateTime;
	}

	@Override
	public long getUpdateTime() {
		// Returns 0 when nothing was saved, whereas loadConfig uses -1 as its never-saved marker.
		return PreferenceStore.getMultiProcessPrefs(getPrefName()).getLong(prefUpdateTime, 0);
	}

	@Override
	public void onWifiConnected() {
		super.onWifiConnected();
	}

	@Override
	public void onMobileConnected() {
		super.onMobileConnected();
	}

	@Override
	public void onNetworkAvailable() {
		super.onNetworkAvailable();
	}

	@Override
	public void onNetworkLost() {
		super.onNetworkLost();
	}

	/**
	 * Builds the request with entrance 1. If the URL cannot be parsed, it counts a failed attempt
	 * and returns null.
	 */
	@Override
	public HttpRequest obtainResource(Context context) {
		int entrance = defaultEntrance;

		LogUtil.logDebugMessage("ABConfig", "申请正式服务器");

		String requestUrl = buildRequestUrl(context, requestSid, requestCid, entrance);
		LogUtil.logDebugMessage("ABConfig", "请求url： " + requestUrl);
		HttpRequest httpRequest = null;
		try {
			httpRequest = new HttpRequest(requestUrl, new NetCallback() {
				@Override
				public void onStart(HttpRequest httpRequest) {
				}

				@Override
				public void onFinish(HttpRequest httpRequest, NetResult result) {
					String response = result.getData().toString();
					LogUtil.logDebugMessage(
							"ABConfig",
							"请求结果response： "
									+ ((response != null) ? response
											: "response is null!"));

					// Locks the same map as getConfigForPosition, so cache updates here do not
					// interleave with its lookups and insertions.
					synchronized (configCache) {
						try {
							// Expects datas.infos.cfgs as an array of per-position entries and
							// datas.infos.abtest_id; bad JSON or any missing level jumps to the
							// catch and counts a failed attempt.
							JSONObject jObject = new JSONObject(response);

							JSONObject jsonDatas = jObject
									.getJSONObject("datas");
							JSONArray jsonArray = jsonDatas.getJSONObject(
									"infos").getJSONArray("cfgs");

							String responseAbTestId = jsonDatas.getJSONObject(
									"infos").get("abtest_id").toString();

							for (int i = 0; i < jsonArray.length(); ++i) {

								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);

								int configId = 0;
								int adId = 0;

								int adPosition = 0;

								int adSwitch = 0;
								int adLayout = 0;
								int adFirstShow = 0;
								int adTopLimit = 0;
								int adTriggerType = 0;
								int adInterval = 0;
								int adTimeStart1 = 0;
								int adTimeEnd1 = 0;
								int adTimeStart2 = 0;
								int adTimeEnd2 = 0;
								int adFirstCheck = 0;

								// optInt gives 0 for an absent or non-numeric field, so a missing
								// value becomes 0 instead of an error; an entry without
								// ad_position is filed under position 0.
								configId = jsonObject.optInt("cfg_id");
								adId = jsonObject.optInt("cfg_tb_id");
								adPosition = jsonObject.optInt("ad_position");
								adSwitch = jsonObject.optInt("ad_switch");
								adLayout = jsonObject.optInt("ad_layout");
								adFirstShow = jsonObject
										.optInt("ad_show_first");
								adTopLimit = jsonObject
										.optInt("ad_show_toplimit");
								adTriggerType = jsonObject
										.optInt("ad_trigger_type");
								adInterval = jsonObject
										.optInt("ad_interval_time");
								adTimeStart1 = jsonObject
										.optInt("ad_time_start_1");
								adTimeEnd1 = jsonObject.optInt("ad_time_end_1");
								adTimeStart2 = jsonObject
										.optInt("ad_time_start_2");
								adTimeEnd2 = jsonObject.optInt("ad_time_end_2");

								adFirstCheck = jsonObject.optInt("check_first");

								AdAbTestConfig abTestConfig;

								// 填充到内存
								if (configCache.get(adPosition) != null) {
									abTestConfig = (AdAbTestConfig) configCache
											.get(adPosition);
								} else {
									abTestConfig = new AdAbTestConfig();
									configCache.put(adPosition, abTestConfig);
								}

								abTestConfig.setCfgId(configId);
								abTestConfig.setAdId(adId);
								abTestConfig.setAdPosition(adPosition);
								// Only the value 1 enables the slot.
								abTestConfig.setAdEnabled((adSwitch == 1) ? true
										: false);
								abTestConfig.setAdLayout(adLayout);
								abTestConfig.setScreenStartShows(adFirstShow);
								abTestConfig.setMaxShowTimes(adTopLimit);
								abTestConfig.setOpenMode(adTriggerType);
								abTestConfig.setShowInterval(adInterval);
								abTestConfig.setTimeStart1(adTimeStart1);
								abTestConfig.setTimeEnd1(adTimeEnd1);
								abTestConfig.setTimeStart2(adTimeStart2);
								abTestConfig.setTimeEnd2(adTimeEnd2);
								abTestConfig.setFirstCheckMinutes(adFirstCheck);

								abTestConfig.setAbTestId(responseAbTestId);

								// Marks the instance as server-sourced, so getConfigForPosition
								// neither reloads nor refetches it.
								abTestConfig.setRetryEnabled(false);

								// Saves to the entry's own position file and stamps the update
								// time that loadConfig checks.
								abTestConfig.saveConfig();

								LogUtil.logDebugMessage("ABConfig", "更新服务器配置="
										+ jsonObject.toString());

								// Clears this instance's failure count once an entry is stored. An
								// empty cfgs array stores nothing and leaves the count unchanged,
								// and an exception partway through keeps the entries already
								// saved.
								resetRetryCount();
							}

						} catch (Exception e) {
							e.printStackTrace();
							incrementRetryCount();
						}
					}
				}

				@Override
				public void onException(HttpRequest httpRequest, int exception) {
					// A network failure counts toward the three-attempt limit in fetchConfig.
					incrementRetryCount();
				}
			});

			httpRequest.setRetryTime(3);
			httpRequest.setProtocol(0);

			/**
			 * 使用string回调
			 */
			httpRequest.setOperator(new StringResponseHandler());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			LogUtil.logDebugMessage("ABConfig", "更新失败=");
			incrementRetryCount();
		}

		return httpRequest;
	}

	/**
	 * 获取指定位置广告的配置,如果尚未初始化会进行初始化
	 */
	public AdAbTestConfig getConfigForPosition(int position) {
		// For a cached instance still on defaults, it tries saved preferences and fetches from the
		// server only when none were saved. For a new position, the position is set before the
		// defaults so the per-position switch and preference name use it. The instance is cached
		// before fetchConfig, so the server callback updates this same object.
		synchronized (configCache) {
			AdAbTestConfig abTestConfig;
			if (configCache.get(position) != null) {
				abTestConfig = (AdAbTestConfig) configCache.get(position);
				if(abTestConfig.isRetryEnabled()){
					if(!abTestConfig.loadConfig()){
						abTestConfig.fetchConfig();
					}
				}
			} else {
				abTestConfig = new AdAbTestConfig();
				abTestConfig.setAdPosition(position);
				abTestConfig.applyDefaultConfig();
				configCache.put(position, abTestConfig);

				abTestConfig.fetchConfig();
			}

			return abTestConfig;
		}
	}

	/**
	 * 记录展示
	 */
	public void recordShow() {
		// Today's count restarts at zero once the stored date is no longer today; for example, two
		// shows yesterday and none today stores 1. The count and the date are committed
		// separately.
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());

		int currentTimes = getShowsToday();
		++currentTimes;

		preferences.edit().putInt(keyAdCurrentShowTimes, currentTimes).commit();
		preferences.edit()
				.putLong(keyAdRecordShowDate,
						Calendar.getInstance().getTimeInMillis()).commit();

		updateLastShowTime();
	}

	/**
	 * 记录请求
	 */
	public void recordRequest() {
		// Same daily restart as recordShow, applied to the request counter.
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());
		int currentTimes = getRequestsToday();
		++currentTimes;

		preferences
				.edit()
				.putInt(keyAdCurrentRequestTimes,
						currentTimes).commit();

		preferences
				.edit()
				.putLong(keyAdRecordRequestDate,
						Calendar.getInstance().getTimeInMillis()).commit();
	}

	private int getShowsToday() {
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());

		int currentTimes = 0;

		// A missing date defaults to 0, the 1970 epoch, which never matches today, so the count
		// reads 0. Year and day of year are compared in the calendar that Calendar.getInstance
		// returns.
		long recordDate = preferences.getLong(keyAdRecordShowDate, 0);
		Calendar recordCalendar = Calendar.getInstance();
		recordCalendar.setTimeInMillis(recordDate);

		Calendar nowCalendar = Calendar.getInstance();

		if ((recordCalendar.get(Calendar.YEAR) == nowCalendar
				.get(Calendar.YEAR) && recordCalendar
				.get(Calendar.DAY_OF_YEAR) == nowCalendar
				.get(Calendar.DAY_OF_YEAR))) {
			currentTimes = preferences.getInt(keyAdCurrentShowTimes, 0);
		}

		return currentTimes;
	}

	private int getRequestsToday() {
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());
		int currentTimes = 0;

		long recordDate = preferences.getLong(keyAdRecordRequestDate, 0);
		Calendar recordCalendar = Calendar.getInstance();
		recordCalendar.setTimeInMillis(recordDate);

		Calendar nowCalendar = Calendar.getInstance();

		if ((recordCalendar.get(Calendar.YEAR) == nowCalendar
				.get(Calendar.YEAR) && recordCalendar
				.get(Calendar.DAY_OF_YEAR) == nowCalendar
				.get(Calendar.DAY_OF_YEAR))) {
			currentTimes = preferences.getInt(keyAdCurrentRequestTimes, 0);
		}

		return currentTimes;
	}

	private int getShowCount() {
		return getShowsToday();
	}

	private int getRequestCount() {
		return getRequestsToday();
	}

	private long getLastShowTime() {
		return PreferenceStore.getMultiProcessPrefs(getPrefName()).getLong(
						keyAdLastShowDate, 0);
	}

	public void updateLastShowTime() {
		// Stores the current time for this position's interval check. Positions 1 and 2 also
		// update the time kept in AdManager2, which shouldShowAd checks for both.
		PreferenceStore.getMultiProcessPrefs(getPrefName())
				.edit()
				.putLong(keyAdLastShowDate,
						Calendar.getInstance().getTimeInMillis()).commit();
		if (isSpecialPosition()) {
			AdManager2.getInstance().setLastFakeShowTime(System.currentTimeMillis());
		}
	}

	/**
	 * 是否为位置1或位置2的广告位
	 */
	private boolean isSpecialPosition() {
		return adPosition == 1
				|| adPosition == 2;
	}

	/**
	 * 保存当前配置
	 */
	public void saveConfig() {	
		// Writes every rule plus the current time under the update-time key in one commit; that
		// stamp is what lets loadConfig succeed afterward.
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());

		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(keyAdEnable, adEnabled);

		editor.putInt(keyAdStyle, adLayout);
		editor.putInt(keyScreenStartShows, screenStartShows);
		editor.putInt(keyAdShowInterval, showInterval);
		editor.putInt(keyMaxAdShowTimes, maxShowTimes);
		editor.putInt(keyAdOpenMode, openMode);
		editor.putInt(keyAdId, adId);
		editor.putString(keyAbTestId, abTestId2);

		editor.putInt(keyAdPosition, adPosition);
		editor.putInt(keyAdFirstCheck, firstCheckMinutes);
		editor.putInt(keyAdTimeStart1, timeStart1);
		editor.putInt(keyAdTimeEnd1, timeEnd1);
		editor.putInt(keyAdTimeStart2, timeStart2);
		editor.putInt(keyAdTimeEnd2, timeEnd2);
		
		
		editor.putBoolean(keyAdOperationMutable, operationMutable);
		editor.putInt(keyAdInitialMode, initialMode);
		

		long timeMillis = Calendar.getInstance().getTimeInMillis();
		editor.putLong(getUpdateTimeKey(), timeMillis);

		editor.commit();
	}

	public boolean loadConfig() {
		SharedPreferences preferences = PreferenceStore.getMultiProcessPrefs(getPrefName());

		long updateTime = preferences.getLong(getUpdateTimeKey(), -1);

		if (updateTime == -1) {
			// 如果默认的时间是-1，则表示没有保存过配置文件
			return false;
		}

		// Defaults here apply only to keys missing from a file that has an update time; for
		// example, missing window keys give hours 8 to 12 and 18 to 20.
		adEnabled = preferences.getBoolean(keyAdEnable, false);
		adLayout = preferences.getInt(keyAdStyle, 0);
		screenStartShows = preferences.getInt(keyScreenStartShows, 0);
		showInterval = preferences.getInt(keyAdShowInterval, 3);
		maxShowTimes = preferences.getInt(keyMaxAdShowTimes, -1);
		openMode = preferences.getInt(keyAdOpenMode, 0);
		adId = preferences.getInt(keyAdId, 0);
		abTestId2 = preferences.getString(keyAbTestId, "-1");
		adPosition = preferences.getInt(keyAdPosition, -1);
		firstCheckMinutes = preferences.getInt(keyAdFirstCheck, -1);
		timeStart1 = preferences.getInt(keyAdTimeStart1, 8);
		timeEnd1 = preferences.getInt(keyAdTimeEnd1, 12);
		timeStart2 = preferences.getInt(keyAdTimeStart2, 18);
		timeEnd2 = preferences.getInt(keyAdTimeEnd2, 20);
		
		operationMutable = preferences.getBoolean(keyAdOperationMutable, false);
		initialMode = preferences.getInt(keyAdInitialMode, 0);


		// Saved data counts as final, so getConfigForPosition stops reloading and fetching.
		retryEnabled2 = false;

		return true;
	}

	/**
	 * 是否显示广告
	 */
	public boolean shouldShowAd(boolean increment) {

		AdAbTestConfig abTestConfig = null;
		int position = adPosition;

		// The enabled flag and show interval are read from the cached instance for this position,
		// which may be a different object from this one. The start count, show limit, time windows
		// and first-check delay come from this object's own fields.
		abTestConfig = getConfigForPosition(position);

		// Positions 1 and 2 share the time held by AdManager2. A show at either within the past
		// hour (0 < elapsed < 3,600,000 ms) blocks both; -1 means none was recorded.
		if (isSpecialPosition()) {
			long lastFakeShowTime = AdManager2.getInstance()
					.getLastFakeShowTime();
			if (lastFakeShowTime != -1) {
				long showInterval = System.currentTimeMillis()
						- lastFakeShowTime;
				if (showInterval > 0 && showInterval < 3600 * 1000) {

					LogUtil.logDebugMessage("ABConfig", "广告位关闭，不显示广告,位置=" + position
							+ " fake ad not one hour");
					return false;
				}
			}
		}

		if (!abTestConfig.isAdEnabled()) {
			LogUtil.logDebugMessage("ABConfig", "广告位关闭，不显示广告,位置=" + position);

			return false;
		}

		// Read before recordRequest, so the current call is not counted. With screenStartShows 4,
		// calls that see 0 to 3 earlier requests are refused, and the fifth request of the day is
		// the first that can pass.
		int requestTimes = getRequestCount();

		if (increment) {
			recordRequest();
		}

		if (requestTimes < screenStartShows) {
			LogUtil.logDebugMessage("ABConfig", String.format(
					"当前次数%d,开始次数%d,位置=%d,没有超过，不显示广告", requestTimes,
					screenStartShows, position));
			return false;
		}

		int showTimes = getShowCount();

		// -1 disables the cap; with a cap of 1 and one show already recorded today, 1 >= 1
		// refuses.
		if (showTimes >= getMaxShowTimes()
				&& getMaxShowTimes() != -1) {
			LogUtil.logDebugMessage(
					"ABConfig",
					String.format("当前次数%d,开始次数%d,位置=%d,超过最大显示次数，不显示广告",
							requestTimes, screenStartShows,
							position));
			return false;
		}

		// Only position 2 is limited to time windows, compared in minutes since midnight with
		// strict bounds. For example, 9:30 is 570, which lies between 480 and 720, but exactly
		// 8:00 is refused. The configured hours replace the fixed ones only once retryEnabled2 is
		// false.
		if (2 == position) {
			Calendar instance = Calendar.getInstance();

			int startTime1 = 8 * 60;
			int endTime1 = 12 * 60;
			int startTime2 = 18 * 60;
			int endTime2 = 20 * 60;

			// 非默认配置时使用配置中的显示时间段
			if (!retryEnabled2) {
				startTime1 = this.timeStart1 * 60;
				endTime1 = this.timeEnd1 * 60;
				startTime2 = this.timeStart2 * 60;
				endTime2 = this.timeEnd2 * 60;
			}

			int currentTime = instance.get(Calendar.HOUR_OF_DAY) * 60
					+ instance.get(Calendar.MINUTE);

			if ((currentTime > startTime1 && currentTime < endTime1)
					|| (currentTime > startTime2 && currentTime < endTime2)) {

			} else {
				LogUtil.logDebugMessage("ABConfig", "不满足显示时间区间，不显示解锁广告,Position="+position);
				return false;
			}
		}

		long installTime = ToucherUtils.getInstallTime(TouchHelperApplication
				.getInstance().getApplicationContext());
		long now = Calendar.getInstance().getTimeInMillis();

		// Converts minutes to milliseconds; for example, 90 gives 5,400,000. Within that time
		// since install the ad is refused, and -1 skips the check.
		long maxFirstInstall = getFirstCheckMinutes() * 60 * 1000;

		if (maxFirstInstall > now - installTime
				&& getFirstCheckMinutes() != -1) {
			LogUtil.logDebugMessage("ABConfig", "未大于首次安装时间，不显示解锁广告");
			return false;
		}

		long lastShowTime = getLastShowTime();

		// -1 means no interval. Otherwise, a gap from 0 up to and including the interval refuses;
		// for example, 3 minutes blocks until 180,000 ms have passed. A negative gap, such as
		// after the clock moves back, does not block.
		if (abTestConfig.getShowInterval() != -1) {
			long interval = abTestConfig.getShowInterval() * 60 * 1000;
			long nowTime = Calendar.getInstance().getTimeInMillis();

			if (nowTime - lastShowTime <= interval
					&& nowTime - lastShowTime >= 0L) {
				LogUtil.logDebugMessage("ABConfig", "没有超过时间间隔，不显示广告,位置="+ position);
				return false;
			}
		}

		LogUtil.logDebugMessage("ABConfig",
				String.format("当前次数%d,开始次数%d，已经显示的广告次数 = %d,,位置=%d,符合条件,显示广告",
						requestTimes, screenStartShows, showTimes,
						position));

		return true;
	}
}
