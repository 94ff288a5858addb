// Stand-in for the Facebook Audience Network SDK: the listener of an interstitial ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
