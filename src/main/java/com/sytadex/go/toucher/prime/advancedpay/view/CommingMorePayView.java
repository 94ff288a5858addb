/*
 * Builds a 2000 ms scene of four bubbles, five trees and a bubble box. loadResources() creates the
 * items in drawing order, and onLayout() places them once the base view is ready. Every position
 * is anchored to the view centre and to the bubble box's size. The box is added last, so it paints
 * over the bubbles and trees.
 */
package com.sytadex.go.toucher.prime.advancedpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sytadex.go.toucher.prime.advancedpay.a.BounceAnimation;
import com.sytadex.go.toucher.prime.advancedpay.a.KeyFrameAnimation;
import com.sytadex.go.toucher.prime.advancedpay.AnimationListener;
import com.sytadex.go.toucherpro.R;

public class CommingMorePayView extends AdvancedPayBaseView {
	private KeyFrameAnimation bubble1;
	private KeyFrameAnimation bubble2;
	private KeyFrameAnimation bubble3;
	private KeyFrameAnimation bubble4;
	private KeyFrameAnimation tree1;
	private KeyFrameAnimation tree3;
	private KeyFrameAnimation tree4;
	private KeyFrameAnimation tree5;
	private KeyFrameAnimation tree6;
	private BounceAnimation bubbleBox;

	public CommingMorePayView(Context context, int mode,
			AnimationListener listener) {
		super(context, mode, listener);
		duration = 2000;
	}

	protected void loadResources() {
		Drawable bubble1Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_bubble1);
		// The four bubbles get back-to-back constructor ranges, 0–0.3, 0.3–0.5, 0.5–0.8 and
		// 0.8–1.0, each with the same alpha frame from 0 to 255.
		bubble1 = new KeyFrameAnimation(bubble1Drawable, 0, 0.3f);
		bubble1.addAlphaFrame(0, 255, 0, 1);
		addItem(bubble1);

		Drawable bubble2Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_bubble2);
		bubble2 = new KeyFrameAnimation(bubble2Drawable, 0.3f, 0.5f);
		bubble2.addAlphaFrame(0, 255, 0, 1);
		addItem(bubble2);

		Drawable bubble3Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_bubble3);
		bubble3 = new KeyFrameAnimation(bubble3Drawable, 0.5f, 0.8f);
		bubble3.addAlphaFrame(0, 255, 0, 1);
		addItem(bubble3);

		Drawable bubble4Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_bubble4);
		bubble4 = new KeyFrameAnimation(bubble4Drawable, 0.8f, 1.0f);
		bubble4.addAlphaFrame(0, 255, 0, 1);
		addItem(bubble4);

		Drawable tree1Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_tree1);
		// All five trees share the range 0.4–1 and the same scale frame, except that tree4 passes
		// 4 instead of 3 as its third argument.
		tree1 = new KeyFrameAnimation(tree1Drawable, 0.4f, 1f);
		tree1.addScaleFrame(0, 1, 3, 0, 1);
		addItem(tree1);

		Drawable tree3Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_tree3);
		tree3 = new KeyFrameAnimation(tree3Drawable, 0.4f, 1f);
		tree3.addScaleFrame(0, 1, 3, 0, 1);
		addItem(tree3);

		Drawable tree4Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_tree4);
		tree4 = new KeyFrameAnimation(tree4Drawable, 0.4f, 1f);
		tree4.addScaleFrame(0, 1, 4, 0, 1);
		addItem(tree4);

		Drawable tree5Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_tree5);
		tree5 = new KeyFrameAnimation(tree5Drawable, 0.4f, 1f);
		tree5.addScaleFrame(0, 1, 3, 0, 1);
		addItem(tree5);

		Drawable tree6Drawable = getResources().getDrawable(R.drawable.prime_page_changelog_tree6);
		tree6 = new KeyFrameAnimation(tree6Drawable, 0.4f, 1f);
		tree6.addScaleFrame(0, 1, 3, 0, 1);
		addItem(tree6);

		Drawable bubbleBoxDrawable = getResources().getDrawable(R.drawable.prime_page_changelog_bubble_box);
		// The box's range 0–0.4 ends where the trees' ranges begin.
		bubbleBox = new BounceAnimation(bubbleBoxDrawable, 0, 0.4f);
		bubbleBox.addAlphaFrame(0, 255, 0, 0.5f);
		addItem(bubbleBox);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Skipped until ready, because the item fields are only assigned in loadResources() and
		// layout can run before start().
		if (ready) {
			bubble1.setTranslate((right - left) / 2, (bottom - top) / 2);
			bubble2.setTranslate((right - left) / 2, (bottom - top) / 2);
			bubble3.setTranslate((right - left) / 2, (bottom - top) / 2);
			bubble4.setTranslate((right - left) / 2, (bottom - top) / 2);
			
			// The trees are sized from the bubble box, not their own drawables, and stand on the
			// line where the box comes to rest. Example: with bottom 800, bottomOffset 68 and a
			// 200 px tall box, treeBottom is 632, and the box's start() runs from y -100 (just
			// above the top) to 632.
			float treeBottom = bottom - bottomOffset 
					 - bubbleBox.getDrawable().getIntrinsicHeight() / 2;
			float treeHeight = bubbleBox.getDrawable().getIntrinsicHeight();
			float treeWidth = bubbleBox.getDrawable().getIntrinsicWidth();
			bubbleBox.setTranslate(bubble1.getTranslateX(), -bubbleBox.getDrawable().getIntrinsicHeight() / 2);
			bubbleBox.start(-bubbleBox.getDrawable().getIntrinsicHeight() / 2, bottom - bottomOffset - bubbleBox.getDrawable().getIntrinsicHeight() / 2);
			
			// Offsets are fractions of the box size measured from the view centre. tree4 sits half
			// a box width to the left; the others sit to the right at 1/5, 1/4, 1/3 and 2/3 of its
			// width, at heights from 1/3 of a box to a full box above treeBottom.
			tree4.setTranslate(bubble1.getTranslateX() - treeWidth / 2, treeBottom - treeHeight / 2);
			tree1.setTranslate(bubble1.getTranslateX() + treeWidth / 5, treeBottom - treeHeight);
			tree5.setTranslate(bubble1.getTranslateX() + treeWidth / 4, treeBottom - treeHeight / 5 * 4);
			tree3.setTranslate(bubble1.getTranslateX() + treeWidth / 3 * 2, treeBottom - treeHeight / 3 * 2);
			tree6.setTranslate(bubble1.getTranslateX() + treeWidth / 3, treeBottom - treeHeight / 3);
		}
	}

}
