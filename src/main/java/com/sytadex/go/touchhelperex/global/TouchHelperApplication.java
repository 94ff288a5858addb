/*
 * Initializes app-wide services when each process starts and acts as the shared holder for the
 * application instance, a main-thread handler, screenshot permission data and activation state.
 * onCreate runs in a fixed order: first the static instance, then theme defaults, first-run flags
 * and version-upgrade migrations. SDK, image loader and alarm setup runs only in the main process.
 * Screen-capture result and intent are kept in memory and read lazily from the "config_file"
 * preferences when absent.
 */
package com.sytadex.go.touchhelperex.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.syvato.notification.api.NotificationSdk;
import com.syvato.notification.api.product.Product;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.config.ToucherConfig;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.toucher.process_security.Receiver1;
import com.sytadex.go.toucher.process_security.Receiver2;
import com.sytadex.go.toucher.process_security.Service2;
import com.sytadex.go.toucher.stats.appsflyer.AppsFlyerIntegrator;
import com.sytadex.go.toucher.util.ToucherUtils;
import com.sytadex.go.touchhelperex.advert.AdManager;
import com.sytadex.go.touchhelperex.core.AlarmScheduler;
import com.sytadex.go.touchhelperex.core.ServerAbTestManager;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.db.ThemePrefs;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.CrashReporter;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.OverlayPermission;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.utils.ThrottleStore;
import com.sytadex.go.utils.imageloader.ImageLoaderManager;
import com.sytadex.statistic.user.active.ActiveReporter;
import com.sytadex.utils.analytic.AnalyticsTracker;
import com.evrotia.commerce.daemon.DaemonConfig;
import com.evrotia.commerce.daemon.DaemonManager;

import java.net.URISyntaxException;

public class TouchHelperApplication extends Application {

    private boolean active = false;
	private static TouchHelperApplication instance;
	private AnalyticsTracker analytics;
	
	/**
	 * Set from the base context in attachBaseContext and used only by initDaemon; getAppContext
	 * goes through instance instead.
	 */
	private static Context appContext;
	
	//截屏所需的数据
	private Intent mediaProjectionIntent;
	private int mediaProjectionResult;
	private MediaProjectionManager mediaProjectionManager;
	
	/**
	 * Bound to the main looper, so runnables passed to postToMain run on the UI thread whatever
	 * thread posts them.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private static int proChannelCode = 999;
	private static int baseChannelCode = 1;
	
	/**
	 * Built with the no-argument constructor while the application object is created, so it uses
	 * the main thread's looper. Only startAnalyticsThread sends it a message.
	 */
	private Handler analyticsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			// Sent once, 20 minutes after the tracker starts; nothing in this class sends it
			// again.
			case 16777215:
				try {
					if(analytics!=null) {
						analytics.update();
					}
				} catch (Exception e) {
					LogUtil.logException("TouchHelperApplication", e);
				}
				break;
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		NetworkMonitor.getInstance(this);
		
		StatisticsManager.initBasicInfo("com.sytadex.go.toucherpro",
				AppUtils2.getVersionName(this, getPackageName()), AppUtils2.getVersionCode(this, getPackageName()), 
				"com.sytadex.go.toucherpro.staticsdkprovider");
		StatisticsManager.getInstance(this).enableLog(ToucherConfig.debugEnabled);
		
		// Must precede the calls below, since getAppContext and getStatisticsManager dereference
		// instance. The two calls above get this directly instead.
		instance = this;
		OverlayPermission.init(instance); //初始化判断是否有悬浮窗的权限判断，参数是application.
		CrashReporter.startCrashReport();
		ensureDefaultTheme();
		startAnalyticsThread();
		initFirstRunPrefs();
		checkVersionUpgrade();
		AppsFlyerIntegrator.init(this);
		
		//判断进程名，只需要让需要悬浮窗的进程执行下面的方法
		String curProcessName = StatisticsManager.getCurProcessName(this);
		// Application.onCreate runs in every process of the app. Only the process named after the
		// package, not the :processSecurity one from buildDaemonConfig, gets the setup in this
		// block.
		if (curProcessName != null && curProcessName.equals("com.sytadex.go.toucherpro")) {
			ServerAbTestManager.getInstance().registerAbTestPoll();
			
			AdManager.getInstance().initSdk();
			ImageLoaderManager.getInstance().init(this, 0, 2097152, "");
			
			int channelCode = baseChannelCode;
			// Example: a system-app install passes channel "999" to the notification SDK; any
			// other install passes "1".
			if (DeviceUtils.isSystemApp(instance)) {
				channelCode = proChannelCode;
			}
			
			//资料填充推送
			NotificationSdk.enableDebugLog(instance);
			// The values go to ProductInfo by position: install time, data channel, channel, entrance
			// (null: the default "1"), buy channel, upgrade user.
			NotificationSdk.init(instance, Product.GoToucher, getInstallTime(),
				"60", channelCode + "", null,
				UserChannelSettings.getInstance(getApplicationContext()).getBuyUserChannel(), ToucherUtils.isInstalledBefore(getApplicationContext()));
			AlarmScheduler.getInstance(this).scheduleDefaultTasks();
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    if (appContext == null) {
		appContext = base;
	    }
	}
	
