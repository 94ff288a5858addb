// Stand-in for the Facebook Audience Network SDK: a native ad. Only a test makes one, with its
// texts and image URLs; a click on the view registered for interaction reaches the listener's
// onAdClicked, as with the SDK.
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {
	private final String mId;
	private final String mTitle;
	private final String mBody;
	private final String mCallToAction;
	private final Image mIcon;
	private final Image mCoverImage;
	private AdListener mListener;

	public NativeAd(String id, String title, String body, String callToAction, String iconUrl, String coverUrl) {
		mId = id;
		mTitle = title;
		mBody = body;
		mCallToAction = callToAction;
		mIcon = new Image(iconUrl);
		mCoverImage = new Image(coverUrl);
	}

	public String getId() {
		return mId;
	}

	public String getAdTitle() {
		return mTitle;
	}

	public String getAdBody() {
		return mBody;
	}

	public String getAdCallToAction() {
		return mCallToAction;
	}

	public Image getAdIcon() {
		return mIcon;
	}

	public Image getAdCoverImage() {
		return mCoverImage;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * This only reports the click to the listener; with the SDK, a click also opens the ad's
	 * destination.
	 */
	public void registerViewForInteraction(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public static class Image {
		private final String mUrl;

		public Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
