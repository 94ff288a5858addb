package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器接收者
 */
public class LockScreenReceiver extends DeviceAdminReceiver {
	
}
