/*
 * Handles the GET_MESSAGE broadcast that MessageService sends for messages from other packages.
 * When the sender in the "zt" extra equals the package saved by MessageUtils, the first queued
 * message from that sender becomes the notifier's current message.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.touchhelperex.mc.message.net.MessageNotifier;
import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;
import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;

import java.util.Vector;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals("com.evrotia.go.gomarketsdk.MessageReceiver_GET_MESSAGE")){
			final String from = intent.getStringExtra("zt");
			if(MessageUtils.getSavedPkgName(context).equals(from)){
				showMatchingMessage(context, from);
			}
			
		}
	}
	
	private void showMatchingMessage(Context context, String from) {
		MessageNotifier manager = MessageNotifier.getInstance(context);
		Vector messages = manager.getMessages();
		MessageList.MessageItem msg = null;
		// The scan runs in list order and stops at the first match, so when one package has
		// several messages only the earliest is shown. If nothing matches, the current message is
		// left unchanged.
		for (int i = 0; i < messages.size(); i++) {
			msg = (MessageList.MessageItem)messages.get(i);
			if (msg != null ) {
				if(msg.packageName!=null && msg.packageName.equals(from) ){
					manager.setCurrentMessage(msg);
					break;
				}	
			}
		}			
	}

}
