package com.sytadex.go.toucher.config;

/**
 * Build-time switches. The app as built is a release: debug logging and debug-only paths stay off.
 */
public class ToucherConfig {

	/** Debug logging and debug-only paths; false in the app as built. */
	public static final boolean debugEnabled = false;

	/** AppsFlyer SDK debug logging; false in the app as built. */
	public static final boolean APPSFLYER_CONFIG = false;
}
