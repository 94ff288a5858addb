// Stand-in for the maker's statistics SDK (gostaticsdk): its device facts, read from the system.
package com.sytadex.go.gostaticsdk.utiltool;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The SIM's country code; with useLocale, the locale's country when the SIM has none. */
	public static String getSimCountryIso(Context context, boolean useLocale) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm != null ? tm.getSimCountryIso() : null;
		if (TextUtils.isEmpty(iso) && useLocale) {
			iso = Locale.getDefault().getCountry();
		}
		return iso == null ? "" : iso.toLowerCase(Locale.US);
	}

	/** The device id where the system hands it out, else "". */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm != null ? tm.getDeviceId() : null;
			return imei == null ? "" : imei;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm != null ? tm.getSimOperator() : null;
		return operator == null ? "" : operator;
	}
}
