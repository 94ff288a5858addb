/*
 * Cycles the system screen-off timeout through a fixed list of values and reports the current
 * choice as a broadcast. A content observer on the timeout setting posts a message to a handler,
 * whose handleMessage calls broadcastStatus. broadcastStatus rereads the setting, maps it to an
 * index into the list and sends that index as STATUS. toggle advances the shared index and writes
 * the matching value back, which fires the observer and a fresh broadcast.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

/**
 * 屏幕休眠Handler 
 *
 */
class ScreenTimeoutHandler implements SwitchHandler {

	/**
	 * Timeout choices in milliseconds, addressed by timeoutIndex; the -1 at index 5 is written
	 * only when DeviceUtils.isInfiniteTimeoutUnsupported is false.
	 */
	private final int[] timeoutValues = new int[] { 
			15000, 
			30000, 
			60000, 
			1000 * 60 * 5,
			1000 * 60 * 10, 
			-1
	};

	private Context context;
	private ContentResolver resolver;
	private String timeoutSettingName;
	
	/**
	 * Set only by readTimeoutIndex and toggle; before any read it is 0, so a first toggle writes
	 * 30000.
	 */
	private int timeoutIndex;
	
	private SettingsObserver observer;
	private Handler handler;

	
	public ScreenTimeoutHandler(Context context) {
		this.context = context;
		Log.d("zxc", "ToggleScreenTimeoutHandler: " + this.context);
		createHandler();
		
		resolver = context.getContentResolver();
		timeoutSettingName = Settings.System.SCREEN_OFF_TIMEOUT;
		
		observer = new SettingsObserver(handler);
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
		context.getContentResolver().registerContentObserver(uri, true, observer); // 注册内容观察
	}
	
	private void createHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				broadcastStatus();
			}
			
		};
	}

	private void readTimeoutIndex() {
		try {
			int screenTimeout = Settings.System.getInt(resolver, timeoutSettingName);
			// Rounds up to the next listed value, e.g. 45000 falls in (30000, 60000] and gives
			// index 2; anything above five minutes gives 4, and 0, negatives other than -1 or a
			// missing setting leave the index unchanged.
			if (screenTimeout <= 15000 && screenTimeout > 0) {
				timeoutIndex = 0;
			} else if (screenTimeout > 15000 && screenTimeout <= 30000) {
				timeoutIndex = 1;
			} else if (screenTimeout > 30000 && screenTimeout <= 60000) {
				timeoutIndex = 2;
			} else if (screenTimeout > 60000 && screenTimeout <= 1000 * 60 * 5) {
				timeoutIndex = 3;
			} else if (screenTimeout > 1000 * 60 * 5) {
				timeoutIndex = 4;
			} else if (screenTimeout == -1) {
				timeoutIndex = 5;
			}
		} catch (Settings.SettingNotFoundException e) {
			LogUtil.logException("ToggleScreenTimeoutHandler", e);
		}
	}

	@Override
	public void toggle() {
		//不支持永不休眠时，不切换到最后一项(-1)
		int threshold = DeviceUtils.isInfiniteTimeoutUnsupported ? 4 : 5;
		if (timeoutIndex >= threshold) {
			timeoutIndex = 0;
		} else {
			timeoutIndex++;
		}
		
		Settings.System.putInt(resolver, timeoutSettingName, timeoutValues[timeoutIndex]);
	}
	
	@Override
	public void release() {
		if (observer != null && context != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_timeout_change");
		readTimeoutIndex();
		intent.putExtra("STATUS", timeoutIndex);
		context.sendBroadcast(intent);
	}
	
	@Override
	public int getType() {
		return 2;
	}
	
	/**
	 * 当设置值有变化时进行广播
	 *
	 */
	private class SettingsObserver extends ContentObserver {

		private final Handler handler;
		
		public SettingsObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);
		}
		
	}

}
