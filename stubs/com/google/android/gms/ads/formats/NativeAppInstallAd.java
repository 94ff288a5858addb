// Stand-in for the Google Mobile Ads SDK: a native app-install ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract List<NativeAd.Image> getImages();

	public abstract NativeAd.Image getIcon();

	public abstract CharSequence getPrice();

	public abstract CharSequence getStore();
}
