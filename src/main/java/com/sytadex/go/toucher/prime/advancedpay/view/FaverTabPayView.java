/*
 * Builds a 2000 ms scene around a panel that stays visible for the whole run. A light point and
 * ring appear first, then a folder scales up while moving to the panel centre. After that, app,
 * shortcut and widget icons appear one after another at the same spot. loadResources() sets the
 * timing and fades, and onLayout() derives every position from the panel's bounds once the view is
 * ready.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.a.AnimDrawable;
import com.sytadex.go.toucher.prime.advancedpay.a.KeyFrameAnimation;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class FaverTabPayView extends AdvancedPayBaseView {
	private AnimDrawable panel;
	private KeyFrameAnimation lightCircle;
	private KeyFrameAnimation lightPoint;
	private KeyFrameAnimation folder;
	private KeyFrameAnimation app;
	private KeyFrameAnimation shortcut;
	private KeyFrameAnimation widget;

	public FaverTabPayView(Context context, int mode,
			AnimationListener listener) {
		super(context, mode, listener);
		duration = 2000;
	}

	protected void loadResources() {
		Drawable panelDrawable = getResources().getDrawable(R.drawable.prime_page_faver_pannel);
		panel = new AnimDrawable(panelDrawable, 0, 1f);
		addItem(panel);

		Drawable lightCircleDrawable = getResources().getDrawable(R.drawable.prime_page_faver_light_circle);
		// The ring fades in over the first 0.9 of its 0.1–0.2 range and fades out over the last
		// 0.1.
		lightCircle = new KeyFrameAnimation(lightCircleDrawable, 0.1f, 0.2f);
		lightCircle.addAlphaFrame(0, 255, 0, 0.9f);
		lightCircle.addAlphaFrame(255, 0, 0.9f, 1);
		addItem(lightCircle);

		Drawable lightPointDrawable = getResources().getDrawable(R.drawable.prime_page_faver_light_point);
		lightPoint = new KeyFrameAnimation(lightPointDrawable, 0.2f, 0.3f);
		lightPoint.addAlphaFrame(0, 255, 0, 0.01f);
		lightPoint.addAlphaFrame(255, 0, 0.8f, 1);
		addItem(lightPoint);

		Drawable folderDrawable = getResources().getDrawable(R.drawable.prime_page_faver_folderbg);
		folder = new KeyFrameAnimation(folderDrawable, 0.3f, 0.7f);
		folder.addAlphaFrame(0, 255, 0, 0.01f);
		folder.addScaleFrame(0.1f, 1, 2, 0, 0.6f);
		addItem(folder);

		Drawable appDrawable = getResources().getDrawable(R.drawable.prime_page_faver_app);
		app = new KeyFrameAnimation(appDrawable, 0.7f, 0.8f);
		app.addAlphaFrame(0, 255, 0, 0.01f);
		app.addScaleFrame(0, 1, 1, 0, 1);
		addItem(app);

		Drawable shortcutDrawable = getResources().getDrawable(R.drawable.prime_page_faver_shortcut);
		// App, shortcut and widget share one position and take consecutive ranges: 0.7–0.8,
		// 0.8–0.9 and 0.9–1.
		shortcut = new KeyFrameAnimation(shortcutDrawable, 0.8f, 0.9f);
		shortcut.addAlphaFrame(0, 255, 0, 0.01f);
		shortcut.addScaleFrame(0, 1, 1, 0, 1);
		addItem(shortcut);

		Drawable widgetDrawable = getResources().getDrawable(R.drawable.prime_page_faver_widget);
		widget = new KeyFrameAnimation(widgetDrawable, 0.9f, 1f);
		widget.addAlphaFrame(0, 255, 0, 0.01f);
		widget.addScaleFrame(0, 1, 1, 0, 1);
		addItem(widget);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ready) {
			// The panel is centred horizontally, with its bottom edge bottomOffset above the
			// view's bottom.
			panel.setTranslate((right - left) / 2, 
					bottom - bottomOffset
							 - panel.getDrawable().getIntrinsicHeight() / 2);
			
			// Computes the panel's top-left corner as its centre minus half its intrinsic size;
			// the dp offsets below are measured from this corner.
			float panelTop = panel.getTranslateY() 
					 - panel.getDrawable().getIntrinsicHeight() / 2;
			float panelLeft = panel.getTranslateX() 
					 - panel.getDrawable().getIntrinsicWidth() / 2;
			
			// Translate values are used as item centres throughout, so adding half the point's
			// size turns the 128/120 dp corner offset into a centre.
			lightPoint.setTranslate(
					panelLeft + ScreenUtils.dipToPx(128) 
							+ lightPoint.getDrawable().getIntrinsicWidth() / 2,
					panelTop + ScreenUtils.dipToPx(120)
							+ lightPoint.getDrawable().getIntrinsicHeight() / 2);
			lightCircle.setTranslate(lightPoint.getTranslateX(), lightPoint.getTranslateY());
			// The folder travels from 52 dp right of, and 43 dp plus half its height below, the
			// panel's top-left corner to the panel centre over 0–0.6, the same span as its scale
			// frame.
			folder.addMoveFrame(
					panelLeft + ScreenUtils.dipToPx(52) ,
					panelTop + ScreenUtils.dipToPx(43)
							+ folder.getDrawable().getIntrinsicHeight() / 2,
					panel.getTranslateX(), panel.getTranslateY(), 0, 0.6f);
			// The app icon sits on the panel's vertical centre line, with its top edge 90 dp below
			// the panel's top.
			app.setTranslate(panel.getTranslateX(), 
					panelTop + ScreenUtils.dipToPx(90) 
							+ app.getDrawable().getIntrinsicHeight() / 2);
			shortcut.setTranslate(app.getTranslateX(), app.getTranslateY());
			widget.setTranslate(app.getTranslateX(), app.getTranslateY());

		}
	}

	@Override
	protected void updateItems(float percent) {
		// Behaves exactly as the base method.
		super.updateItems(percent);
	}

}
