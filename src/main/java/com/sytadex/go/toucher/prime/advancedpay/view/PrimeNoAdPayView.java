/*
 * Builds a 1000 ms scene: a four-image frame sequence present for the whole run, with a banner
 * over it in the 0.4–0.7 range. Once the view is ready, layout centres both items on the same
 * point.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.a.DrawableFrames;
import com.sytadex.go.toucher.prime.advancedpay.a.KeyFrameAnimation;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class PrimeNoAdPayView extends AdvancedPayBaseView {
	private DrawableFrames frames;
	private KeyFrameAnimation banner;

	public PrimeNoAdPayView(Context context, int mode,
			AnimationListener listener) {
		super(context, mode, listener);
		duration = 1000;
	}

	protected void loadResources() {
		Drawable[] drawables = new Drawable[] {
				getResources().getDrawable(R.drawable.prime_page_noad_1),
				getResources().getDrawable(R.drawable.prime_page_noad_2),
				getResources().getDrawable(R.drawable.prime_page_noad_3),
				getResources().getDrawable(R.drawable.prime_page_noad_4) };
		// Three change points for four drawables, one fewer boundary than there are images.
		float[] changePercent = new float[] { 0.7f, 0.8f, 0.9f };
		frames = new DrawableFrames(drawables, changePercent, 0, 1f);
		addItem(frames);

		Drawable bannerDrawable = getResources().getDrawable(R.drawable.prime_page_noad_ban);
		banner = new KeyFrameAnimation(bannerDrawable, 0.4f, 0.7f);
		addItem(banner);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ready) {
			// The sequence is centred horizontally, with its bottom edge 18 dp above the
			// bottomOffset line.
			frames.setTranslate((right - left) / 2, 
					bottom - bottomOffset 
					 - ScreenUtils.dipToPx(18)
					 - frames.getDrawable().getIntrinsicHeight() / 2);
			banner.setTranslate(frames.getTranslateX(), frames.getTranslateY());
			// The banner's frames are added only once its position is known: scale from 2.5 down
			// to 1 and alpha from 0 to 255, both over 0.3–1.
			banner.addScaleFrame(2.5f, 1, 1, 0.3f, 1);
			banner.addAlphaFrame(0, 255, 0.3f, 1);

		}
	}
}
