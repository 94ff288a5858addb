/*
 * Background service that runs location and weather refresh through one Handler created in
 * onCreate. onStartCommand first tries the city saved in SettingsManager and locates the device
 * only when none is saved. Updater callbacks, two Timers and the saved-city path all post numeric
 * codes to serviceHandler. Depending on the code it fetches weather for a city, schedules hourly
 * refreshes or ten-minute retries after location failures, and forwards results or errors to
 * WeatherManager. serviceHandler must exist before weatherUpdater is built, since the updater
 * keeps that handler.
 */
package com.sytadex.go.toucher.weather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.go.weather.model.CityInfo;
import com.go.weather.model.WeatherInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 天气更新服务
 */
public class WeatherService extends Service {

	/**
	 * Static, so TimerTask threads can reach it; each task checks it for null before posting.
	 */
	public static Handler serviceHandler;

	public static WeatherUpdater weatherUpdater;

	public static CityInfo currentWeather = null;

	/**
	 * City and build time of the last fetch, compared against each new city to skip a refetch
	 * within an hour.
	 */
	private WeatherData weatherBean;

	private Timer hourlyTimer;

	private TimerTask hourlyTask;

	private Timer interval_10m;

	private TimerTask currentWeatherRemindTask;

	int count = 0;
	/**
	 * Ten minutes and one hour in milliseconds: 600000 and 3600000.
	 */
	final int time_intervals = 10 * 60 * 1000;
	final int hour_time_intervals = 60 * 60 * 1000;

	/**
	 * True only while an update started by onStartCommand or the hourly timer is pending, so only
	 * those failures arm the ten-minute retry.
	 */
	private boolean isTimerLaunched;

	/**
	 * Set by the first city message; after that, each later city message fetches without the
	 * one-hour check.
	 */
	private boolean isUpdating;

