/*
 * Base view for a small panel that lays its children out as a 3 by 3 grid of square cells and
 * plays entry and exit animations through a ContainerAnimator. showWithListener and
 * hideWithListener set an animating flag and store a callback, animateIn and animateOut start the
 * animator, dispatchDraw hands drawing to the animator while it runs, and animationFinished clears
 * both flags and fires the stored callback once. The cell size comes from
 * SimpleSuspendedContainer.miniSize and is shared by onLayout and the cell-size getters.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.sytadex.frame.anim.AnimatedContainer;
import com.sytadex.frame.anim.ContainerAnimator;
import com.sytadex.frame.anim.DefaultEffect;
import com.sytadex.go.utils.ScreenUtils;

/**
 * 
 * <br>类描述: 简易小手机容器的基类
 */
public class BaseContainer extends RelativeLayout implements AnimatedContainer {
	public boolean isAnimatingIn = false;
	public boolean isAnimatingOut = false;
	/**
	 * Converted from dp once at class load; they offset the whole grid from the top-left corner.
	 */
	private static int PADDING_X = ScreenUtils.dipToPx(4.0F);
	private static int PADDING_Y = ScreenUtils.dipToPx(2.0F);
	private ContainerAnimator animator;
	private int width;
	private int height;
	private Drawable background;
	private Animation.AnimationListener animationListener;

	public BaseContainer(Context context) {
		super(context);
		animator = new ContainerAnimator(this);
		animator.setEffect(new DefaultEffect());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int paddingX = PADDING_X;
		int paddingY = PADDING_Y;
		int width2 = right - left;
		int height2 = bottom - top;

		// The background bounds are updated only when the size really changes.
		if (width != width2 || height != height2) {
			width = width2;
			height = height2;
			if (background != null) {
				background.setBounds(0, 0, width, height);
			}
		}

		int cellWidth = SimpleSuspendedContainer.miniSize;
		int cellHeight = SimpleSuspendedContainer.miniSize;
		int childCounter = getChildCount();
		// 按3*3排列子view
		for (int i = 0; i < childCounter; i++) {
			// Three columns per row: for i=4, column 4%3=1 and row 4/3=1, so the child sits at x =
			// miniSize + PADDING_X, y = miniSize + PADDING_Y; a tenth child would start a fourth
			// row, since rows are not capped here.
			int x = i % 3 * cellWidth + paddingX;
			int y = i / 3 * cellHeight + paddingY;
			View container = getChildAt(i);
			if (container != null) {
				container.layout(x, y, x + cellWidth, y + cellHeight);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While the animator runs it paints the whole frame instead of the background and
		// children, and invalidate asks for the next frame until it stops.
		if (animator.isAnimating()) {
			animator.draw(canvas);
			invalidate();
		} else {
			if (background != null) {
				background.draw(canvas);
			}
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * 
	 * <br>功能简述:播放进入动画
	 * @param callback
	 * @param needAnimation
	 */
	protected void showWithListener(Animation.AnimationListener callback,
			boolean needAnimation) {
		// A later show or hide started before this one finishes replaces the stored callback, so
		// only the latest one runs.
		isAnimatingIn = true;
		animationListener = callback;
		animateIn(needAnimation);
	}

	/**
	 * 
	 * <br>功能简述:播放退出动画
	 * @param callback
	 * @param needAnimation
	 */
	protected void hideWithListener(Animation.AnimationListener callback,
			boolean needAnimation) {
		isAnimatingOut = true;
		animationListener = callback;
		animateOut(needAnimation);
	}

	public void animateIn(boolean needAnimation) {
		// 300 ms when animated, 200 ms otherwise; start is called with 1 for entry here and 2 for
		// exit in animateOut.
		animator.setDuration(200L);
		if (needAnimation) {
			animator.setDuration(300L);
		}
		animator.start(1, needAnimation);
		invalidate();
	}

	public void animateOut(boolean needAnimation) {
		animator.setDuration(200L);
		if (needAnimation) {
			animator.setDuration(300L);
		}
		animator.start(2, needAnimation);
		invalidate();
	}

	@Override
	public void drawItem(Canvas canvas, int index, int alpha) {
	}

	/**
	 * 动画结束调用
	 */
	@Override
	public void animationFinished() {
		isAnimatingIn = false;
		isAnimatingOut = false;
		if (animationListener != null) {
			// Called with a null animation, then dropped so each stored callback runs at most
			// once.
			animationListener.onAnimationEnd(null);
			animationListener = null;
		}
	}

	public void setBackground(int id) {
	}

	@Override
	public int getChildCounter() {
		return getChildCount();
	}

	/**
	 * 
	 * <br>功能简述:获取item的宽度
	 * <br>注意:读取SimpleSuspendedContainer
	 * @return
	 */
	@Override
	public int getCellWidth() {
		return SimpleSuspendedContainer.miniSize;
	}

	/**
	 * 
	 * <br>功能简述:获取item的高度
	 * <br>注意:读取SimpleSuspendedContainer
	 * @return
	 */
	@Override
	public int getCellHeight() {
		return SimpleSuspendedContainer.miniSize;
	}

	/**
	 * 
	 * <br>功能简述:容器的列数
	 * @return
	 */
	@Override
	public int getCountX() {
		return 3;
	}

	/**
	 * 
	 * <br>功能简述:容器的行数
	 * @return
	 */
	@Override
	public int getCountY() {
		return 3;
	}

}
