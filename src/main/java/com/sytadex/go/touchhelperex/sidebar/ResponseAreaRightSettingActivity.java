/*
 * Lets the user reshape and move a rectangular touch-response area on a full-screen editor, using
 * three handles on its left edge (top, center, bottom) and drags on the area itself. The area
 * comes from SidebarManager's loadRightArea as fractions of the setting container's size. The
 * first global layout supplies that size, and updateLayout turns the fractions into margins. While
 * a finger moves, the touch listener positions views directly with layout(). On release it
 * converts pixels back to fractions, saves them with saveRightArea and rebuilds the layout params.
 * The switch actions are hidden from onStart until onStop.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

public class ResponseAreaRightSettingActivity extends Activity {

	/**
	 * widget top 区域
	 */
	private ImageView topHandle;

	/**
	 * widget center 区域
	 */
	private ImageView centerHandle;

	/**
	 * widget bottom 区域
	 */
	private ImageView bottomHandle;

	/**
	 * 框体区域
	 */
	private View areaView;

	/**
	 * 移动区域
	 */
	private View moveArea;

	/** top */
	int topWidth;
	/**
	 * Intrinsic pixel sizes of the three handle drawables, read in onCreate and used as the
	 * handles' LayoutParams sizes in updateLayout.
	 */
	int topHeight;

	/** center */
	int centerWidth;
	int centerHeight;

	/** bottom */
	int bottomWidth;
	int bottomHeight;

	/**
	 * Area position and size as fractions of screenWidth and screenHeight; updateLayout reads it,
	 * and each touch release overwrites and saves it.
	 */
	private AreaInfo areaInfo;

	/**
	 * Set in initViews, which onCreate runs before onStart and onStop dereference it.
	 */
	private SidebarManager settings = null;

	/**
	 * Stays false until the first global layout has measured the container; it keeps that listener
	 * from running its setup twice.
	 */
	private boolean layoutReady;

	/**
	 * Size of the setting container, not of the display; both stay 0 until the first global layout
	 * fills them, and every stored ratio is relative to them.
	 */
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT > 8) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.setting_sidebar_response_area);

		initViews();

		// These sizes are ready before updateLayout first runs, because that call waits for a
		// global layout pass that follows onCreate.
		topWidth = getResources().getDrawable(R.drawable.setting_widget_area_top).getIntrinsicWidth();
		topHeight = getResources().getDrawable(R.drawable.setting_widget_area_top).getIntrinsicHeight();

		centerWidth = getResources().getDrawable(R.drawable.setting_widget_area_center).getIntrinsicWidth();
		centerHeight = getResources().getDrawable(R.drawable.setting_widget_area_center).getIntrinsicHeight();

		bottomWidth = getResources().getDrawable(R.drawable.setting_widget_area_bottom).getIntrinsicWidth();
		bottomHeight = getResources().getDrawable(R.drawable.setting_widget_area_bottom).getIntrinsicHeight();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hides the switch actions while the editor is visible; onStop shows them again.
		if (settings.getSwitchActions() != null) {
			settings.getSwitchActions().hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		if (settings.getSwitchActions() != null) {
			settings.getSwitchActions().show();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initViews() {
		settings = SidebarManager.getInstance();
		areaInfo = settings.loadRightArea();

		moveArea = findViewById(R.id.go_lock_widegt_area_move);
		// Invisible but still laid out, so its bounds still take part in the ACTION_DOWN hit test
		// and its top still decides the top/bottom tie.
		moveArea.setVisibility(View.INVISIBLE);
		areaView = findViewById(R.id.go_lock_widegt_area_move2);

		topHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_top);
		centerHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_center);
		bottomHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_bottom);
		final View settingArea = findViewById(R.id.go_lock_widegt_area_setting);
		// Gesture state: activeHandle is -1 for none, 0 top, 1 center, 2 bottom, 3 moving the
		// whole area; lastX/lastY keep the previous event's point so each move applies only the
		// delta since then.
		settingArea.setOnTouchListener(new OnTouchListener() {
			int activeHandle = -1;

			float lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each handle's hit box is its bounds grown by half its size on every side,
					// tried in order top, center, bottom, then the move area and the area itself;
					// for a 40 px handle at left 100 the box spans x 80 to 160. If nothing
					// matches, activeHandle keeps its current value.
					if (x >= topHandle.getLeft() - (topHandle.getWidth() >> 1)
							&& x <= topHandle.getRight() + (topHandle.getWidth() >> 1)
							&& y >= topHandle.getTop() - (topHandle.getHeight() >> 1)
							&& y <= topHandle.getBottom() + (topHandle.getHeight() >> 1)) {
						activeHandle = 0;
					} else if (x >= centerHandle.getLeft() - (centerHandle.getWidth() >> 1)
							&& x <= centerHandle.getRight() + (centerHandle.getWidth() >> 1)
							&& y >= centerHandle.getTop() - (centerHandle.getHeight() >> 1)
							&& y <= centerHandle.getBottom() + (centerHandle.getHeight() >> 1)) {
						activeHandle = 1;
					} else if (x >= bottomHandle.getLeft() - (bottomHandle.getWidth() >> 1)
							&& x <= bottomHandle.getRight() + (bottomHandle.getWidth() >> 1)
							&& y >= bottomHandle.getTop() - (bottomHandle.getHeight() >> 1)
							&& y <= bottomHandle.getBottom() + (bottomHandle.getHeight() >> 1)) {
						activeHandle = 2;
					} else if (x >= moveArea.getLeft() && x <= moveArea.getRight() && y >= moveArea.getTop()
							&& y <= moveArea.getBottom()) {
						activeHandle = 3;
					} else if (x >= areaView.getLeft() && x <= areaView.getRight() && y >= areaView.getTop()
							&& y <= areaView.getBottom()) {
						activeHandle = 3;
					}

					/**
					 * 计算落点到所有控点的距离，看落点位于哪个控点的区域
					 */
					int topPointDistance = (int) ((x - (topHandle.getLeft() + topHandle.getRight()) / 2)
							* (x - (topHandle.getLeft() + topHandle.getRight()) / 2)
							+ (y - (topHandle.getTop() + topHandle.getBottom()) / 2)
							* (y - (topHandle.getTop() + topHandle.getBottom()) / 2));

					// Together with the top value these are squared distances, in whole pixels,
					// from the touch point to each handle's center, whose coordinates use integer
					// division.
					int centerPointDistance = (int) ((x - (centerHandle.getLeft() + centerHandle.getRight()) / 2)
							* (x - (centerHandle.getLeft() + centerHandle.getRight()) / 2)
							+ (y - (centerHandle.getTop() + centerHandle.getBottom()) / 2)
							* (y - (centerHandle.getTop() + centerHandle.getBottom()) / 2));

					int bottomPointDistance = (int) ((x - (bottomHandle.getLeft() + bottomHandle.getRight()) / 2)
							* (x - (bottomHandle.getLeft() + bottomHandle.getRight()) / 2)
							+ (y - (bottomHandle.getTop() + bottomHandle.getBottom()) / 2)
							* (y - (bottomHandle.getTop() + bottomHandle.getBottom()) / 2));

					int min = Math.min(Math.min(topPointDistance, centerPointDistance), bottomPointDistance);

					/**
					 * 点中控点时，以距离最近的控点为准
					 */
					if (activeHandle >= 0 && activeHandle != 3) {
						// Once a handle box was hit, the nearest handle center decides instead,
						// since the grown boxes of a short area overlap. A tie goes to top, or to
						// bottom when top and bottom tie and moveArea's top is above half of
						// screenHeight.
						if (min == topPointDistance) {
							activeHandle = 0;
							if (min == bottomPointDistance && moveArea.getTop() < screenHeight >> 1) {
								activeHandle = 2;
							}
						} else if (min == centerPointDistance) {
							activeHandle = 1;
						} else if (min == bottomPointDistance) {
							activeHandle = 2;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int left, right, top, bottom;

					// Each move starts from the area's current bounds and adds the delta since the
					// previous event.
					left = areaView.getLeft();
					right = areaView.getRight();
					top = areaView.getTop();
					bottom = areaView.getBottom();
					if (activeHandle == 0) {
						// The top edge moves by dy, clamped between 0 and bottom minus 30 dp; at
						// density 2 with bottom 500 it stops at 440.
						top += (int) (y - lastY);
						if (top < 0) {
							top = 0;
						} else if (top > bottom - dpToPx(RESPONSE_AREA_MIN_HEIGHT)) {
							top = bottom - dpToPx(RESPONSE_AREA_MIN_HEIGHT);
						}

					} else if (activeHandle == 1) {
						// The center handle moves only the left edge, while right stays put. Width
						// is capped at 10% of screenWidth, so with width 1080 and right 1080, left
						// cannot go below 972.
						left += (int) (x - lastX);
						if (left > right) {
							left = right;
						} else if ((right - left) > (int) (screenWidth * RESPONSE_AREA_MAX_WIDTH_RATIO)) {
							left = right - (int) (screenWidth * RESPONSE_AREA_MAX_WIDTH_RATIO);
						}

						/**
						 * 宽度不小于最小值
						 */
						if ((right - left) < Math.min(dpToPx(RESPONSE_AREA_MIN_WIDTH),
								(int) (screenWidth * MIN_WIDTH_RATIO))) {
							// Minimum width is the smaller of 5 dp and 2% of screenWidth: at
							// density 3 and width 1080 that is min(15, 21) = 15 px. This check
							// runs after the other clamps, so it wins over them.
							left = right
									- Math.min(dpToPx(RESPONSE_AREA_MIN_WIDTH),
											(int) (screenWidth * MIN_WIDTH_RATIO));
						}
					} else if (activeHandle == 2) {
						// The bottom edge moves by dy, clamped to at most screenHeight and at
						// least top plus 30 dp.
						bottom += (int) (y - lastY);
						if (bottom > screenHeight) {
							bottom = screenHeight;
						} else if (top + dpToPx(RESPONSE_AREA_MIN_HEIGHT) > bottom) {
							bottom = top + dpToPx(RESPONSE_AREA_MIN_HEIGHT);
						}

					} else if (activeHandle == 3) {
						/**
						 * 到边界时，靠边处理
						 */
						top += (int) (y - lastY);
						bottom += (int) (y - lastY);
						// The whole area shifts by dy at its current height; an edge that leaves
						// the container is pinned to it, and the opposite edge is recomputed from
						// that height.
						if (top < 0) {
							top = 0;
							bottom = top + areaView.getHeight();
						}
						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - areaView.getHeight();
						}
					}
					// layout() only moves the views until the next layout pass places them from
					// their LayoutParams again, which is why the release branch writes the result
					// back through updateLayout.
					areaView.layout(left, top, right, bottom);

					// The handles are centered on the area's left edge at its top, vertical
					// midpoint and bottom.
					topHandle.layout((int) (areaView.getLeft() - topHandle.getWidth() / 2.0f),
							(int) (top - topHandle.getHeight() / 2.0f),
							(int) (areaView.getLeft() + topHandle.getWidth() / 2.0f),
							(int) (top + topHandle.getHeight() / 2.0f));

					centerHandle.layout((int) (areaView.getLeft() - centerHandle.getWidth() / 2.0f),
							(int) (((top + bottom) >> 1) - centerHandle.getHeight() / 2.0f),
							(int) (areaView.getLeft() + centerHandle.getWidth() / 2.0f),
							(int) (((top + bottom) >> 1) + centerHandle.getHeight() / 2.0f));

					bottomHandle.layout((int) (areaView.getLeft() - bottomHandle.getWidth() / 2.0f),
							(int) (bottom - bottomHandle.getHeight() / 2.0f),
							(int) (areaView.getLeft() + bottomHandle.getWidth() / 2.0f),
							(int) (bottom + bottomHandle.getHeight() / 2.0f));

				} else {
					// UP, CANCEL and any other action end the drag.
					activeHandle = -1;
					/**
					 * 保存当前数据比列
					 */
					areaInfo.setLeftRatio(areaView.getLeft() / (float) screenWidth);
					areaInfo.setTopRatio(areaView.getTop() / (float) screenHeight);
					areaInfo.setWidthRatio(areaView.getWidth() / (float) screenWidth);
					areaInfo.setHeightRatio(areaView.getHeight() / (float) screenHeight);

					// Persists the ratios through SidebarManager; updateLayout then rebuilds every
					// LayoutParams from the same areaInfo.
					settings.saveRightArea(areaInfo);

					updateLayout();
				}
				lastX = x;
				lastY = y;

				return true;
			}
		});

		// One-shot listener: on the first global layout it removes itself, takes the container's
		// size as screenWidth and screenHeight, and places the views.
		settingArea.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!layoutReady) {
					settingArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					screenWidth = settingArea.getWidth();
					screenHeight = settingArea.getHeight();
					layoutReady = true;
					updateLayout();
				}
			}
		});

		layoutReady = false;
	}

	/**
	 * Converts dp to pixels rounded to nearest: 5 dp at density 2.625 is 13.125 + 0.5, truncated
	 * to 13.
	 */
	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Turns areaInfo's fractions into top-left margins. Each handle is shifted by half its current
	 * width and height so that its center sits on the area's left edge. With leftRatio 0.9, width
	 * 1080 and a 40 px handle, the area's margin is 972 and the handle's is 952.
	 */
	private void updateLayout() {
		LayoutParams params = new LayoutParams(topWidth, topHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = (int) (screenWidth * areaInfo.getLeftRatio() - topHandle.getWidth() / 2.0f);
		params.topMargin = (int) (screenHeight * areaInfo.getTopRatio() - topHandle.getHeight() / 2.0f);
		topHandle.setLayoutParams(params);

		params = new LayoutParams(centerWidth, centerHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = (int) (screenWidth * areaInfo.getLeftRatio() - centerHandle.getWidth() / 2.0f);
		params.topMargin = (int) (screenHeight * (areaInfo.getTopRatio() + areaInfo.getHeightRatio() / 2.0f) - centerHandle
				.getHeight() / 2.0f);
		centerHandle.setLayoutParams(params);

		params = new LayoutParams(bottomWidth, bottomHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = (int) (screenWidth * areaInfo.getLeftRatio() - bottomHandle.getWidth() / 2.0f);
		params.topMargin = (int) (screenHeight * (areaInfo.getTopRatio() + areaInfo.getHeightRatio()) - bottomHandle
				.getHeight() / 2.0f);
		bottomHandle.setLayoutParams(params);

		// The area's size comes from the width and height ratios, truncated to whole pixels.
		params = new LayoutParams((int) (screenWidth * areaInfo.getWidthRatio()),
				(int) (screenHeight * areaInfo.getHeightRatio()));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = (int) (screenWidth * areaInfo.getLeftRatio());
		params.topMargin = (int) (screenHeight * areaInfo.getTopRatio());
		areaView.setLayoutParams(params);
	}

	/**
	 * Limits used by the drag: minimum width is the smaller of 5 dp and 2% of screenWidth, maximum
	 * width is 10% of screenWidth, and minimum height is 30 dp.
	 */
	private static final double MIN_WIDTH_RATIO = 0.02;
	private static final float RESPONSE_AREA_MAX_WIDTH_RATIO = 0.1f;
	private static final int RESPONSE_AREA_MIN_WIDTH = 5;
	private static final int RESPONSE_AREA_MIN_HEIGHT = 30;
}