	@Override
	public void onCreate() {
		isUpdating = false;
		serviceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 256 comes from the hourly task; setting isTimerLaunched lets a failed location
				// arm the ten-minute retry.
				if (msg.what == 256) {
					// 每小时定时更新
					if (weatherUpdater != null) {
						isTimerLaunched = true;
						weatherUpdater.startUpdate(10);
					}
				} else if (msg.what == 512) {
					// 每10分钟检查一次
					boolean isSucessLoadDBData = loadCachedWeather();
					if (isSucessLoadDBData == false) {
						if (weatherUpdater != null) {
							weatherUpdater.startUpdate(10);
						}
					}
				} else {
					switch (msg.what) {
					case 2:
					case 3:
					case 5:
						// 定位失败
						if (isTimerLaunched) {
							isTimerLaunched = false;
							if (interval_10m != null
									&& currentWeatherRemindTask != null) {
								// Timer.schedule throws if the task was already scheduled or
								// cancelled; the exception is caught and ignored here.
								try {
									interval_10m.schedule(
											currentWeatherRemindTask,
											time_intervals, time_intervals);
								} catch (Exception e) {
								}
							} else {
								// After a city arrives the timer is cancelled and nulled, and a
								// cancelled Timer takes no new tasks, so fresh ones are built.
								interval_10m = new Timer();
								currentWeatherRemindTask = new TimerTask() {
									@Override
									public void run() {
										if (serviceHandler != null) {
											serviceHandler
													.sendEmptyMessage(512);
										}
									}
								};
								interval_10m.schedule(
										currentWeatherRemindTask,
										time_intervals, time_intervals);
							}
						}
						// Failures reach WeatherManager with a null list, so listeners are
						// notified while the old weather is kept.
						notifyManager(msg.what, null);
						break;
					case 4:
						// 已获取城市信息
						if (interval_10m != null) {
							interval_10m.cancel();
						}
						if (currentWeatherRemindTask != null) {
							currentWeatherRemindTask.cancel();
						}
						currentWeatherRemindTask = null;
						interval_10m = null;

						if (msg.obj != null) {
							CityInfo bean = (CityInfo) msg.obj;
							WeatherHolder.currentWeather = new CityInfo(bean.getCityId(),
									bean.getCityName(), bean.getStateName(), bean.getCountryName(), bean.getLatitude(),
									bean.getLongitude());
						}

						CityInfo currentCityInfo = (CityInfo) msg.obj;
						// 若一小时内已获取过同一城市的天气，则不立即刷新，只安排定时更新
						if (!isUpdating) {
							isUpdating = true;
							// Example: if the same city was fetched 20 minutes ago, interval is
							// 3600000 − 1200000 = 2400000 ms, so the next hourly update comes in
							// 40 minutes and nothing is fetched now.
							if (weatherBean != null
									&& System.currentTimeMillis()
											- weatherBean.getBuildTime() <= hour_time_intervals
									&& currentCityInfo.getCityId().equals(
											weatherBean.getCityId())) {
								long interval = hour_time_intervals
										- (System.currentTimeMillis() - weatherBean
												.getBuildTime());
								if (hourlyTimer != null && hourlyTask != null) {
									hourlyTimer.schedule(hourlyTask, interval,
											hour_time_intervals);// 重复提醒
								}
							} else {
								// A different city, or no fetch within the hour: record the city,
								// fetch now, and start the hourly cycle one hour out.
								if (weatherBean == null) {
									weatherBean = new WeatherData();
								}
								weatherBean.setCityId(currentCityInfo.getCityId());
								weatherBean.setCityName(currentCityInfo
										.getCityName());
								weatherUpdater
										.fetchInBackground(currentCityInfo);

								if (hourlyTimer != null && hourlyTask != null) {
									hourlyTimer.schedule(hourlyTask,
											hour_time_intervals,
											hour_time_intervals);
								}
							}
						} else {
							if (weatherBean == null) {
								weatherBean = new WeatherData();
							}
							weatherBean.setCityId(currentCityInfo.getCityId());
							weatherBean.setCityName(currentCityInfo
									.getCityName());
							weatherUpdater.fetchInBackground(currentCityInfo);
						}
						break;
					case 10:
						notifyManager(msg.what, null);
						break;
					case 11:
						notifyManager(msg.what, null);
						break;
					case 12:
						notifyManager(msg.what, null);
						break;
					case 13:
						// 已获取天气信息
						if (msg.obj != null
								&& msg.obj instanceof WeatherInfo) {
							// Stamping the time here is what lets case 4 skip a refetch within the
							// hour.
							weatherBean.setBuildTime(System.currentTimeMillis());
							notifyManager(msg.what, (WeatherInfo)msg.obj);
						}
						break;
					default:
						break;
					}
				}
			}
		};

		// 启动定时提醒
		hourlyTimer = new Timer();
		hourlyTask = new TimerTask() {
			@Override
			public void run() {
				if (serviceHandler != null) {
					serviceHandler
							.sendEmptyMessage(256);
				}
			}
		};

		// Built ahead of time so the first location failure can schedule it directly.
		interval_10m = new Timer();
		currentWeatherRemindTask = new TimerTask() {
			@Override
			public void run() {
				if (serviceHandler != null) {
					serviceHandler
							.sendEmptyMessage(512);
				}
			}
		};
		weatherUpdater = new WeatherUpdater(this, serviceHandler);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (hourlyTimer != null) {
			hourlyTimer.cancel();
			hourlyTimer = null;
		}
		if (hourlyTask != null) {
			hourlyTask.cancel();
			hourlyTask = null;
		}

		if (interval_10m != null) {
			interval_10m.cancel();
			interval_10m = null;
		}
		if (currentWeatherRemindTask != null) {
			currentWeatherRemindTask.cancel();
			currentWeatherRemindTask = null;
		}
		if (weatherUpdater != null) {
			weatherUpdater.stopLocating();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A saved city is posted as message 4 at once; otherwise locating starts, and
		// isTimerLaunched lets a failure arm the ten-minute retry.
		boolean isSucessLoadDBData = loadCachedWeather();
		if (isSucessLoadDBData == false) {
			if (weatherUpdater != null) {
				isTimerLaunched = true;
				weatherUpdater.startUpdate(10);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 加载天气缓存数据
	 */
	private boolean loadCachedWeather() {
		// Success only means a saved city was posted; the fetch itself happens later on the
		// handler.
		boolean success = false;
		CityInfo currentCityInfo = SettingsManager.getInstance(this)
				.getWeatherLocation();
		if (currentCityInfo != null) {
			Message msg = new Message();
			msg.obj = currentCityInfo;
			msg.what = 4;
			serviceHandler.sendMessage(msg);
			success = true;
		}
		return success;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 通知天气manager更新
	 * 
	 * @param msgid error msgid
	 */
	private void notifyManager(int msgid, WeatherInfo weather) {
		// Only 13 carries weather, wrapped as a one-item list; every other code sends a null list.
		if (msgid == 13) {
			List<WeatherInfo> list = new ArrayList<WeatherInfo>();
			list.add(weather);
			WeatherManager.getInstance().notifyDataChanged(list, msgid);
		} else {
			WeatherManager.getInstance().notifyDataChanged(null, msgid);
		}
	}

}
