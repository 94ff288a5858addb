/*
 * Reads the contact from the same preferences file SdkSettings uses; null if none was saved.
 */
package com.sytadex.go.feedback.contact;

import android.content.Context;

/**
 * The contact the user gave in CrashReportDialog (preferences "GoFeedbackSDKConf", key "contact").
 */
public class ContactPrefs {

	public static String getContact(Context context) {
		return context.getSharedPreferences("GoFeedbackSDKConf", Context.MODE_PRIVATE).getString("contact", null);
	}
}
