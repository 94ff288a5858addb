/*
 * Schedules and shows advertisement notifications through one process-wide instance.
 * scheduleNextNotification picks the next allowed hour slot from the config, using the last show
 * and fail times, and sets an alarm that starts NotificationSdkService with the chosen config
 * serialized into the intent. loadAndShow requests one ad, loads its icon (and its banner for
 * layout 2), then posts it under the fixed id 666. Both success and failure store a timestamp in
 * ShowStateManager and restart the service with the notification intent. A separate repeating
 * custom alarm restarts the service with the config intent every 8 hours.
 */
package com.syvato.notification.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.syvato.notification.util2.AlarmHelper;
import com.syvato.notification.util2.NotificationLog;
import com.syvato.notification.util.image.ImageLoader;
import com.syvato.notification.main.statistic.StatisticsEvents;
import com.syvato.notification.main.notification.NotificationFactory;
import com.syvato.notification.main.config.manager.ConfigManager;
import com.syvato.notification.main.config.manager.ShowStateManager;
import com.syvato.notification.main.config.bean.Config;
import com.syvato.notification.main.config.bean.NotificationAdTime;
import com.syvato.notification.main.config.bean.NotificationConfig;
import com.syvato.notification.main.core.HandleNotificationClickBroadcastReceiver;
import com.syvato.notification.main.core.NotificationRecord;
import com.syvato.notification.main.core.NotificationSdkService;
import com.syvato.notification.main.core.checker.StartChecker;
import com.syvato.notification.main.exposure.ExposureManager;
import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.ProductInfo;
import com.syvato.notification.util.NotificationConfigSerializer;
import com.syvato.notification.util.ServiceStarter;
import com.facebook.ads.NativeAd;
import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.CustomAlarmManager;
import com.evrotia.commerce.ad.AdErrorCodes;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.utils.ThemeUpdateChecker;

import java.util.Calendar;
import java.util.Random;

public class NotificationScheduler {
	/**
	 * Created lazily by getInstance and then reused for the whole process.
	 */
	private static NotificationScheduler instance;

	private Context context;
	/**
	 * Record of the last posted ad notification; showAdNotification sets it, and only
	 * clearShowingNotification resets it.
	 */
	private NotificationRecord showingNotification;
	
	/**
	 * Static, so one repeating config alarm exists per process; non-null means startConfigAlarm
	 * has already armed it, and cancelAll clears and nulls it so a later refresh can arm it again.
	 */
	private static CustomAlarm configAlarm;
	
	/**
	 * At most one connectivity receiver is kept; a new offline attempt unregisters the previous
	 * one before registering its own.
	 */
	private BroadcastReceiver networkReceiver;
	
	/**
	 * Exclusive upper bound of the random delay added to every scheduled show: 10 × 60 × 1000 =
	 * 600000 ms.
	 */
	private final int delayMillis = 10 * 60 * 1000;

	private NotificationScheduler(Context context) {
		this.context = context;
		// Removes any ad notification still posted under id 666 before this instance starts
		// tracking a new one; the constructor runs once, so this happens once per instance.
		cancelNotification();
		HandleNotificationClickBroadcastReceiver.register(context);
	}

