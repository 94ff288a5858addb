/*
 * Callback interface through which a MessageList batch, together with an extended flag, is handed
 * to a listener.
 */
package com.sytadex.go.touchhelperex.mc.message.net;

import com.sytadex.go.touchhelperex.mc.message.notify.model.MessageList;

public interface MessageListener {

	public void onMessagesChanged(boolean extended, MessageList newList);
	
}
