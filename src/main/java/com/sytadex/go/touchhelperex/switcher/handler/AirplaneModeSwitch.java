/*
 * Reads, flips and announces the airplane-mode setting for the switch panel. The constructor
 * registers a receiver whose filter also matches the broadcast that toggle sends, so a change made
 * here is re-announced as "touch_helper_switch_airplane_change" with STATUS 1 or 0, and
 * broadcastStatus sends the same intent on demand. On restricted systems toggle opens the
 * airplane-mode settings page instead of writing the setting. release unregisters the receiver and
 * should be called before the switch is dropped.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.utils.DeviceUtils;

/**
 * 飞行模式的切换
 */
class AirplaneModeSwitch implements SwitchHandler {
	private Context context;
	private BroadcastReceiver airplaneReceiver;

	public AirplaneModeSwitch(Context context) {
		this.context = context;
		// Same action that toggle broadcasts after writing the setting, so every unrestricted
		// toggle is followed by a status broadcast from the receiver.
		IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		airplaneReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastAirplaneState(context);
			}
		};
		context.registerReceiver(airplaneReceiver, filter);
	}

	/**
	 * 飞行模式是否已开启
	 */
	private boolean isAirplaneModeOn(Context context) {
		// A missing setting falls back to 0 and counts as off; only the value 1 counts as on. The
		// lookup uses the field context, not the parameter.
		return Settings.System.getInt(this.context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	// 发广播，更新飞行模式在各个Activity界面上的属性值
	private void broadcastAirplaneState(Context context) {
		Intent intent = new Intent("touch_helper_switch_airplane_change");
		if (isAirplaneModeOn(context)) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	// 修改飞行模式开启和关闭状态
	@Override
	public void toggle() {
		// 受限的系统上进入飞行模式的设置页面，让用户自己修改状态。
		if (context != null) {
			// Snapshot taken before any change; the value written and broadcast below is its
			// opposite.
			boolean isEnabled = isAirplaneModeOn(context);
			if (DeviceUtils.IS_SETTINGS_RESTRICTED) {
				StatisticsAgent.sendMessage(2, this, 21, -1, new Object[0]);
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				// For example, isEnabled true writes 0 and broadcasts state false.
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
				Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
				intent.putExtra("state", !isEnabled);
				context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_airplane_change");
		if (isAirplaneModeOn(context)) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		if (airplaneReceiver != null) {
			// Set to null afterwards so a second release call does not unregister twice.
			context.unregisterReceiver(airplaneReceiver);
			airplaneReceiver = null;
		}
	}

	@Override
	public int getType() {
		return 19;
	}
}
