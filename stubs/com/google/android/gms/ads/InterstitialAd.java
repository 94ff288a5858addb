// Stand-in for the Google Mobile Ads SDK: an interstitial ad. Only a test makes one; it draws
// nothing, and counts its shows in `shows`.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public int shows;
	private AdListener mListener;

	public InterstitialAd(Context context) {
	}

	public void show() {
		shows++;
	}

	/**
	 * The listener is kept but never called, unlike the SDK, which reports a load, an open and a
	 * close to it.
	 */
	public void setAdListener(AdListener listener) {
		mListener = listener;
	}
}
