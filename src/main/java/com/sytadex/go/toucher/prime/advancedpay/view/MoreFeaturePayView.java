/*
 * Builds a 2000 ms scene around a hat. A hand above the hat rocks through a short rotation, and a
 * starry spark and a light fade in. Four effector images then fly from the hat to points around
 * the view centre in overlapping ranges. Background and hat have no frames and span the whole run.
 * onLayout() chains positions from the background centre to the hat, the hand and the starry
 * image.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.a.KeyFrameAnimation;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class MoreFeaturePayView extends AdvancedPayBaseView {
	private KeyFrameAnimation starry;
	private KeyFrameAnimation background;
	private KeyFrameAnimation light;
	private KeyFrameAnimation effector1;
	private KeyFrameAnimation effector2;
	private KeyFrameAnimation effector3;
	private KeyFrameAnimation effector4;
	private KeyFrameAnimation hat;
	private KeyFrameAnimation hand;

	public MoreFeaturePayView(Context context, int mode,
			AnimationListener listener) {
		super(context, mode, listener);
		duration = 2000;
	}

	protected void loadResources() {
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.prime_page_feature_bg);
		background = new KeyFrameAnimation(backgroundDrawable, 0, 1f);
		addItem(background);

		Drawable lightDrawable = getResources().getDrawable(R.drawable.prime_page_feature_light);
		light = new KeyFrameAnimation(lightDrawable, 0.4f, 0.55f);
		light.addAlphaFrame(0, 255, 0, 1);
		addItem(light);

		Drawable effector1Drawable = getResources().getDrawable(R.drawable.prime_page_feature_effector1);
		// Effector ranges are 0.15 long and start 0.1 apart, so each overlaps the next by 0.05.
		effector1 = new KeyFrameAnimation(effector1Drawable, 0.55f, 0.7f);
		addItem(effector1);

		Drawable effector2Drawable = getResources().getDrawable(R.drawable.prime_page_feature_effector2);
		effector2 = new KeyFrameAnimation(effector2Drawable, 0.65f, 0.8f);
		addItem(effector2);

		Drawable effector3Drawable = getResources().getDrawable(R.drawable.prime_page_feature_effector3);
		effector3 = new KeyFrameAnimation(effector3Drawable, 0.75f, 0.9f);
		addItem(effector3);

		Drawable effector4Drawable = getResources().getDrawable(R.drawable.prime_page_feature_effector4);
		effector4 = new KeyFrameAnimation(effector4Drawable, 0.85f, 1f);
		addItem(effector4);

		Drawable hatDrawable = getResources().getDrawable(R.drawable.prime_page_feature_hat);
		// The hat is added after the effectors, so it paints over them where they start.
		hat = new KeyFrameAnimation(hatDrawable, 0f, 1f);
		addItem(hat);

		Drawable handDrawable = getResources().getDrawable(R.drawable.prime_page_feature_hand);
		hand = new KeyFrameAnimation(handDrawable, 0, 0.4f);
		// Rotation steps are 0, -15, -5, -10 and back to 0, one step per quarter of the hand's
		// 0–0.4 range.
		hand.addRotateFrame(0, -15, 4, 0, 0.25f);
		hand.addRotateFrame(-15, -5, 4, 0.25f, 0.5f);
		hand.addRotateFrame(-5, -10, 4, 0.5f, 0.75f);
		hand.addRotateFrame(-10, 0, 4, 0.75f, 1f);
		addItem(hand);

		Drawable starryDrawable = getResources().getDrawable(R.drawable.prime_page_feature_starry);
		starry = new KeyFrameAnimation(starryDrawable, 0.2f, 0.3f);
		starry.addAlphaFrame(0, 255, 0, 1);
		addItem(starry);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ready) {
			background.setTranslate((right - left) / 2, (bottom - top) / 2);
			// The hat's left edge sits 15.5 dp left of the view centre, and its bottom edge sits
			// bottomOffset above the view's bottom.
			hat.setTranslate(background.getTranslateX() - ScreenUtils.dipToPx(15.5f) + hat.getDrawable().getIntrinsicWidth() / 2,
					bottom - bottomOffset - hat.getDrawable().getIntrinsicHeight() / 2);
			// The hand's left edge starts 31 dp right of centre, and its centre is level with the
			// hat's top edge; starry is then centred on the hand's top-left corner.
			hand.setTranslate(background.getTranslateX() + ScreenUtils.dipToPx(31) + hand.getDrawable().getIntrinsicWidth() / 2,
					hat.getTranslateY() - hat.getDrawable().getIntrinsicHeight() / 2);
			starry.setTranslate(hand.getTranslateX() - hand.getDrawable().getIntrinsicWidth() / 2,
					hand.getTranslateY() - hand.getDrawable().getIntrinsicHeight() / 2);
			light.setTranslate(background.getTranslateX(), background.getTranslateY());
			// Each effector starts at the hat centre and ends offset from the background centre by
			// multiples of its own size. effector1 ends one width left and one height down,
			// effector3 at the centre, and effector4 1.5 widths left and one height up.
			effector1.addMoveFrame(hat.getTranslateX(), hat.getTranslateY(), 
					background.getTranslateX() - effector1.getDrawable().getIntrinsicWidth(),
					background.getTranslateY() + effector1.getDrawable().getIntrinsicHeight(),
					0, 1);
			// effector2 ends one width right and 1.5 heights up; integer division runs before the
			// multiply, so a 41 px height gives 20 * 3 = 60, not 61.5.
			effector2.addMoveFrame(hat.getTranslateX(), hat.getTranslateY(), 
					background.getTranslateX() + effector2.getDrawable().getIntrinsicWidth(),
					background.getTranslateY() - effector2.getDrawable().getIntrinsicHeight() / 2 * 3,
					0, 1);
			effector3.addMoveFrame(hat.getTranslateX(), hat.getTranslateY(), 
					background.getTranslateX(),
					background.getTranslateY(),
					0, 1);
			effector4.addMoveFrame(hat.getTranslateX(), hat.getTranslateY(), 
					background.getTranslateX() - effector4.getDrawable().getIntrinsicWidth() / 2 * 3,
					background.getTranslateY() - effector4.getDrawable().getIntrinsicHeight(),
					0, 1);
		}
	}

}
