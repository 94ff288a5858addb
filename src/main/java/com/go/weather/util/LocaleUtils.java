/*
 * Reads the JVM default locale on every call, so the values follow a locale change.
 */
package com.go.weather.util;

import android.content.Context;

import java.util.Locale;

/**
 * The device language as the weather server and the settings take it.
 */
public class LocaleUtils {

	/** The language code, for instance "en". */
	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}

	/** Language and country, for instance "zh_CN". */
	public static String getLocale(Context context) {
		return Locale.getDefault().toString();
	}

	/**
	 * 1 where temperatures are given in Celsius, 0 where in Fahrenheit (the United States).
	 */
	public static int getLocaleType(Context context) {
		// Compared ignoring case; an empty country or any other country gives 1.
		return "US".equalsIgnoreCase(Locale.getDefault().getCountry()) ? 0 : 1;
	}
}