	/**
	 * Throws on a null context even when the instance already exists; it keeps only the
	 * application context, so the singleton never holds an Activity.
	 */
	public static NotificationScheduler getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null.");
		}
		if (instance == null) {
			synchronized (NotificationScheduler.class) {
				if (instance == null) {
					instance = new NotificationScheduler(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public NotificationRecord getShowingNotification() {
		return showingNotification;
	}
	
	public void clearShowingNotification() {
		showingNotification = null;
	}
	
	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Same id that postNotification uses, so this removes exactly the ad notification; any
			// exception is swallowed.
			nm.cancel(666);
		} catch (Exception e) {}
	}

	/**
	 * 刷新配置信息，并重新调度下一个通知。
	 * 
	 * @param reloadConfig
	 *            是否需要强制重新加载配置信息。
	 */
	public boolean refresh(final boolean reloadConfig) {
		if (context == null) {
			return false;
		}

		if (reloadConfig) {
			ConfigManager.getInstance(context).updateConfig();
		}

		// 启动Service加载配置信息或显示通知。
		boolean started = ServiceStarter.startServiceSafely(context, NotificationSdkService.getConfigIntent(context));
		// A failed start is reported with code 2, but the config alarm is still armed below.
		if (!started) {
			StatisticsEvents.reportSdkFail(context, 2);
		}

		// Does nothing if the alarm is already armed, so repeated refresh calls don't stack
		// alarms.
		startConfigAlarm();
		// Returns true even when the service failed to start; false only when there is no context.
		return true;
	}
	
	/**
	 * 停用SDK功能，取消所有定时显示消息的任务和所有定时拉取配置文件的任务。
	 */
	public void disable() {
		// The disabled flag is stored first, then every pending alarm is cancelled.
		ShowStateManager.getInstance(context).setDisabled(true);
		cancelAll();
	}
	
	/**
	 * 取消定时显示消息的Alarm
	 */
	private void cancelNextShow() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationSdkService.class);
		intent.setAction("showNotification");
		// Cancelling needs an equal PendingIntent: same service, action "showNotification" and
		// request code 0. Intent matching ignores extras, so the scheduled alarm, which carries a
		// serialized config, is still matched.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 取消所有AlarmManager调度。
	 */
	private void cancelAll() {
		cancelNextShow();

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Both intents use request code 0, as scheduleAlarm does, so this cancels alarms such as
		// the post-install restart set with the config intent.
		PendingIntent pi = PendingIntent.getService(context, 0, NotificationSdkService.getConfigIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		pi = PendingIntent.getService(context, 0, NotificationSdkService.getNotificationIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		
		if (configAlarm != null) {
			configAlarm.clear();
			configAlarm = null;
		}
	}
	
	/**
	 * 启动AlarmManager闹钟。
	 * @param triggerTimeMillis 任务调度时间。
	 * @param intent 任务对应的Intent。
	 * @return 是否启动闹钟成功。
	 */
	private boolean scheduleAlarm(long triggerTimeMillis, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes a new alarm with an equal intent replace
		// the earlier one. Show intents differ only in extras, so each new schedule replaces the
		// pending show and its config.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean isSet = AlarmHelper.setAlarm(context, triggerTimeMillis, pi);
		if (isSet) {
			NotificationLog.debug(null, "Set alarm success.");
		} else {
			NotificationLog.debug(null, "Set alarm fail.");
		}
		return isSet;
	}
	
	/**
	 * 启动定时获取配置信息的闹钟，它会周期性地重启NotificationSdkService，并由NotificationSdkService负责加载配置信息。
	 */
	private void startConfigAlarm() {
		// Guard that keeps a single repeating config alarm.
		if (configAlarm == null) {
			// 距离下一次加载配置信息的时间。
			long timeSpanFromLast;

			ConfigManager configManager = ConfigManager.getInstance(context);
			if (configManager.isFirstLoad()) {
				// 首次加载时，等待一个完整的周期（8小时）。
				timeSpanFromLast = 28800000L;
			} else {
				// Time left until 8 hours after the last request; for example, a request 3 hours
				// ago gives 28800000 − 10800000 = 18000000 ms (5 hours). It can be zero or
				// negative when the last request is more than 8 hours old.
				timeSpanFromLast =  28800000L - (System.currentTimeMillis() - configManager.getLastRequestTime());
			}

			configAlarm = CustomAlarmManager.getInstance(context).getAlarm("notificationSdkGetConfig");
			// Alarm id 0: first fires after timeSpanFromLast, then repeats every 8 hours, each
			// time restarting the service with the config intent.
			configAlarm.alarmRepeat(0, timeSpanFromLast, 28800000L, true, new CustomAlarm.OnAlarmListener() {
				@Override
				public void onAlarm(int id) {
					ServiceStarter.startServiceSafely(context, NotificationSdkService.getConfigIntent(context));
				}
			});
			NotificationLog.debug(null, "Start get config alarm, triggerTimeMillis=" + timeSpanFromLast);
		}
	}
	
	/**
	 * 优先级从高到低判断下一个通知的下一次显示时间，并为下一次显示通知的任务启动闹钟。
	 * 
	 * @param config
	 * 配置的通知集合。
	 */
	public void scheduleNextNotification(Config config) {
		// 容错，通知集合为空时，需要重新加载配置信息。
		if (config == null || config.getNotificationConfigList() == null || config.getNotificationConfigList().isEmpty()) {
			// With no configs there is nothing to schedule, so the pending show alarm is cancelled
			// and the service is started again.
			NotificationLog.debug(null, "Empty configurations.");
			cancelNextShow();

			NotificationSdkService.start(context);
			return;
		}

		// 判断还有多少时间才能开始显示第一个通知。
		long canShowTimeMillis = System.currentTimeMillis();
		
		ShowStateManager configManager = ShowStateManager.getInstance(context);
		long lastShowTimeMillis = configManager.getLastShowTime();
		long lastFailTimeMillis = configManager.getLastFailTime();
		long currentTimeMillis = System.currentTimeMillis();
		// A non-zero last show or fail time means a notification was already attempted, so the
		// spacing rules apply instead of the install delay.
		if (lastShowTimeMillis > 0 || lastFailTimeMillis > 0) {
			// 刚上次已经显示过通知或加载广告失败，会受到频繁度的控制。
			
			// 本次显示时间应与上一次显示时间间隔 config.getShowAdSplit()分钟。
			long mustShowTimeMillis = lastShowTimeMillis + (long) config.getShowAdSplit() * 60 * 1000;  // 上次显示消息的下一可显示时间。
			// Example: last show at 10:00 with showAdSplit 60 gives mustShow 11:00, so at 10:20
			// canShow moves to 11:00. With only a fail time recorded, lastShow is 0 and mustShow
			// lies far in the past.
			if (currentTimeMillis < mustShowTimeMillis) {
				canShowTimeMillis = mustShowTimeMillis;
			}
			
			// 若距离上次加载广告失败没到频繁度限制，则按上次加载广告失败的频繁度限制；否则即可马上显示通知。
			if (canShowTimeMillis < lastFailTimeMillis) {
				canShowTimeMillis = lastFailTimeMillis;
			}
		} else {
			// 首次显示消息，不受频繁度影响。
			
			// 显示第一条消息时，需要判断距离安装的时间差，是否大于 config.getCanShowAdAfterInstallTime() 分钟。
			long installTimeMillis = NotificationSdk.getProductInfo().getInstallTimeMillis();
			// Example: install delay 30 minutes, installed at 9:00 → no show before 9:30.
			long showTimeMillisFromInstall = installTimeMillis + config.getCanShowAdAfterInstallTime() * 60L * 1000L;  // 安装之后的下一可显示时间。
			if (currentTimeMillis < showTimeMillisFromInstall) {
				canShowTimeMillis = showTimeMillisFromInstall;
				
				// 到可显示时间时重启SDK。
				scheduleAlarm(canShowTimeMillis, NotificationSdkService.getConfigIntent(context));

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(canShowTimeMillis);
				NotificationLog.debug(null, "App just install, notificationSdk will be restart at: " 
						+ calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " 
						+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
				return;
			}
		}

		// 若当前时间比 config.getAdEndHourOfDay() 大，则显示明天第一条通知的时间；否则显示今天之后配置的第一条可显示的时间。

		// 1、获取上次显示时间的时间详情。
		Calendar calendar = Calendar.getInstance();
		// lastHour comes from whichever attempt, show or fail, is more recent; it decides whether
		// the current slot was already used.
		calendar.setTimeInMillis(Math.max(lastShowTimeMillis, lastFailTimeMillis));
		int lastHour = calendar.get(Calendar.HOUR_OF_DAY); 
		
		// 2、获取可显示时间的时间详情。
		calendar.setTimeInMillis(canShowTimeMillis);
		// The hour is taken from canShowTimeMillis, so a spacing delay that crosses into a later
		// hour is respected; the calendar also keeps that date for the set calls below.
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY); 
		
		// 3、根据优先级计算下一个可显示时间，优先级从高到低为： 当前时间 > 可显示的第一个时间 > 明天的可显示时间。
		NotificationConfig notificationConfig = null;
		// Hours are whole numbers; end hours are exclusive in the slot checks below.
		if (currentHour < config.getAdEndHourOfDay()) {
			notificationConfig = null;
			boolean isFoundNextTime = false;
			// 25 is above any hour from 0 to 23, so the first slot start compared replaces it.
			long firstStartTime = 25;  // 第一个可显示的时间段。
			// 遍历配置的集合，获取下一个可显示的时间。
			loop: for (NotificationConfig conf : config.getNotificationConfigList()) {
				if (conf.getAdTimeList() == null) {
					continue;
				}
				for (NotificationAdTime time : conf.getAdTimeList()) {
					// This slot has already ended at the show hour.
					if (currentHour >= time.getEndTime()) {continue;}

					if (currentHour >= time.getStartTime()) {
						// 上次显示的时间不在该时间段内时，才在该时间段显示。
						if (lastHour < time.getStartTime() || lastHour >= time.getEndTime()) {
							isFoundNextTime = true;
							notificationConfig = conf;
							break loop;
						}
					} else if (firstStartTime > time.getStartTime()) {
						firstStartTime = time.getStartTime();
						notificationConfig = conf;
						break;
					}
				}
			}

			// 无法找到下一个可显示时间则显示第一个可显示的时间。
			if (!isFoundNextTime) {
				// 若第一个时间段可显示，则跟正常逻辑一样；若都不可以显示，则明天显示第一个可显示的时间。
				if (notificationConfig != null) {
					// Same day as canShowTimeMillis at the earliest future start, minute 0;
					// seconds and milliseconds keep canShowTimeMillis's values.
					calendar.set(Calendar.HOUR_OF_DAY, (int) firstStartTime);
					calendar.set(Calendar.MINUTE, 0);
				} else {
					// When no slot is left today, tomorrow uses the first time of the first
					// config that has times.
					notificationConfig = getFirstTimedConfig(config);
					if (notificationConfig == null) {
						NotificationLog.debug(null, "No configured show time.");
						return;
					}
					// Reached when every slot today has ended or the current slot was already
					// used; the day is counted from canShowTimeMillis's date.
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					calendar.set(Calendar.HOUR_OF_DAY, (int) notificationConfig.getAdTimeList().get(0).getStartTime());
					calendar.set(Calendar.MINUTE, 0);
				}
			}
		} else {
			// At or after the configured end hour, today is skipped entirely.
			notificationConfig = getFirstTimedConfig(config);
			if (notificationConfig == null) {
				NotificationLog.debug(null, "No configured show time.");
				return;
			}
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			calendar.set(Calendar.HOUR_OF_DAY, (int) notificationConfig.getAdTimeList().get(0).getStartTime());
			calendar.set(Calendar.MINUTE, 0);
		}
		
		// Seeded with the current time; nextInt gives 0 to 599999 ms, spreading triggers over the
		// 10 minutes after the chosen time.
		Random random = new Random(currentTimeMillis);
		int randomTime = random.nextInt(delayMillis);  // 设置随机延时，在设置的时间的后面 10分钟内触发任务。
		calendar.add(Calendar.MILLISECOND, randomTime);
		long nextShowTimeMillis = calendar.getTimeInMillis();
		
		// 设置新的闹钟。
		Intent intent = new Intent(context, NotificationSdkService.class);
		// The service needs this extra to know which config to show when the alarm fires.
		intent.putExtra("notificationConfig", NotificationConfigSerializer.serialize(notificationConfig));
		intent.setAction("showNotification");
		boolean isSet = scheduleAlarm(nextShowTimeMillis, intent);
		if (isSet) {
			// 统计设置定时任务成功的事件。
			StatisticsEvents.reportSetClock(context, calendar.get(Calendar.HOUR_OF_DAY));
		}

		NotificationLog.debug(null, "Next notification will be shown at: " 
				+ calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " 
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
	}

	/**
	 * Returns the first non-null config with a non-empty time list, or null if there is none;
	 * callers then log and set no alarm. Callers have already checked that the list itself is
	 * non-null.
	 */
	private NotificationConfig getFirstTimedConfig(Config config) {
		for (NotificationConfig conf : config.getNotificationConfigList()) {
			if (conf != null && conf.getAdTimeList() != null && !conf.getAdTimeList().isEmpty()) {
				return conf;
			}
		}
		return null;
	}

	/**
	 * 加载广告信息并显示广告通知。
	 * 
	 * @param config
	 * 用于加载广告信息的配置信息。
	 */
	public void loadAndShow(final NotificationConfig config) {
		// A config id is required; nothing is recorded when it is missing.
		if (config == null || TextUtils.isEmpty(config.getConfigId())) {
			NotificationLog.debug(null, "Show notification fail: config=" + config);
			return;
		}
		
		// 若网络不可用，监听网络状态。
		if (!ThemeUpdateChecker.isNetworkAvailable(context)) {
			// 上报加载广告失败的行为。
			StatisticsEvents.reportDisableAdFail(context, 3);
			
			// 监听网络连接状态。
			final long startTime = System.currentTimeMillis();
			// Replaces a receiver left from an earlier offline attempt, so only one retry is
			// pending.
			if (networkReceiver != null) {
				try {
					context.unregisterReceiver(networkReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 网络恢复正常则重试，否则继续监听。若发生2个以上的监听，则取消前一个。
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
						// Uses the outer application context rather than the context passed to
						// onReceive.
						if (ThemeUpdateChecker.isNetworkAvailable(NotificationScheduler.this.context)) {
							// Nulling the field after unregistering makes each registration
							// trigger at most one retry, even if more broadcasts arrive.
							if (networkReceiver != null) {
								try {
									NotificationScheduler.this.context.unregisterReceiver(networkReceiver);
								} catch (Exception e) {
									e.printStackTrace();
								}
								networkReceiver = null;
								
								// 7200000 ms is 2 hours; a recovery after that drops the retry,
								// since the failure below has already restarted the service.
								if (System.currentTimeMillis() - startTime > 7200000L) {
									NotificationLog.debug(null, "Network recovery, but recover time is too long.");
								} else {
									NotificationLog.debug(null, "Network recovery, start load advertisement.");
									loadAndShow(config);
								}
							}
						}
					}
				}
			};
			// Registered on the application context, so it outlives the caller until unregistered.
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// The failure is recorded right away, so scheduling continues while the receiver
			// waits.
			onShowFail("network unavailable");
			return;
		}

		// adModuleId为数字时解析为整数，否则为0。
		int adModuleId = 0;
		// isDigitsOnly keeps letters away from Integer.valueOf: "123" → 123, "abc" or empty → 0.
		if (!TextUtils.isEmpty(config.getAdModuleId()) && TextUtils.isDigitsOnly(config.getAdModuleId())) {
			adModuleId = Integer.valueOf(config.getAdModuleId());
		}
		
		// 定义广告加载的响应事件。
		AdSdkManager.ILoadAdvertDataListener listener = new AdSdkManager.ILoadAdvertDataListener() {
			@Override
			public void onAdInfoFinish(boolean isSuccess, final AdModuleInfoBean bean) {
				// A null bean returns without showing anything or recording a failure.
				if (bean == null) {
					return;
				}
				
				
				NotificationLog.debug(null, "Load advertisement success.");

				// 通过广告的类型，构建展现通知的广告参数。
				final NotificationFactory.NotificationParams params = new NotificationFactory.NotificationParams();
				params.setLayoutType(config.getAdLayout())
						.setActionType(config.getBtnStyle());
				final String targetUrl;
				final String bannerUrl;
				final String adId;
				final int adType; // 1是facebook广告，2是离线广告；仅用于上报加载图片失败的统计。
				// Bean type 2 is the native-ad path, reported as local adType 1; any other bean
				// type is the offline path, reported as 2.
				if (bean.getAdType() == 2) {
					NativeAd nativeAd = null;
					// Takes the first wrapper whose ad object is a NativeAd.
					for (SdkAdSourceAdWrapper wrapper : bean.getSdkAdSourceAdInfoBean().getAdViewList()) {
						if (wrapper.getAdObject() instanceof NativeAd) {
							nativeAd = (NativeAd) wrapper.getAdObject();
							break;
						}
					}
					
					if (nativeAd != null) {
						targetUrl = nativeAd.getAdIcon().getUrl();
						bannerUrl = nativeAd.getAdCoverImage().getUrl();
						adId = nativeAd.getId();
						adType = 1;
						
						params.setTargetUrl(targetUrl)
							.setTitle(nativeAd.getAdTitle())
							.setContent(nativeAd.getAdBody())
							.setButtonText(nativeAd.getAdCallToAction())
							.setExtraText(bannerUrl);
						
						NotificationLog.debug(null, "Ready to show facebook advertisement.");
					} else {
						onShowFail("get facebook advertisement fail");
						
						// adType为0表示未获取到广告，不再加载图片。
						targetUrl = null;
						bannerUrl = null;
						adId = null;
						adType = 0;
					}
				} else {
					// Only the first entry of the ad list is used, matching returnAdCount(1).
					AdInfoBean adInfo = bean.getAdInfoList().get(0);
					if (adInfo != null) {
						targetUrl = adInfo.getIcon();
						bannerUrl = adInfo.getBanner();
						adId = "" + adInfo.getMapId();
						adType = 2;

						params.setTargetUrl(targetUrl)
							.setTitle(adInfo.getName())
							.setContent(adInfo.getRemdMsg())
							.setButtonText("Download Now")
							.setExtraText(bannerUrl);
						
						NotificationLog.debug(null, "Ready to show offline advertisement.");
					} else {
						onShowFail("get offline advertisement fail");
						
						// adType为0表示未获取到广告，不再加载图片。
						targetUrl = null;
						bannerUrl = null;
						adId = null;
						adType = 0;
					}
				}
				
				// 当广告参数获取成功时，才进行加载广告。
				if (adType != 0) {
					NotificationLog.debug(null, "iconUrl=" + params.getTargetUrl() + "; title=" + params.getTitle() + "; content="
							+ params.getContent() + "; action=" + params.getButtonText()+ "; bannerUrl=" + params.getExtraText());
					NotificationLog.debug(null, "Loading icon......");
					// 加载广告的icon。
					ImageLoader.loadImageAsync(context, params.getTargetUrl(), new ImageLoader.LoadListener() {
						@Override
						public void onSuccess(String url, Bitmap bitmap) {
							// 若加载icon成功，则显示通知栏；若为大图样式，还得加载图片。
							params.setIcon(bitmap);
							// Layout 2 also needs the banner, whose URL travels in the extra text.
							if (config.getAdLayout() == 2) {
								NotificationLog.debug(null, "Loading banner......");
								ImageLoader.loadImageAsync(context, params.getExtraText(), new ImageLoader.LoadListener() {
									@Override
									public void onSuccess(String url, Bitmap bitmap) {
										params.setBanner(bitmap);
										if (!showAdNotification(config, bean, params)) {
											onShowFail("show notificaion fail");
										}
									}

									@Override
									public void onFailure(String url, String errorMsg) {
										NotificationLog.debug(null, "Load banner fail: " + errorMsg);
										// 无法显示大图则用小图代替显示，不必进行重试。
										if (!showAdNotification(config, bean, params)) {
											onShowFail("show notificaion fail");
										}
										
										// 上报加载图片失败事件。
										StatisticsEvents.reportAdLoadFail(context, url, config.getConfigId() + "", 
												adType, 2, adId, errorMsg);
									}
								});
							} else {
								if (!showAdNotification(config, bean, params)) {
									onShowFail("show notificaion fail");
								}
							}
						}

						@Override
						public void onFailure(String url, String errorMsg) {
							NotificationLog.debug(null, "Load icon fail: " + errorMsg);
							if (!showAdNotification(config, bean, params)) {
								onShowFail("show notificaion fail");
							}
							
							// 上报加载图片失败事件。
							StatisticsEvents.reportAdLoadFail(context, url, config.getConfigId() + "", 
									adType, 1, adId, errorMsg);
						}
					});
				}
			}
			
			@Override
			public void onAdFail(int errorCode) {
				// Stores the fail time and restarts the service before reporting the request
				// failure.
				onShowFail("load advertisement fail: statusCode=" + errorCode + "; reason=" + AdErrorCodes.getErrorMessage(errorCode));
				
				// 加载广告失败上报
				StatisticsEvents.reportAdRequestFail(context, config.getAdModuleId(), errorCode);
			}

			// These callbacks are part of the interface and do nothing here.
			@Override
			public void onAdImageFinish(AdModuleInfoBean bundle) {
			}

			@Override
			public void onAdClicked(Object adInfoBean) {
			}

			@Override
			public void onAdShowed(Object adInfoBean) {
			}
			
			@Override
			public void onAdClosed(Object adInfoBean) {
			}
		};
	
		// 加载广告信息。
		ProductInfo productInfo = NotificationSdk.getProductInfo();
		AdSdkParamsBuilder.Builder builder;
		// Integer.MIN_VALUE marks an absent user-from value; this builder then takes only the buy
		// channel.
		if (productInfo.getUserFrom() == Integer.MIN_VALUE) {
			builder = new AdSdkParamsBuilder.Builder(context, adModuleId, config.getAdModuleId(), listener)
					.buyuserchannel(productInfo.getBuyChannel());
		} else {
			builder = new AdSdkParamsBuilder.Builder(context, adModuleId, productInfo.getBuyChannel(), Integer.valueOf(productInfo.getUserFrom()), config.getAdModuleId(), listener);
		}
		// The ad library downloads no images because ImageLoader loads them above; exactly one ad
		// is requested with the shown filter on.
		builder.cdays((int) NotificationSdk.getProductInfo().getCdays())
			.isNeedDownloadIcon(false)
			.isNeedDownloadBanner(false)
			.needShownFilter(true)
			.returnAdCount(1);
		// Asynchronous; the result arrives in the listener above.
		AdSdkApi.loadAdBean(builder.build());
		NotificationLog.debug(null, "Loading advertisement......");
		StatisticsEvents.reportAdRequest(context, config.getAdModuleId());
	}
	
	/**
	 * 构建通知后，显示通知信息。
	 * @param bean 广告信息。
	 * @param params 构建Notification需要的参数。
	 * @return 是否构建Notification成功。
	 */
	private boolean showAdNotification(NotificationConfig config, AdModuleInfoBean bean, NotificationFactory.NotificationParams params) {
		// Without both inputs nothing is built, and the caller records a failure.
		if (bean == null || params == null) {
			return false;
		}
		
		// A null notification from the factory makes the method return false.
		Notification notification = NotificationFactory.buildNotification(context, params);
		if (notification != null) {
			NotificationRecord record = new NotificationRecord();
			record.setConfig(config);
			// Repeats the NativeAd search because the wrapper is needed for the show statistic.
			if (bean.getAdType() == 2) {
				NativeAd nativeAd = null;
				SdkAdSourceAdWrapper adWrapper = null;
				for (SdkAdSourceAdWrapper wrapper : bean.getSdkAdSourceAdInfoBean().getAdViewList()) {
					if (wrapper.getAdObject() instanceof NativeAd) {
						adWrapper = wrapper;
						nativeAd = (NativeAd) wrapper.getAdObject();
						break;
					}
				}
				
				if (nativeAd == null) {
					return false;
				}
				
				record.setAdModuleInfo(bean);
				// The native ad is registered with ExposureManager before the notification is
				// posted.
				ExposureManager.getInstance(context).registerAd(context, nativeAd);
				
				AdSdkApi.sdkAdShowStatistic(context, bean.getModuleDataItemBean(), adWrapper, config.getAdModuleId());
				
				StatisticsEvents.reportAdF000(context, adWrapper.getAppKey(), record.getId(), 1);
			} else {
				final AdInfoBean adInfo = bean.getAdInfoList().get(0);
				if (adInfo == null) {
					return false;
				}

				record.setAdInfo(adInfo);
				AdSdkApi.showAdvert(context, adInfo, config.getAdModuleId(), "");
				
				StatisticsEvents.reportAdF000(context, "" + adInfo.getMapId(), record.getId(), 2);
			}
			
			// 开始显示通知，并记录当前显示通知的信息。
			showingNotification = record;
			postNotification(notification);
			return true;
		}
		
		return false;
	}

	/**
	 * 通过Android通知栏管理的接口，显示Notification。
	 * @param notification Notification。
	 */
	private void postNotification(Notification notification) {
		if (notification != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 666 replaces any earlier ad notification and matches
			// cancelNotification.
			nm.notify(666, notification);
			
			onShowSuccess();
		}
	}
	
	private void onShowSuccess() {
		// scheduleNextNotification reads this time to space shows by showAdSplit minutes.
		ShowStateManager.getInstance(context).setLastShowTime(System.currentTimeMillis());  // 更新上一次显示通知的时间。
		StartChecker.reset(context);  // 重置启动检查器的状态。
		
		// Success and failure both restart the service with the notification intent after each
		// show attempt.
		ServiceStarter.startServiceSafely(context, NotificationSdkService.getNotificationIntent(context));
		
		NotificationLog.debug(null, "Show notificaion success, scheduling next notificaion.");
	}
	
	private void onShowFail(String failReason) {
		// scheduleNextNotification reads this time; it also counts as a previous attempt when
		// choosing slots.
		ShowStateManager.getInstance(context).setLastFailTime(System.currentTimeMillis());  // 更新上一次显示通知失败的时间。
		
		ServiceStarter.startServiceSafely(context, NotificationSdkService.getNotificationIntent(context));

		NotificationLog.debug(null, "Show notificaion fail: " + failReason + ", rescheduling next notificaion.");
	}
}
