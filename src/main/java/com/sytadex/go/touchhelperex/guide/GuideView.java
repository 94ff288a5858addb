/*
 * FrameLayout overlay that inflates the favourite-app guide layout as its single child, sized to
 * the panel's main width and height at a given offset. The constructor runs setup, which inflates
 * the layout and calls updateLayout straight away. updateLayout rescales the children through
 * scaleViews before applying the new position. scaleViews caches the child views through findViews
 * and sets their sizes, margins and text sizes in proportion to the panel height. The overlay
 * takes focus and consumes Back and Menu presses. releaseViews drops every reference, after which
 * updateLayout does nothing because rootView is null.
 */
package com.sytadex.go.touchhelperex.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ScreenUtils;

/**
 * Guide overlay for the favorite apps panel
 */
public class GuideView extends FrameLayout {
	private LayoutInflater inflater;

	private View rootView;

	private ImageView footerImage;
	private TextView footerText;

	private Button closeButton;

	private ImageView firstImage;
	private TextView firstText;

	private ImageView secondImage;
	private TextView secondText;
	
	private Button gotItButton;
	
	public GuideView(Context context, int x,int y,int w,int h,int screenSide) {
		super(context);
		setup(x, y, w, h, screenSide);
	}
	
	private void setup(int x,int y,int w,int h,int screenSide) {
		// Both focus flags are needed for onKeyDown to receive key events while the overlay is
		// shown.
		setFocusable(true);
		setFocusableInTouchMode(true);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears any earlier child so the overlay holds exactly one inflated root.
		removeAllViews();
		// Inflated with no parent, so the root's XML layout params are ignored; updateLayout
		// supplies the real ones right after.
		rootView = inflater.inflate(R.layout.guide_for_favor_app, null);
		this.addView(rootView);
		
		updateLayout(x, y, w, h, screenSide);
	}

	public void updateLayout(int x,int side,int w,int h,int screenSide) {
		if (rootView != null) {
			int sW = SuspendedContainer.getMainWidth();
			int sH = SuspendedContainer.getMainHeight();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sW, sH);

			params.leftMargin = x;
			// The top edge sits 1 dp above the given value, e.g. 200 becomes 198 at density 2.
			params.topMargin = side - ScreenUtils.dipToPx(1.0f);
			params.gravity = Gravity.TOP|Gravity.LEFT;

			// Child params are changed in place without their own layout request; updateViewLayout
			// right after triggers the pass that applies them.
			scaleViews();
			
			updateViewLayout(rootView, params);	
		}
	}

	/**
	 * Design values are converted through scaleMainHeight. The two rows sit 100 units apart:
	 * images at top margins 40 and 140, texts at 64 and 164. Text sizes are truncated to whole
	 * units by the int cast, e.g. 20.7 becomes 20.
	 */
	public void scaleViews() {
		findViews();
		
		RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) firstImage.getLayoutParams();
		params1.width = (int) SuspendedContainer.scaleMainHeight(100);
		params1.height = (int) SuspendedContainer.scaleMainHeight(100);
		params1.leftMargin = (int) SuspendedContainer.scaleMainHeight(60);
		params1.topMargin = (int) SuspendedContainer.scaleMainHeight(40);
		
		RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) firstText.getLayoutParams();
		params2.leftMargin = (int) SuspendedContainer.scaleMainHeight(40);
		params2.topMargin = (int) SuspendedContainer.scaleMainHeight(64);
		firstText.setTextSize((int) SuspendedContainer.scaleMainHeightByDensity(21));
		
		RelativeLayout.LayoutParams params3 = (android.widget.RelativeLayout.LayoutParams) secondImage.getLayoutParams();
		params3.width = (int) SuspendedContainer.scaleMainHeight(100);
		params3.height = (int) SuspendedContainer.scaleMainHeight(100);
		params3.leftMargin = (int) SuspendedContainer.scaleMainHeight(60);
		params3.topMargin = (int) SuspendedContainer.scaleMainHeight(140);
		
		RelativeLayout.LayoutParams params4 = (android.widget.RelativeLayout.LayoutParams) secondText.getLayoutParams();
		params4.leftMargin = (int) SuspendedContainer.scaleMainHeight(40);
		params4.topMargin = (int) SuspendedContainer.scaleMainHeight(164);
		secondText.setTextSize((int) SuspendedContainer.scaleMainHeightByDensity(21));
		
		RelativeLayout.LayoutParams params5 = (android.widget.RelativeLayout.LayoutParams) gotItButton.getLayoutParams();
		params5.width = (int) SuspendedContainer.scaleMainHeight(288);
		params5.height = (int) SuspendedContainer.scaleMainHeight(70);
		params5.bottomMargin = (int) SuspendedContainer.scaleMainHeight(20);
		gotItButton.setTextSize((int) SuspendedContainer.scaleMainHeightByDensity(20));
		
	}
	
	/**
	 * Each child is looked up only while its field is null, so repeated scaleViews calls reuse the
	 * cached views. A root inflated here is not added to this view.
	 */
	private void findViews() {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.guide_for_favor_app, null);
		}

		if(firstImage == null){
		firstImage = (ImageView) rootView.findViewById(R.id.img1);
		}
		
		if(firstText == null){
		firstText = (TextView) rootView.findViewById(R.id.text1);
		}
		
		if(secondImage == null){
		secondImage = (ImageView) rootView.findViewById(R.id.img2);
		}
		
		if(secondText == null){
			secondText = (TextView) rootView.findViewById(R.id.text2);
		}
		
		if(gotItButton == null){
			gotItButton = (Button) rootView.findViewById(R.id.got_it);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Menu, so neither reaches the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Nulls every cached reference; from then on updateLayout skips its work because rootView is
	 * null.
	 */
	public void releaseViews() {
		rootView = null;
		inflater = null;

		footerImage = null;
		footerText = null;

		closeButton = null;

		firstImage = null;
		firstText = null;

		secondImage = null;
		secondText = null;
		
		gotItButton = null;
	}
}
