// Stand-in for the legacy Google AdMob SDK: a banner view. It fetches nothing; a load answers
// onFailedToReceiveAd(NO_FILL) on the main thread.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	/**
	 * The size and ad unit id are ignored here, while the SDK's view uses them to size and request
	 * its banner.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void stopLoading() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		stopLoading();
	}
}
