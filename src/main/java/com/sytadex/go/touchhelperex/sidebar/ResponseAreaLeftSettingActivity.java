/*
 * Lets the user resize and move the left-side response area on a full-screen overlay by dragging a
 * rectangle and three handles along its right edge. A press on the setting area chooses a handle
 * or the whole rectangle. Each move changes the rectangle's bounds with direct layout() calls. On
 * release the bounds become fractions of the setting area's size, are saved through
 * SidebarManager.saveLeftArea and are laid out again with updateLayouts. The setting area's first
 * global layout supplies screenWidth and screenHeight, which every ratio conversion divides or
 * multiplies by.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;

public class ResponseAreaLeftSettingActivity extends Activity {
	private SidebarManager settingsManager = null;

	private View moveArea;
	private View moveArea2;

	private ImageView topHandle;
	private ImageView centerHandle;
	private ImageView bottomHandle;

	private AreaInfo areaRatio;
	private boolean layoutReady;

	int topHandleWidth, topHandleHeight;
	int centerHandleWidth, centerHandleHeight;
	int bottomHandleWidth, bottomHandleHeight;
	
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is requested only above API level 8 (FROYO).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.setting_sidebar_response_area);
		settingsManager = SidebarManager.getInstance();

		// initViews only registers listeners, and updateLayouts first runs on a later layout pass,
		// so the handle sizes read below are set before anything uses them.
		initViews();

		// The drawables' intrinsic sizes become the handles' LayoutParams sizes in updateLayouts.
		topHandleWidth = getResources().getDrawable(R.drawable.setting_widget_area_top).getIntrinsicWidth();
		topHandleHeight = getResources().getDrawable(R.drawable.setting_widget_area_top).getIntrinsicHeight();
		centerHandleWidth = getResources().getDrawable(R.drawable.setting_widget_area_center).getIntrinsicWidth();
		centerHandleHeight = getResources().getDrawable(R.drawable.setting_widget_area_center).getIntrinsicHeight();
		bottomHandleWidth = getResources().getDrawable(R.drawable.setting_widget_area_bottom).getIntrinsicWidth();
		bottomHandleHeight = getResources().getDrawable(R.drawable.setting_widget_area_bottom).getIntrinsicHeight();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// hide here is paired with show in onStop.
		if (settingsManager.getSwitchActions() != null) {
			settingsManager.getSwitchActions().hide();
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
		// show is called before super.onStop, mirroring the hide in onStart.
		if (settingsManager.getSwitchActions() != null) {
			settingsManager.getSwitchActions().show();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		// areaRatio is loaded once here, then changed and saved again on every release.
		areaRatio = settingsManager.loadLeftArea();
		moveArea = findViewById(R.id.go_lock_widegt_area_move);
		moveArea2 = findViewById(R.id.go_lock_widegt_area_move2);
		// moveArea2 is hidden, but its bounds still count in the whole-area hit test on press.
		moveArea2.setVisibility(View.INVISIBLE);
		topHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_top);
		centerHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_center);
		bottomHandle = (ImageView) findViewById(R.id.go_lock_widegt_area_bottom);

		final View settingArea = findViewById(R.id.go_lock_widegt_area_setting);
		settingArea.setOnTouchListener(new OnTouchListener() {
			// startX and startY hold the previous event's coordinates, so each move applies only
			// the change since the last event.
			float startX;
			float startY;
			// 0 = top handle, 1 = center handle, 2 = bottom handle, 3 = whole area, -1 = none
			int dragHandle = -1;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Each handle's hit box grows by half its size on every side, doubling it: a
					// 40px-wide handle at left 100 accepts x from 80 to 160.
					if (x >= topHandle.getLeft() - (topHandle.getWidth() >> 1) && x <= topHandle.getRight() + (topHandle.getWidth() >> 1)
							&& y >= topHandle.getTop() - (topHandle.getHeight() >> 1) && y <= topHandle.getBottom() + (topHandle.getHeight() >> 1)) {
						dragHandle = 0;
					} else if (x >= centerHandle.getLeft() - (centerHandle.getWidth() >> 1) && x <= centerHandle.getRight() + (centerHandle.getWidth() >> 1)
							&& y >= centerHandle.getTop() - (centerHandle.getHeight() >> 1) && y <= centerHandle.getBottom() + (centerHandle.getHeight() >> 1)) {
						dragHandle = 1;
					} else if (x >= bottomHandle.getLeft() - (bottomHandle.getWidth() >> 1) && x <= bottomHandle.getRight() + (bottomHandle.getWidth() >> 1)
							&& y >= bottomHandle.getTop() - (bottomHandle.getHeight() >> 1) && y <= bottomHandle.getBottom() + (bottomHandle.getHeight() >> 1)) {
						dragHandle = 2;
					} else if ((x >= moveArea.getLeft() && x <= moveArea.getRight() && y >= moveArea.getTop() && y <= moveArea.getBottom())
							|| (x >= moveArea2.getLeft() && x <= moveArea2.getRight() && y >= moveArea2.getTop() && y <= moveArea2.getBottom())) {
						dragHandle = 3;
					}

					// Squared distances from the touch to each handle's centre; the centres use
					// integer division because the view bounds are ints.
					int distance0 = (int) ((x - (topHandle.getLeft() + topHandle.getRight()) / 2)
							* (x - (topHandle.getLeft() + topHandle.getRight()) / 2) + (y - (topHandle.getTop() + topHandle.getBottom()) / 2)
							* (y - (topHandle.getTop() + topHandle.getBottom()) / 2));
					int distance1 = (int) ((x - (centerHandle.getLeft() + centerHandle.getRight()) / 2)
							* (x - (centerHandle.getLeft() + centerHandle.getRight()) / 2) + (y - (centerHandle.getTop() + centerHandle.getBottom()) / 2)
							* (y - (centerHandle.getTop() + centerHandle.getBottom()) / 2));
					int distance2 = (int) ((x - (bottomHandle.getLeft() + bottomHandle.getRight()) / 2)
							* (x - (bottomHandle.getLeft() + bottomHandle.getRight()) / 2) + (y - (bottomHandle.getTop() + bottomHandle.getBottom()) / 2)
							* (y - (bottomHandle.getTop() + bottomHandle.getBottom()) / 2));
					int distance = Math.min(distance0, Math.min(distance1, distance2));
					// When any handle box matched, the nearest centre wins, because the enlarged
					// boxes can overlap on a short area. On a tie between top and bottom, the
					// bottom handle is chosen if the area's top is above mid-screen, otherwise the
					// top.
					if (dragHandle >= 0 && dragHandle != 3) {
						if (distance == distance0) {
							dragHandle = 0;
							if (distance == distance2) {
								if (moveArea.getTop() < screenHeight >> 1) {
									dragHandle = 2;
								}
							}
						} else if (distance == distance1) {
							dragHandle = 1;
						} else if (distance == distance2) {
							dragHandle = 2;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Dragging starts from the rectangle's current bounds; left is never changed.
					int left = moveArea.getLeft();
					int right = moveArea.getRight();
					int top = moveArea.getTop();
					int bottom = moveArea.getBottom();
					if (dragHandle == 0) {
						// Keeps top between 0 and bottom minus 30dp, so the height never drops
						// below 30dp.
						top = top + (int) (y - startY);
						if (top < 0) {
							top = 0;
						} else if (top > bottom - dpToPx(30)) {// >30dp
							top = bottom - dpToPx(30);
						}
					} else if (dragHandle == 1) {
						// The right edge stays between left and 10% of the screen width, then is
						// raised to at least min(5dp, 2% of width). With a width of 1080 and
						// density 3, that is at most 108 and at least min(15, 21) = 15.
						right = right + (int) (x - startX);
						if (right < left) {
							right = left;
						} else if (right > (int) (screenWidth * 0.1f)) {
							right = (int) (screenWidth * 0.1f);
						}

						if (right < Math.min(dpToPx(5), (int) (screenWidth * 0.02))) {
							right = Math.min(dpToPx(5), (int) (screenWidth * 0.02));
						}

					} else if (dragHandle == 2) {
						// Keeps bottom at or below screenHeight and at least 30dp below top.
						bottom = bottom + (int) (y - startY);
						if (bottom > screenHeight) {
							bottom = screenHeight;
						} else if (top + dpToPx(30) > bottom) {// >30dp
							bottom = top + dpToPx(30);
						}
					} else if (dragHandle == 3) {
						// A whole-area drag moves both edges by the same delta. Hitting either
						// screen edge pins that side and rebuilds the other from the current
						// height, so the height is kept.
						top = top + (int) (y - startY);
						bottom = bottom + (int) (y - startY);

						if (top < 0) {
							top = 0;
							bottom = 0 + moveArea.getHeight();
						}
						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - moveArea.getHeight();
						}

					}

					// layout() moves the views at once without touching their LayoutParams. The
					// handles are centred on the right edge at the top, middle and bottom, and the
					// release branch writes matching LayoutParams through updateLayouts.
					moveArea.layout(left, top, right, bottom);
					topHandle.layout((int) (right - topHandle.getWidth() / 2.f), (int) (top - topHandle.getHeight() / 2.f),
							(int) (right + topHandle.getWidth() / 2.f), (int) (top + topHandle.getHeight() / 2.f));
					centerHandle.layout((int) (right - centerHandle.getWidth() / 2.f), (int) ((top + bottom >> 1) - centerHandle.getHeight() / 2.f),
							(int) (right + centerHandle.getWidth() / 2.f), (int) ((top + bottom >> 1) + centerHandle.getHeight() / 2.f));
					bottomHandle.layout((int) (right - bottomHandle.getWidth() / 2.f), (int) (bottom - bottomHandle.getHeight() / 2.f),
							(int) (right + bottomHandle.getWidth() / 2.f), (int) (bottom + bottomHandle.getHeight() / 2.f));
				} else {
					// Covers ACTION_UP, ACTION_CANCEL and every other action: the drag ends and
					// the bounds are saved.
					dragHandle = -1;

					// Bounds are stored as fractions of the setting area; a top of 192 on a
					// 1920-high area gives 0.1.
					areaRatio.setLeftRatio(moveArea.getLeft() / (float) screenWidth);
					areaRatio.setTopRatio(moveArea.getTop() / (float) screenHeight);
					areaRatio.setWidthRatio(moveArea.getWidth() / (float) screenWidth);
					areaRatio.setHeightRatio(moveArea.getHeight() / (float) screenHeight);
					settingsManager.saveLeftArea(areaRatio);

					updateLayouts();
				}
				// Updated after every action, including the press, so the first move measures from
				// the press point.
				startX = x;
				startY = y;
				// Consuming every event keeps the rest of the gesture coming to this listener.
				return true;
			}
		});

		settingArea.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The flag and the listener removal make the size capture and first layout happen
				// only once.
				if (!layoutReady) {
					settingArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					screenWidth = settingArea.getWidth();
					screenHeight = settingArea.getHeight();
					layoutReady = true;
					updateLayouts();
				}
			}
		});
		// The listener fires on a later layout pass, so clearing the flag after registering it
		// still comes first.
		layoutReady = false;

	}

	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 30dp at density 2.75 is 82.5,
		// which becomes 83.
		return (int) (dpValue * scale + 0.5f);
	}

	private void updateLayouts() {
		// Any exception is printed and the views keep their previous placement.
		try {
			// Turns the saved ratios back into pixels; TOP|LEFT gravity with margins places the
			// rectangle at its absolute position in the frame.
			FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams((int) (screenWidth * areaRatio.getWidthRatio()), (int) (screenHeight * areaRatio.getHeightRatio()));
			lp0.gravity = Gravity.TOP | Gravity.LEFT;
			lp0.leftMargin = (int) (screenWidth * areaRatio.getLeftRatio());
			lp0.topMargin = (int) (screenHeight * areaRatio.getTopRatio());
			moveArea.setLayoutParams(lp0);

			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(topHandleWidth, topHandleHeight);
			lp1.gravity = Gravity.TOP | Gravity.LEFT;
			// Each handle is centred on the right edge by subtracting half its current measured
			// size, while its LayoutParams size comes from the drawable's intrinsic size.
			lp1.leftMargin = (int) (screenWidth * (areaRatio.getLeftRatio() + areaRatio.getWidthRatio()) - topHandle.getWidth() / 2.0f);
			lp1.topMargin = (int) (screenHeight * areaRatio.getTopRatio() - topHandle.getHeight() / 2.0f);
			topHandle.setLayoutParams(lp1);

			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(centerHandleWidth, centerHandleHeight);
			lp2.gravity = Gravity.TOP | Gravity.LEFT;
			lp2.leftMargin = (int) (screenWidth * (areaRatio.getLeftRatio() + areaRatio.getWidthRatio()) - centerHandle.getWidth() / 2.0f);
			lp2.topMargin = (int) (screenHeight * (areaRatio.getTopRatio() + areaRatio.getHeightRatio() / 2.0f) - centerHandle.getHeight() / 2.0f);
			centerHandle.setLayoutParams(lp2);

			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(bottomHandleWidth, bottomHandleHeight);
			lp3.gravity = Gravity.TOP | Gravity.LEFT;
			lp3.leftMargin = (int) (screenWidth * (areaRatio.getLeftRatio() + areaRatio.getWidthRatio()) - bottomHandle.getWidth() / 2.0f);
			lp3.topMargin = (int) (screenHeight * (areaRatio.getTopRatio() + areaRatio.getHeightRatio()) - bottomHandle.getHeight() / 2.0f);
			bottomHandle.setLayoutParams(lp3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
