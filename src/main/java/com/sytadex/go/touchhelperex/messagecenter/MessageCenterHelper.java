/*
 * Static entry points for callers. Sending a message records the send through
 * MessageServiceController.forwardMessage, and starting hands off to the controller, which
 * launches MessageService.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.content.Context;

public class MessageCenterHelper {
	

	public static void sendMessage(Context context, String packageName,
			String messageId, boolean isAppSendMessage) {
		MessageServiceController.forwardMessage(context, packageName,
				messageId, isAppSendMessage);
	}

	public static void startMessageService(Context context, String packageName) {
		MessageServiceController.startMessageService(context, packageName);
	}
}
