/*
 * Reads and flips the accelerometer auto-rotate setting and announces its state. A content
 * observer registered on the setting's URI in the constructor calls broadcastStatus on each
 * change. As a result, both a toggle from here and a change made elsewhere are followed by a
 * "touch_helper_switch_auto_rotate_change" broadcast with STATUS 1 or 0. release unregisters the
 * observer.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

/**
 * 自动旋转的切换
 */
class AutoRotateSwitch implements SwitchHandler {
	private Context context;
	private RotationObserver rotationObserver;
	private Handler handler;

	public AutoRotateSwitch(Context context) {
		this.context = context;
		// The Handler binds to the looper of the constructing thread, so the constructor needs a
		// thread with a looper, and onChange runs on that thread.
		handler = new Handler();
		rotationObserver = new RotationObserver(handler);
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		context.getContentResolver().registerContentObserver(uri, true,
				rotationObserver);
	}

	// 检测自动旋转是否已开启
	private boolean isAutoRotateOn() {
		String value = Settings.System.getString(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION);
		// A missing setting (null) or any value other than "1" counts as off.
		return value != null && value.equals("1");
	}

	// 修改自动旋转状态
	@Override
	public void toggle() {
		// toggle sends no broadcast itself; the observer reports the new value once the write is
		// seen.
		if (isAutoRotateOn()) {
			Settings.System.putString(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, "0");
		} else {
			Settings.System.putString(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, "1");
		}
	}

	// 根据自动旋转的状态发广播
	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_auto_rotate_change");
		if (isAutoRotateOn()) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (rotationObserver != null) {
			context.getContentResolver().unregisterContentObserver(rotationObserver);
			// Set to null so a repeated release does not unregister again.
			rotationObserver = null;
		}
	}

	@Override
	public int getType() {
		return 18;
	}

	private class RotationObserver extends ContentObserver {
		public RotationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			broadcastStatus();
		}
	}
}
