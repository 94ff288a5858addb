// Stand-in for the maker's charge-locker plugin SDK, which no registry serves. It shows no lock
// screen; it keeps each product's switch in its own preferences.
package com.evrotia.commerce.dyload.pl.chargelocker;

import android.content.Context;

public class ChargeLockerAPI {
	private static final String PREFS = "charge_locker_api";

	public static void initAPI(Context context, CLProductType type, String userId, long installTime,
			int purchaseWay, String channel, String cid, int versionCode, String entrance) {
	}

	public static void setLockerSwitch(Context context, CLProductType type, String entrance, boolean on) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(type.name() + "_" + entrance, on).commit();
	}

	public static boolean getLockerSwitch(Context context, CLProductType type, String entrance) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean(type.name() + "_" + entrance, false);
	}
}
