/*
 * Toggles vibration for the ringer and notifications through AudioManager and reports whether it
 * is on. The constructor registers a receiver for the vibrate-setting-changed broadcast, and each
 * such broadcast calls broadcastStatus. broadcastStatus sends STATUS 1 when either vibrate type is
 * on and 0 otherwise. release must be called to unregister that receiver.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 振动Handler
 *
 */
class VibrateHandler implements SwitchHandler {
	
	private AudioManager audioManager;
	
	private VibrateReceiver vibrateReceiver;
	private IntentFilter intentFilter;
	
	private Context context;

	public VibrateHandler(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		vibrateReceiver = new VibrateReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.media.VIBRATE_SETTING_CHANGED");
		context.registerReceiver(vibrateReceiver, intentFilter);
	}

	/**
	 * True when either the notification or the ringer vibrate setting is ON; any other value for
	 * both, such as off or only-silent, counts as off.
	 */
	private boolean isVibrateOn() {
		if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON
				|| audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) {
			return true;
		}
		return false;
	}

	@Override
	public void toggle() {
		
		// The step depends on the ringer mode: silent moves to vibrate mode with both vibrate
		// settings on, vibrate moves to silent with both off, and normal keeps the mode and only
		// flips the vibrate settings.
		int ringerMode = audioManager.getRingerMode();

		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					AudioManager.VIBRATE_SETTING_ON);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					AudioManager.VIBRATE_SETTING_OFF);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_OFF);

			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			//如果是震动状态，则关闭通知、铃声的震动
			if (!isVibrateOn()) {
				//开启通知、铃声的震动
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			} else {
				//关闭通知、铃声的震动
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			}
		}
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_vibrate_change");
		if (isVibrateOn()) {
			intent.putExtra("STATUS", 1);
		} else {
			intent.putExtra("STATUS", 0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		// Nulled after the first call so a repeated release does not unregister twice, which would
		// make unregisterReceiver throw IllegalArgumentException.
		if (vibrateReceiver != null) {
			context.unregisterReceiver(vibrateReceiver);
			vibrateReceiver = null;
		}
	}

	@Override
	public int getType() {
		return 6;
	}

	/**
	 * 静音-震动广播接收器
	 *
	 */
	class VibrateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("android.media.VIBRATE_SETTING_CHANGED".equals(intent
					.getAction())) {
				broadcastStatus();
			}
		}
		
	}

}
