/*
 * Hosts two pages, the switch grid and the volume controls, as children laid out in a grid of
 * countX columns and moved between by the inherited screen scroller. The volume page reports back
 * through ScreenChangeListener so the cell can snap to another page. Theme, edge-scroll and
 * release calls are passed down to the two child views.
 */
package com.sytadex.go.toucher.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;

public class SwitchCellView extends CellView implements ScreenChangeListener {

	private SwitchView switchView;
	private VolumeControlView volumeControlView;

	public SwitchCellView(Context context) {
		super(context);
		init(context);
	}

	public SwitchCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setTabId(3);
		setGrid(new int[] { 1, 1 }, 2);
		// The first cell size comes from the floating panel's dimensions; onLayout recomputes it
		// from the real bounds.
		cellWidth = SuspendedContainer.getMainWidth() / countX;
		cellHeight = SuspendedContainer.getMainHeight() / countY;

		// The switch page is added first, so it is child 0 and the volume page is child 1, and
		// onLayout places them in that order.
		switchView = new SwitchView(context);
		switchView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		addView(switchView);

		volumeControlView = new VolumeControlView(context);
		volumeControlView.setScreenChangeListener(this);
		volumeControlView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		addView(volumeControlView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets this view's own measure specs, so both pages measure to the full
			// cell size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		cellWidth = (r - l) / countX;
		cellHeight = (b - t) / countY;
		int currentRow = 0;
		int currentColumn = 0;
		// Rows is the ceiling of childCount divided by countX; for example, 2 children with countX
		// 1 give (2 - 1) / 1 + 1 = 2 rows, which stacks the pages.
		int rows = (getChildCount() - 1) / countX + 1;
		for (int i = 0; i < rows; i++) {
			currentRow = i * cellHeight;
			currentColumn = 0;
			for (int j = 0; j < countX; j++) {
				View view = getChildAt(i * countX + j);
				if (view != null) {
					view.layout(currentColumn, currentRow, currentColumn
							+ cellWidth, currentRow + cellHeight);
					currentColumn += cellWidth;
				}
			}
		}
		// The scroller is told the laid-out page size, so its page offsets match these bounds.
		screenScroller.setScreenSize(r - l, b - t);
	}

	@Override
	public void onScreenChanged(int newPageY, int pageYOffset) {
		super.onScreenChanged(newPageY, pageYOffset);
		// Reports the index of the newly shown page to the statistics agent.
		StatisticsAgent.sendMessage(4, this, 2, newPageY, new Object[0]);
	}

	/**
	 * Select a page by index (0 based)
	 */
	public void selectPage(int pageIndex) {
		// Does nothing for a null scroller, an index past the last screen, or the screen already
		// shown.
		if (screenScroller != null
				&& screenScroller.getScreenCount() > pageIndex
				&& screenScroller.getCurrentScreen() != pageIndex) {
			screenScroller.setCurrentScreen(pageIndex);
		}
	}

	@Override
	public void release() {
		// Children are released and then nulled, so later theme and edge-scroll calls skip them.
		if (switchView != null) {
			switchView.release();
			switchView = null;
		}
		if (volumeControlView != null) {
			volumeControlView.release();
			volumeControlView = null;
		}
	}

	public void snapToScreen(int screen) {
		if (screenScroller != null) {
			screenScroller.gotoScreen(screen, 200, false);
		}
	}

	/** The volume page's back button (type 0) goes back to the switch page. */
	@Override
	public void onScreenChanged(int type) {
		// The type value is used directly as the target screen index.
		snapToScreen(type);
	}

	@Override
	public void startEdgeScroll(boolean isRight) {
		// An edge scroll only starts the switch page's entry animation; the volume page is left as
		// it is.
		if (switchView != null) {
			switchView.startAnimation(isRight);
		}
	}

	public void applyTheme(ThemeIconConfig themeIconConfig) {
		if (themeIconConfig != null) {
			if (switchView != null) {
				switchView.applyTheme(themeIconConfig);
			}
			if (volumeControlView != null) {
				volumeControlView.applyTheme(themeIconConfig);
			}
		}
	}

	@Override
	public void setDrawLine(boolean isDraw) {
		switchView.setDrawLine(isDraw);
	}

}
