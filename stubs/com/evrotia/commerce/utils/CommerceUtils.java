// Stand-in for the maker's commerce SDK utilities, which no registry serves. It has no ad policy of
// its own, so it lets the app's own checks decide.
package com.evrotia.commerce.utils;

import android.content.Context;

public class CommerceUtils {
	public static boolean canShowAd(Context context) {
		return true;
	}
}
