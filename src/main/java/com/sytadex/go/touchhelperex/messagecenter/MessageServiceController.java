/*
 * Starts and stops MessageService. The start Intent is kept in a static field so that a later stop
 * targets the same service. Message sends are recorded through MessageUtils.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;

import java.util.Iterator;
import java.util.List;

public class MessageServiceController {
	/**
	 * Shared between start and stop; every stop call that gets a context, or that throws, sets it
	 * back to null.
	 */
	public static Intent i;

	public static void forwardMessage(Context context, String packageName,
			String messageId, boolean isAppSendMessage) {
		MessageUtils.saveSendRecord(context, packageName, messageId,
				isAppSendMessage);
	}

	public static boolean startMessageService(Context context, String packageName) {
		if (context == null) {
			return false;
		}
		// The context is stored before any check, so ContextHolder is filled even when no service
		// gets started.
		ContextHolder.setAppContext(context.getApplicationContext());

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 100 running services are inspected. If one has the class name below,
		// nothing is started and false is returned.
		List<RunningServiceInfo> services = am.getRunningServices(100);
		Iterator it = services.iterator();
		while (it.hasNext()) {
			if ("com.evrotia.go.gomarketsdk.MessageService".equals(
					(((RunningServiceInfo) it.next()).service).getClassName())) {
				return false;
			}
		}
		
		try {
			if (i == null) {
				i = new Intent(context, MessageService.class);
			}
			context.startService(i);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	public static boolean stopMessageService(Context context) {
		boolean result = false;
		try {
			if (context != null) {
				if (i != null) {
					context.stopService(i);
				}
				i=null;
				result = true;
			}
		
		} catch (Exception e) {
			i=null;
		}
		
		return result;
	}
	
	

}
