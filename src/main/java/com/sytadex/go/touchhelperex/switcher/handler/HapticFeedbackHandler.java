/*
 * Toggles the system haptic-feedback setting and broadcasts its current value as a 0/1 STATUS
 * extra. The constructor reads the setting and registers a content observer on its URI. Every
 * later change to the setting, including one made by toggle, reaches the observer, which calls
 * broadcastStatus, so toggle does not broadcast itself. Calling release unregisters the observer,
 * and after that changes are no longer broadcast.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

/**
 * 实体按键震动反馈
 */
class HapticFeedbackHandler implements SwitchHandler {
	
	
	private Uri feedbackUri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
	private Context context;
	private ContentResolver resolver;
	private boolean enabled;
	private SettingObserver observer;

	public HapticFeedbackHandler(Context context) {
		this.context = context;
		this.resolver = this.context.getContentResolver();
		// Any non-zero value counts as enabled, and a missing setting defaults to 0, which means
		// off.
		this.enabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
		this.observer = new SettingObserver(null);
		context.getContentResolver().registerContentObserver(feedbackUri, true,observer);
		
	}

	public int getState() {
		// The setting is re-read on each call because the observer never updates the cached field.
		this.enabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0; 
		return this.enabled ? 1 : 0;
	}

	@Override
	public void toggle() {
		int status = getState();
		// getState only returns 0 or 1, so one branch always runs and writes the opposite value.
		if (status == 0) {
			Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		} else if (status == 1) {
			Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		}
		
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_haptic_feedback_change");
		this.enabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
		if (this.enabled) {
			intent.putExtra("STATUS",1);
		} else {
			intent.putExtra("STATUS",0);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public void release() {
		//--- 释放监听
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			// Clearing the field makes a second release skip the unregister call.
			observer = null;
		}
		
	}

	@Override
	public int getType() {
		return 10;
	}
	
	
	//--- 设置监听

	private class SettingObserver extends ContentObserver {

        public SettingObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            broadcastStatus();
        }
    }

	
}