	/**
	 * 初始化守护进程
	 */
	public void initDaemon() {
	    // Uses appContext from attachBaseContext rather than getAppContext, so it does not depend
	    // on onCreate having set instance.
	    DaemonManager.getInstance().setConfig(buildDaemonConfig());
	    // 启动守护进程
	    DaemonManager.getInstance().start(appContext);
	}

	/**
	 * 构建一个守护进程配置
	 */
	public DaemonConfig buildDaemonConfig() {
	    // Pairs the main process with SuspendedService and Receiver1, and the :processSecurity
	    // process with Service2 and Receiver2. Both builders go into one enabled config.
	    DaemonConfig.Builder builder1 = new DaemonConfig.Builder(
		    "com.sytadex.go.toucherpro",
		    SuspendedService.class.getCanonicalName(),
		    Receiver1.class.getCanonicalName());
	    DaemonConfig.Builder builder2 = new DaemonConfig.Builder(
		    "com.sytadex.go.toucherpro:processSecurity",
		    Service2.class.getCanonicalName(),
		    Receiver2.class.getCanonicalName());
	    DaemonConfig daemonConfig = new DaemonConfig(builder1, builder2);
	    daemonConfig.setEnabled(true);
	    return daemonConfig;
	}

	private void ensureDefaultTheme() {
		SettingsManager setmng = SettingsManager.getInstance(getApplicationContext());
		String currentTheme = setmng.getCurrentTheme();
		// A null or empty stored theme is replaced by the ui3 theme in both ThemePrefs and
		// SettingsManager, so the two stores agree.
		if (currentTheme==null || currentTheme.equals("")) {
			ThemePrefs themePrefs = new ThemePrefs(getApplicationContext());
			themePrefs.saveCurrentTheme("com.sytadex.go.touchhelperex.theme.ui3");
			setmng.setCurrentTheme("com.sytadex.go.touchhelperex.theme.ui3");
		}
	}
	
	public static TouchHelperApplication getInstance(){
		return instance;
	}
	
