/*
 * Wraps an ad banner and a close image in a relative layout that stays hidden until an ad arrives.
 * Callers must call setActivity before setupAd, because setupAd builds nothing without an
 * activity. After that, requestAd loads an ad only if setupAd created the banner. The container
 * listens to its own banner: onReceiveAd shows the layout and stops further loading, and the other
 * callbacks do nothing. destroyAd tears the banner down and drops the activity reference.
 */
package com.sytadex.go.touchhelperex.advert;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * 广告容器包装类，自身作为广告监听器
 */
public class AdContainer extends RelativeLayout implements AdListener {
	/**
	 * Host activity the banner is built with; it is null until setActivity is called and again
	 * after destroyAd.
	 */
	private Activity activity;
	private ImageView deleteButton;
	/**
	 * Null before setupAd and after destroyAd, which is why each method that uses it checks it
	 * first.
	 */
	AdView adView;

	public AdContainer(Context context) {
		super(context);
	}

	public AdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * With no activity set this returns having added nothing, which leaves adView null so that
	 * requestAd and destroyAd do nothing. Each further call adds another banner and close image.
	 */
	public void setupAd() {
		if (activity != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(ALIGN_TOP);
			layoutParams.addRule(CENTER_HORIZONTAL);
			adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			addView(adView, layoutParams);
			adView.setAdListener(this);
			deleteButton = new ImageView(getContext());
			deleteButton.setBackgroundResource(R.drawable.ad_delete);
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(ALIGN_PARENT_RIGHT);
			layoutParams.addRule(CENTER_VERTICAL);
			// Converts 15 dip to pixels so the gap has the same physical size on every screen
			// density.
			layoutParams.rightMargin = ScreenUtils.dipToPx(15.0F);
			addView(deleteButton, layoutParams);
			deleteButton.setOnClickListener(new CloseClickListener(this));
			// Kept hidden until onReceiveAd so no empty strip shows before an ad loads.
			this.setVisibility(GONE);
		}
	}

	public void requestAd() {
		if (adView != null) {
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onReceiveAd(Ad ad) {
		this.setVisibility(VISIBLE);
		if (adView != null) {
			adView.stopLoading();
		}
	}
	
	/**
	 * Clears the listener first so no callback reaches this container during teardown; a second
	 * call does nothing because adView is then null.
	 */
	public void destroyAd() {
		if (adView != null) {
			adView.setAdListener(null);
			adView.stopLoading();
			this.removeView(adView);
			activity = null;
			adView.destroy();
			adView = null;
		}
	}
}
