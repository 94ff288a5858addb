/*
 * Runs the actions a gesture can trigger. Most are static helpers that send a key, start an
 * activity, toggle the torch or message SuspendedService, and each records a usage count through
 * StatisticsUtils. Memory cleaning is the only path that keeps state. cleanMemory either posts a
 * tip or starts CleanThread, which measures free memory, kills background apps and then calls
 * showCleanResult to compute and show the freed amount on the handler. The handler given to the
 * first getInstance call is kept until release() clears it.
 */
package com.sytadex.go.touchhelperex.gesture;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.TaskManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.switcher.handler.FlashlightManager;
import com.sytadex.go.touchhelperex.touchPoint.RecentAppsHandler;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AppLauncherUtils;

public class GestureActions {
	private static GestureActions instance;
	/**
	 * Used only by the memory-clean path; it is null after release(), so cleanMemory must not run
	 * after that.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Free memory measured on CleanThread before killing apps; read later by showCleanResult on
	 * the handler's thread.
	 */
	public float memoryBefore;
	/**
	 * Starts at 0, so the first cleanMemory call always passes the 5-second check and cleans.
	 */
	private long lastCleanTime;
	/**
	 * Built when the class loads, from the application context; toggleFlashlight reads its torchOn
	 * flag to decide which way to switch.
	 */
	private static FlashlightManager switchHandler = FlashlightManager.getInstance(TouchHelperApplication.getAppContext());
	/**
	 * One toast reused by showToast so that repeated results replace each other.
	 */
	private Toast toast;
	
	public GestureActions(Handler h) {
		context = TouchHelperApplication.getAppContext();
		this.handler = h;
	}
	
	/**
	 * The handler is used only when the instance is first created; later calls ignore h until
	 * release() resets the instance.
	 */
	public static synchronized GestureActions getInstance(Handler h) {
		if (instance == null) {
			instance = new GestureActions(h);
		}
		
		return instance;
	}
	
	public void release() {
		handler = null;
		instance = null;
	}
	
	public static void toggleSuspendedService() {
		// Sends message code 10086 to SuspendedService; what it does there is decided by that
		// service.
		SuspendedService.sendMessageWhat(10086);
	}
	
	public static void sendSuspendedMessage() {
		// Message.obtain takes a message from the shared pool; what 201 with both args at zero is
		// the whole payload.
		Message msg = Message.obtain();
		msg.what = 201;
		msg.arg1 = 0;
		msg.arg2 = 0;
		SuspendedService.sendMessage(msg);
	}
	
	public static void openTouchPoint(Context context) {
		RecentAppsHandler.showRecentApps(context);
		// Shows the recent-apps list and counts it under "late".
		StatisticsUtils.incrementCount(context, "late", 0);
	}
	
	public static void toggleFlashlight(Context context) {
		if (switchHandler.hasFlash()) {
			if (switchHandler.torchOn) {
				switchHandler.turnOff();
			} else {
				switchHandler.turnOn();
			}
		} else {
			Toast.makeText(context, R.string.prompt_open_camera_failed, Toast.LENGTH_SHORT).show();
		}
		// Counted whether or not the device has a flash.
		StatisticsUtils.incrementCount(context, "flash", 0);
	}
	
	public static void pressBack(Context context) {
		ScreenshotManager.getInstance().sendKey(context, "key_back", null);
		StatisticsUtils.incrementCount(context, "back", 0);
	}
	
	public static void pressMenu(Context context) {
		ScreenshotManager.getInstance().sendKey(context, "key_menu", null);
		StatisticsUtils.incrementCount(context, "menu", 0);
	}
	
	public static void goHome(Context context) {
		try {
			// Counted before the launch, so a failed start is still counted.
			StatisticsUtils.incrementCount(context, "home", 0);
			Intent home = new Intent(Intent.ACTION_MAIN);
        	home.addCategory(Intent.CATEGORY_HOME);
        	// NEW_TASK is needed because the context may be the application context rather than an
        	// activity.
        	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(home);
		} catch (Exception e) {
			Toast.makeText(context, R.string.goto_home_error_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void takeScreenshot(Context context) {
		ScreenshotManager.getInstance().takeScreenshot(context);
		StatisticsUtils.incrementCount(context, "print", 0);
	}
	
	public void cleanMemory() {
		long cleanTime = System.currentTimeMillis();
		// a second clean within 5 seconds only shows the "already clean" tip
		if (cleanTime - lastCleanTime < 5000) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String tip = context.getResources().getString(R.string.clean_perfect_tip);
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
					// Reports event 12/85 with the Runnable as the sender.
					StatisticsAgent.sendMessage(12, this, 85, -1);
				}
			}, 1000);
		} else {
			lastCleanTime = cleanTime;
			CleanThread thread = new CleanThread();
			thread.start();
		}
	}
	
	public static void openLockScreenPlugin(Context context) {
		// Clears the suppressed flag before either branch runs.
		SuspendedService.setSuppressed(false);
		// The plugin opens only when it is installed with version code 12 or higher; otherwise a
		// tip is shown and its market page opens.
		if (AppLauncherUtils.isPackageInstalled(context, "com.evrotia.goscreenlock.plugin.lockscreen") 
				&& AppLauncherUtils.getVersionCode(context, "com.evrotia.goscreenlock.plugin.lockscreen") >= 12) {
			try {
	            Intent intent = new Intent();
	            intent.setClassName("com.evrotia.goscreenlock.plugin.lockscreen", "com.evrotia.goscreenlock.plugin.lockscreen.MainActivity");
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.plugin_lockscreen_update_tip), Toast.LENGTH_SHORT).show();
			AppLauncherUtils.openMarket(context, "market://details?id=com.evrotia.goscreenlock.plugin.lockscreen&referrer=utm_source%3DToucher%26utm_medium%3Dbanner%26utm_campaign%3DGOAPP");
		}
	}
	
	/**
	 * Runs the slow kill off the caller's thread and writes memoryBefore on the outer instance.
	 */
	class CleanThread extends Thread {
		public CleanThread() {
			this.setName("clean_thread");
		}
		
		@Override
		public void run() {
			super.run();
			
			TaskManager taskmanager = new TaskManager(context);
			// Taken before killing, so the difference after the delay is the memory freed.
			memoryBefore = taskmanager.getAvailableMemory();
			taskmanager.killBackgroundApps(taskmanager.getRunningAppPackages());
			
			showCleanResult();
		}
	}
	
	private void showCleanResult() {
		// Posted to the handler 900 ms later, so the second reading is taken after the kills have
		// had time to take effect.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StatisticsAgent.sendMessage(12, this, 85, -1);
				TaskManager taskmanager = new TaskManager(context);
				float memoryAfter = taskmanager.getAvailableMemory();
				String template = context.getResources().getString(R.string.clean_toast);
				// The floor keeps the figure positive. If memory before was 300.0 and after is
				// 290.0, the difference is -10 and 0.01 is shown instead.
				String tip = String.format(template, Math.max(memoryAfter - memoryBefore, 0.01f));
				showToast(tip);
			}
		}, 750 + 150);
	}

	private void showToast(String tip) {
	    if (toast == null) {
	        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	    }
	    toast.setText(tip);
        // Cancelling hides any toast already on screen, and the new text is shown 100 ms later.
        toast.cancel();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 100);
	}
}
