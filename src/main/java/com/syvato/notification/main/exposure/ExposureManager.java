/*
 * Keeps at most one native ad view for the process. registerAd replaces any earlier view, and
 * performClick or clear drop it, so a second click, or a click after a clear, does nothing.
 */
package com.syvato.notification.main.exposure;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * A notification has no view that the ad SDK can watch, so the shown native ad is registered on a
 * detached view; a click on the notification is passed to the ad through that view.
 */
public class ExposureManager {
	private static ExposureManager instance;

	private View adView;

	public static synchronized ExposureManager getInstance(Context context) {
		if (instance == null) {
			instance = new ExposureManager();
		}
		return instance;
	}

	public void registerAd(Context context, NativeAd nativeAd) {
		adView = new View(context.getApplicationContext());
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Clicks the registered ad once; false when none is registered.
	 */
	public boolean performClick() {
		View view = adView;
		// Cleared before the click, so a repeated click broadcast cannot click the ad twice.
		adView = null;
		return view != null && view.performClick();
	}

	public void clear() {
		adView = null;
	}
}
