/*
 * Builds a 2000 ms sidebar scene. An arrow fades in and a hand slides left from beside it. Then a
 * light fades in, and a panel fades and scales while sliding from the arrow's position to the
 * background centre. onLayout() places every item relative to the background, whose right edge
 * anchors both the arrow and the light.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.a.KeyFrameAnimation;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.toucherpro.R;

public class SidebarPayView extends AdvancedPayBaseView {
	KeyFrameAnimation background;
	KeyFrameAnimation light;
	KeyFrameAnimation arrow;
	KeyFrameAnimation panel;
	KeyFrameAnimation hand;

	public SidebarPayView(Context context, int mode,
			AnimationListener listener) {
		super(context, mode, listener);
		duration = 2000;
	}

	protected void loadResources() {
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.prime_page_side_bg);
		background = new KeyFrameAnimation(backgroundDrawable, 0, 1);
		addItem(background);

		Drawable lightDrawable = getResources().getDrawable(R.drawable.prime_page_side_light);
		light = new KeyFrameAnimation(lightDrawable, 0.4f, 0.5f);
		light.addAlphaFrame(0, 255, 0, 1);
		addItem(light);

		Drawable panelDrawable = getResources().getDrawable(R.drawable.prime_page_side_pannel);
		panel = new KeyFrameAnimation(panelDrawable, 0.5f, 0.8f);
		panel.addAlphaFrame(0, 255, 0, 0.5f);
		panel.addScaleFrame(0, 1, 1, 0, 1);
		addItem(panel);

		Drawable arrowDrawable = getResources().getDrawable(R.drawable.prime_page_side_arrow);
		arrow = new KeyFrameAnimation(arrowDrawable, 0.1f, 0.25f);
		arrow.addAlphaFrame(0, 255, 0, 0.5f);
		addItem(arrow);

		Drawable handDrawable = getResources().getDrawable(R.drawable.prime_page_side_hand);
		hand = new KeyFrameAnimation(handDrawable, 0.25f, 0.5f);
		hand.addAlphaFrame(0, 255, 0, 0.1f);
		addItem(hand);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ready) {
			// The background is centred horizontally, with its bottom edge bottomOffset above the
			// view's bottom.
			background.setTranslate((right - left) / 2,
					bottom - bottomOffset
							 - background.getDrawable().getIntrinsicHeight() / 2);
			// The light's centre sits two light widths in from the background's right edge.
			light.setTranslate(background.getTranslateX() 
					 + background.getDrawable().getIntrinsicWidth() / 2
					 - light.getDrawable().getIntrinsicWidth() * 2,
					background.getTranslateY());
			// The arrow's right edge lines up with the background's right edge.
			arrow.setTranslate(
					background.getTranslateX() + background.getDrawable().getIntrinsicWidth() / 2
							- arrow.getDrawable().getIntrinsicWidth() / 2,
					background.getTranslateY());
			// The hand starts with its left edge on the arrow's right edge and its top level with
			// the arrow centre, then moves over 0.1–0.7. Example: with a background centre of 540
			// and width 300, a 40 px arrow and a 60 px hand, the arrow centre is 670 and the
			// hand's x goes from 720 to 580.
			hand.addMoveFrame(arrow.getTranslateX() + arrow.getDrawable().getIntrinsicWidth() / 2 + hand.getDrawable().getIntrinsicWidth() / 2,
					arrow.getTranslateY() + hand.getDrawable().getIntrinsicHeight() / 2,
					background.getTranslateX() + arrow.getDrawable().getIntrinsicWidth(),
					arrow.getTranslateY() + hand.getDrawable().getIntrinsicHeight() / 2,
					0.1f, 0.7f);
			panel.addMoveFrame(
					arrow.getTranslateX(),
					background.getTranslateY(),
					background.getTranslateX(),
					background.getTranslateY(),
					0.2f, 1);
		}

	}

}
