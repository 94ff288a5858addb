/*
 * Locks the screen by one of two routes. If the app's own lock-screen admin is active, it starts
 * LockScreenActivity. Otherwise it hands off to an external plugin package. That plugin must be
 * installed with version code 12 or higher, or the user gets a toast and is sent to its market
 * page. release clears the context, after which toggle and broadcastStatus do nothing.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.framework.message.StatisticsAgent;

/**
 * 锁屏功能 
 */
class LockScreenHandler implements SwitchHandler {
	
	private Context context;

	public LockScreenHandler(Context context) {
		this.context = context;
		
	}

	

	@Override
	public void toggle() {
		if (this.context != null) {
			if (AppLauncherUtils.isLockScreenAdminActive(context)) {
				//--- 开启锁屏Activity
				openLockScreenActivity();
			} else {
				//-- 开启插件工作
				openLockScreenPlugin();
			}
		}
		
	}
	/***
	 * 锁屏插件
	 */
	protected void openLockScreenPlugin() {
		// Both checks must pass. A missing plugin, or one with a version code below 12, goes to
		// the update branch.
		if (AppLauncherUtils.isPackageInstalled(context,
				"com.evrotia.goscreenlock.plugin.lockscreen")
				&& AppLauncherUtils.getVersionCode(context,
						"com.evrotia.goscreenlock.plugin.lockscreen") >= 12) {
			
			// If the plugin is not a device admin, SuspendedService is notified, and the plugin
			// activity is still launched afterwards.
			if (!AppLauncherUtils.isDeviceAdminActive(context,
					"com.evrotia.goscreenlock.plugin.lockscreen",
					"com.evrotia.goscreenlock.plugin.lockscreen.MainActivity"))
			{
				//--- 通知SuspendedService
				SuspendedService.sendMessageWhat(108);
			} 
			try {
				Intent intent = new Intent();
				intent.setClassName("com.evrotia.goscreenlock.plugin.lockscreen", "com.evrotia.goscreenlock.plugin.lockscreen.MainActivity");
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
				// is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
			} catch (Exception e) {
				// A failed launch, such as a missing activity, is only logged and does not reach
				// the caller.
				LogUtil.logException("LockScreenHandler", e);
			}
			
		} else {
			
			Toast.makeText(context, R.string.plugin_lockscreen_update_tip,
					Toast.LENGTH_LONG).show();
			StatisticsAgent.broadcastMessage(this, 21, -1);
			AppLauncherUtils.openMarket(context, "market://details?id=com.evrotia.goscreenlock.plugin.lockscreen&referrer=utm_source%3DToucher%26utm_medium%3Dbanner%26utm_campaign%3DGOAPP");
		}
		
	}
	
	/**
	 * 开启锁屏Activity
	 */
	private void openLockScreenActivity() {
		Intent intent = new Intent(context, LockScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	

	@Override
	public void broadcastStatus() {
		if (this.context != null) {
			Intent intent = new Intent("touch_helper_switch_lock_screen_change");
			// API levels above 7 report STATUS 0, and levels 7 and below report 1. The lock state
			// itself is never consulted.
			if (Build.VERSION.SDK_INT > 7) {
				intent.putExtra("STATUS", 0);
			} else {
				intent.putExtra("STATUS", 1);
			}
			context.sendBroadcast(intent);
		}
		
	}



	@Override
	public void release() {
		// Once the context is null, the null checks in toggle and broadcastStatus turn them into
		// no-ops.
		this.context = null;
	}



	@Override
	public int getType() {
		return 9;
	}
}
