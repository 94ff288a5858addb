/*
 * Accessibility service that does back, home and a click on text nodes when asked by broadcast. It
 * ignores accessibility events. Once connected it publishes itself through getInstance and
 * registers a receiver for three action strings, and unbinding clears the instance. On API 33 and
 * up the receiver is registered as not exported, so only broadcasts from inside the app reach it.
 */
package com.sytadex.go.touchhelperex.global;

import java.util.List;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class GlobalService extends AccessibilityService {
	private static GlobalService instance = null;
	
	@SuppressLint("NewApi")
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch matches one of the three actions that onServiceConnected registers.
			if (intent.getAction().equals(ACTION_BACK)) {
				performGlobalAction(GLOBAL_ACTION_BACK);
			} else if (intent.getAction().equals(ACTION_SCREENSHOT)) {
				// Returns null when there is no active window, in which case nothing is clicked.
				AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
				if (nodeInfo != null) {
					// Clicks every node in the active window whose text matches this fixed string.
					List<AccessibilityNodeInfo> startNodes = nodeInfo.findAccessibilityNodeInfosByText("\u7acb\u5373\u5f00\u59cb");
					for (AccessibilityNodeInfo node : startNodes) {
						node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
				}
			} else if (intent.getAction().equals(ACTION_HOME)) {
				performGlobalAction(GLOBAL_ACTION_HOME);
			}
		}
	};
	
	@Override
	@TargetApi(14)
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	public static GlobalService getInstance() {
		return instance;
	}

	@Override
	public void onInterrupt() {
	}
	
	public static String ACTION_BACK = "toucher.global.back";
	public static String ACTION_HOME = "toucher.global.home";
	public static String ACTION_SCREENSHOT = "toucher.global.screenshot";
	
	@Override
	protected void onServiceConnected() {
		// Set before the receiver is registered; it stays set until onUnbind clears it.
		instance = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BACK);
		filter.addAction(ACTION_HOME);
		filter.addAction(ACTION_SCREENSHOT);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, filter);
		}
		
		super.onServiceConnected();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		instance = null;
		
		return super.onUnbind(intent);
	}
}
