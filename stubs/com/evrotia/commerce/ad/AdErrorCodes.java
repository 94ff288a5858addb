// Stand-in for the maker's ad SDK: its error codes.
package com.evrotia.commerce.ad;

public class AdErrorCodes {
	public static final int NO_AD = 1;

	public static String getErrorMessage(int code) {
		return code == NO_AD ? "no ad" : "unknown error " + code;
	}
}
