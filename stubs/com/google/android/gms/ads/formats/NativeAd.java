// Stand-in for the Google Mobile Ads SDK: a native ad and its image. A test that hands the app an
// ad subclasses the formats.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
	/**
	 * This has only getUri, while the SDK's Image also gives getDrawable and getScale.
	 */
	public abstract static class Image {
		public abstract Uri getUri();
	}
}
