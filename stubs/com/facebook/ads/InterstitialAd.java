// Stand-in for the Facebook Audience Network SDK: an interstitial ad. Only a test makes one; it
// draws nothing, and counts its shows in `shows`.
package com.facebook.ads;

public class InterstitialAd implements Ad {
	public int shows;
	private InterstitialAdListener mListener;

	/**
	 * Always answers true, unlike the SDK's show, which returns false when no ad has loaded.
	 */
	public boolean show() {
		shows++;
		return true;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}
}
