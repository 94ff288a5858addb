/*
 * A static slot for the application Context: MessageServiceController.startMessageService stores
 * it, and MessageService reads it back to look up the last fetch time.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.content.Context;

public class ContextHolder {

	private static ContextHolder instance = null;
	private static Context mContext = null;

	public static Context getAppContext() {
		return mContext;
	}

	public static void setAppContext(Context context) {
		mContext = context;
	}
}