	public void startAnalyticsThread() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on a background thread. An exception from the constructor, init or
					// start is logged and leaves the delayed update unscheduled.
					analytics = new AnalyticsTracker(getApplicationContext());
					if (analytics != null) {
						analytics.init();
						analytics.start();
						analyticsHandler.sendEmptyMessageDelayed(16777215, 20 * 60 * 1000);
					}
				} catch (Exception e) {
					LogUtil.logException("TouchHelperApplication", e);
				}
			}
		}.start();
	}
	
	public static StatisticsManager getStatisticsManager() {
		return StatisticsManager.getInstance(instance);
	}
	
	public static Context  getAppContext()
	{
		// Goes through instance, so it throws NullPointerException if called before onCreate
		// assigns it.
		return getInstance().getApplicationContext();
	}
	
	private void initFirstRunPrefs() {
        // default value of some prefers
        SharedPreferences configPreferences = PrefsUtil.getConfigPrefs();
        // The key defaults to true, so an absent key means first launch. The branch sets it to
        // false, so it runs only once.
        boolean showTip = configPreferences.getBoolean("first_run_key", true);
        // 给Go天气展示提示
        boolean isBeginGoWeatherAdTiming = configPreferences.getBoolean("is_begin_go_weather_ad_timing_new", false);
        if (showTip) { // 表示首次运行app
            long currentTime = System.currentTimeMillis();
            // 第一次运行app,记录app第一次运行的时间
            configPreferences.edit()
                    .putLong("toucherpro_install_time", currentTime).commit();
            // 第一次运行 app, 开启Go天气广告的标记
            configPreferences.edit().putBoolean("is_show_go_weather_ad", true)
                    .commit();
            // 第一次安装app时，开启跳转到应用设置的标记
            configPreferences.edit().putBoolean("jump_to_app_setting", true)
                    .commit();
            // 第一次安装app时，开启"需要上传第一次运行的统计数据"的标记
            configPreferences.edit().putBoolean("upload_first_run_statistics", true)
                    .commit();
            // 第一次运行app时,无论如何都将下面的标志设为false
            configPreferences.edit().putBoolean("first_run_key", false).commit();
            
            // 记录反馈提示的起始时间
            configPreferences.edit()
                    .putLong("feedback_tip_time", System.currentTimeMillis())
                    .commit();
        } else {
            // On later launches, the weather timing starts once. When ThrottleStore already holds
            // a timestamp for the tip key (not -1), the timestamp is reset to now and the flag is
            // set, so this check is skipped afterwards.
            if (!isBeginGoWeatherAdTiming) {
                long timeStamp = ThrottleStore.getTimestamp("new_tip_for_go_weather_key");
                if (timeStamp != -1) {
                    ThrottleStore.markNow("new_tip_for_go_weather_key");
                    configPreferences.edit()
                            .putBoolean("is_begin_go_weather_ad_timing_new", true)
                            .commit();
                }
            }
        }
    }
	
	private void checkVersionUpgrade() {
        // 判断升级
	    boolean isVersionUpdate = false;
	    SharedPreferences sharedPreferences = this.getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS + Context.MODE_WORLD_READABLE);
        int lastVersionCode = sharedPreferences.getInt("version_code", 0);
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            // The current version is stored before comparing, so the upgrade steps run only on the
            // first launch after a change. Even if a step fails, it is not repeated.
            sharedPreferences.edit().putInt("version_code", pi.versionCode).commit();
            // On a fresh install nothing is stored and lastVersionCode is 0, so this counts as an
            // upgrade and the < 3 and < 19 steps run too. If getPackageInfo throws, no upgrade
            // step runs.
            if (pi.versionCode != lastVersionCode) {
                isVersionUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isVersionUpdate) {
            // 如果没有安装时间,则记录安装时间
            long installTime = sharedPreferences.getLong("toucherpro_install_time", 0);
            if (installTime == 0) {
                sharedPreferences.edit()
                        .putLong("toucherpro_install_time", System.currentTimeMillis()).commit();
            }

            if (lastVersionCode < 3) {
                migrateMarginPrefs();
            }
            
            if (lastVersionCode < 19) {
                // A stored -1 is left as is. Any other value, including the current time used when
                // the key is absent, is written back through putLong2.
                long feedbackTipTime = PrefsUtil.getLong("feedback_tip_time", System.currentTimeMillis());
                if (feedbackTipTime != -1) { // 如果不是-1的话，写回反馈提示时间
                    PrefsUtil.putLong2("feedback_tip_time", feedbackTipTime);
                }
            }

            // 标记显示新特效标签
            initEffectorTag();
        }
    }
	
	private void migrateMarginPrefs() {
        // 将原来的边距值，存成百分比，以适应横竖屏
        SharedPreferences point = getSharedPreferences("suspendedView", 0); // 触点View所在的Sharedpreferences
        int xMargin = point.getInt("xMargin", -1); // 触点的X边距值（横向）
        int yMargin = point.getInt("yMargin", -1); // 触点的Y边距值（纵向）
        int side = point.getInt("point_side", -1); // 触点所在屏幕边缘（1是左，2是上，3是右，4是底部）

        // These defaults apply when no side is stored or side is not 1 to 4: y percent 0.25 and x
        // percent 1.
        float tmpMargin1 = 0.25f;
        float tmpMargin2 = 1;

        int pointSize = SettingsManager.getInstance(getAppContext()).getPointSize(); // 触点的大小比例（百分比）
        ScreenUtils.init(getAppContext());
        int ad1 = ScreenUtils.dipToPx(21.0f); // 触点的边距（21dp）
        int ad2 = ScreenUtils.dipToPx(63.0f); // 触点的尺寸（63dp）
        // The touch point's scaled size plus its margin, in pixels. Example: pointSize 100 with
        // dipToPx giving 42 and 126 yields 126*100/100+42 = 168.
        int badge = ad2 * pointSize / 100 + ad1;

        if (side != -1) { // -1表示没有
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // Each side pins one axis and turns the other margin into a fraction of the free span,
            // screen size minus badge. Example: left side, height 1920, badge 168, yMargin 876
            // gives 876.01/1752 ≈ 0.5 for y and 0 for x. The right side keeps x at 1.
            if (side == 1) {// 左侧
                // Adding 0.01f makes the numerator a float, so the division is not integer
                // division, which would truncate to 0.
                tmpMargin1 = (yMargin + 0.01f) / (height - badge);
                tmpMargin2 = 0.0f;
            } else if (side == 3) { // 右侧
                tmpMargin1 = (yMargin + 0.01f) / (height - badge);
            } else if (side == 2) {// 上方
                tmpMargin1 = 0.0f;
                tmpMargin2 = (xMargin + 0.01f) / (width - badge);
            } else if (side == 4) { // 底部
                tmpMargin1 = 1.0f;
                tmpMargin2 = (xMargin + 0.01f) / (width - badge);
            }
        }
        point.edit().putFloat("xMargin_percent", tmpMargin2).commit();
        point.edit().putFloat("yMargin_percent", tmpMargin1).commit();
    }
	
	private void initEffectorTag() {
	    SharedPreferences sharedPreferences = getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS + Context.MODE_WORLD_READABLE);
	    boolean isShowed = sharedPreferences.getBoolean("is_show_new_effector_tag", false);
	    if (!isShowed) {
	        sharedPreferences.edit().putBoolean("is_show_new_effector_tag", true).commit();
	    }
	}
	
	/**
	 * 得到当前截屏所需要的activity的result
	 */
	public int getMediaProjectionResult() {
		// Zero means unset, so the stored value is read. If that is also 0, the next call reads
		// preferences again.
		if (mediaProjectionResult == 0) {
			SharedPreferences sp = this.getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS + Context.MODE_WORLD_READABLE);
			mediaProjectionResult = sp.getInt("mediaprojectionResult", 0);
		}
		return mediaProjectionResult;
	}
	
	/**
	 * 得到当前截屏所需要的activity的intent
	 */
	public Intent getMediaProjectionIntent() {
		if(mediaProjectionIntent == null ) {
			SharedPreferences sp = this.getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS + Context.MODE_WORLD_READABLE);
		    String intentStr = sp.getString("mediaprojectionIntent", "");
		    // An empty stored string returns null without caching, so later calls re-read
		    // preferences. A string that fails to parse also leaves the field null.
		    if (intentStr.equals("")) {
		    	return null;
			} else {
				mediaProjectionIntent =  parseIntentUri(intentStr);
			}
		    
		}
		return mediaProjectionIntent;
	}
	
	public MediaProjectionManager getMediaProjectionManager() {
		// Held only in memory: null until setMediaProjectionManager is called, and unlike the
		// result and intent it is never restored from preferences.
		return mediaProjectionManager;
	}
	
	public void setMediaProjectionResult(int result) {
		mediaProjectionResult = result;
	}
	
	public void setMediaProjectionIntent(Intent intent) {
		mediaProjectionIntent = intent;
	}
	
	public void setMediaProjectionManager(MediaProjectionManager mediaProjectionManager) {
		this.mediaProjectionManager = mediaProjectionManager;
	}
	
	public static Intent parseIntentUri(String data) {
	    if (data == null) {
	        return null;
	    }
	    try {
	        // Any parse failure, including a number format error inside the URI, is printed and
	        // becomes null, so callers must check for null.
	        return Intent.parseUri(data, 0);
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * 判断当前是否为激活状态
	 * 
	 * @return 是否已经被激活过
	 */
	public boolean isActive() {
	    return active;
	}

	/**
	 * 触发激活统计
	 * 
	 * @return 是否本次被激活
	 */
	public boolean activateStats(boolean isCountOnce) {
		boolean ret = false;
		// Reports only on the change from inactive to active, and only when isCountOnce is true; a
		// false argument never changes state. Returns true just for the call that reported.
		// deactivateStats reports the reverse change once.
		if (!active && isCountOnce) {
		    active = isCountOnce;
		    ret = true;
		    ActiveReporter.report(this, 1001, 1);
		}
		return ret;
	}

	/**
	 * 撤销激活状态
	 */
	public void deactivateStats() {
		if (active) {
			active = false;
			ActiveReporter.report(this, 1001, 0);
		}
	}
	
	public static void postToMain(Runnable r) {
		mainHandler.post(r);
	}
	
	public static void removeFromMain(Runnable r) {
		mainHandler.removeCallbacks(r);
	}
	
	/**
     * 返回安装时间
     */
    public static long getInstallTime() {
        SharedPreferences sharedPreferences = PrefsUtil.getConfigPrefs();
        long installTime = sharedPreferences.getLong("toucherpro_install_time", 0);
        return installTime;
    }
	
	/**
	 * 返回安装天数
	 */
	public static int getDaysSinceInstall() {
		long delta = System.currentTimeMillis() - getInstallTime();
		delta = delta >= 0 ? delta : 0;
		// Counts whole days and adds 1, so the install day is day 1; a clock set before install
		// counts as day 1. Example: 36 hours after install gives 1 + 1 = 2. With no stored install
		// time, the count runs from the epoch.
		return (int) (delta / (1000L * 60 * 60 * 24) + 1);
	}
	
	/**
	 * 返回flag状态
	 */
	public static boolean checkToucherFlag() {
		return DeviceUtils.isDebugMode(getInstance());
	}

}
