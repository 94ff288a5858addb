/*
 * Cycles the ringer mode through normal, vibrate and silent, and broadcasts the current mode. The
 * constructor registers a receiver for the system ringer-mode-changed broadcast. That receiver
 * calls broadcastStatus, so a mode set by toggle, or by anything else, is reported that way rather
 * than by toggle. release unregisters the receiver.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sytadex.go.utils.LogUtil;

/**
 * 铃声模式切换
 */
class RingerHandler implements SwitchHandler {
	private Context context;
	private AudioManager audioManager;
	private RingerReceiver receiver;
	private IntentFilter filter;
	
	public RingerHandler(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.receiver = new RingerReceiver();
		this.filter = new IntentFilter();
		this.filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		context.registerReceiver(receiver, this.filter);
	}

	@Override
	public void toggle() {
		// The cycle runs NORMAL to VIBRATE, then VIBRATE to SILENT, then SILENT back to NORMAL, so
		// three toggles return to the starting mode.
		int state = audioManager.getRingerMode();
		if (state == AudioManager.RINGER_MODE_NORMAL) {
			//--- 变为震动
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (state == AudioManager.RINGER_MODE_SILENT) {
			//--- 变为正常
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (state == AudioManager.RINGER_MODE_VIBRATE) {
			//--- 变为静音
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
		
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_ringer_change");
		int state = audioManager.getRingerMode();
		// STATUS is 0 for normal, 1 for silent and 2 for vibrate. Any other mode sends the intent
		// with no STATUS extra.
		if (state == AudioManager.RINGER_MODE_NORMAL) {
			//--- 正常模式
			intent.putExtra("STATUS",0);
		} else if (state == AudioManager.RINGER_MODE_SILENT) {
			//--- 静音模式
			intent.putExtra("STATUS",1);
		} else if (state == AudioManager.RINGER_MODE_VIBRATE) {
			//--- 震动模式
			intent.putExtra("STATUS",2);
		}
		context.sendBroadcast(intent);
		
	}

	@Override
	public void release() {
		if (this.receiver != null) {
			//--- 注销接收
			try {
				// Unregistering a receiver that is not registered throws, so the exception is
				// logged rather than propagated.
				this.context.unregisterReceiver(this.receiver);
			} catch (Exception e) {
				LogUtil.logException("RingerHandler", e);
			}
			// Clearing the field makes repeated release calls skip the unregister.
			this.receiver = null;
		}
		
	}
	
	class RingerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ringer action is registered, but the action is checked anyway before
			// broadcasting.
			if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
				broadcastStatus();
			}
		}
		
	}

	@Override
	public int getType() {
		return 5;
	}

}
