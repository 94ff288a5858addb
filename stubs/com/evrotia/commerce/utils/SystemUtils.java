// Stand-in for the maker's commerce SDK utilities: device facts, read from the system.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class SystemUtils {
	/** The SIM's country code, else the locale's, in lower case. */
	public static String getLocal(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm != null ? tm.getSimCountryIso() : null;
		if (TextUtils.isEmpty(iso)) {
			iso = Locale.getDefault().getCountry();
		}
		return iso.toLowerCase(Locale.US);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
