/*
 * Shows one switch as an icon chosen by its state and toggles it through a SwitchHandler on click;
 * an empty slot opens a chooser instead. Touch start and end are reported to a
 * ScreenChangeListener when it holds no view or holds this one. Callers set the state drawables
 * first, then call setState or init to show an icon.
 */
package com.sytadex.go.touchhelperex.switcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.go.toucher.simple.THSwitcherContainer;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandler;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.ScreenChangeListener;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.framework.message.StatisticsAgent;

/**
 * 开关详细项
 */
public class SwitchDetailItem extends ItemView implements
		View.OnClickListener, View.OnLongClickListener {

	private SwitchHandler switcher;

	private Drawable currentIcon;
	private Drawable[] stateDrawables;
	private int state;

	private THSwitcherContainer.SwitchItemActions quitListener;

	// 屏幕变化监听器
	private ScreenChangeListener tapListener;

	public SwitchDetailItem(Context context) {
		super(context);
		setOnClickListener(this);
		setOnLongClickListener(this);
		// Set straight from the main width, even when that width is zero; updateSizes can later
		// switch it to 48dp.
		itemSize = SuspendedContainer.getMainWidth() * 4 / 27;
	}

	public void setSwitcherable(SwitchHandler switcher) {
		this.switcher = switcher;
	}

	public void setStateDrawables(Drawable[] stateDrawables) {
		this.stateDrawables = stateDrawables;
	}

	public void setSwitchName(String title) {
		setNameText(title);
	}

	public void setState(int state) {
		// A state at or past the drawable count is ignored, keeping the previous state and icon.
		if (stateDrawables != null && state < stateDrawables.length) {
			this.state = state;
			currentIcon = stateDrawables[state];
			if (currentIcon != null) {
				// Full opacity undoes the dimming applied on click.
				currentIcon.setAlpha(0xff);
			}
			setIcon(currentIcon);
		}
	}

	public void init() {
		// Shows the stored state's icon once drawables are in place; the state is 0 unless
		// setState ran.
		if (stateDrawables != null && state < stateDrawables.length) {
			currentIcon = stateDrawables[state];
			if (currentIcon != null) {
				currentIcon.setAlpha(0xff);
			}
			setIcon(currentIcon);
		}
	}

	public void setOnQuitListener(THSwitcherContainer.SwitchItemActions listener) {
		quitListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (isNone) {
			if (quitListener != null) {
				quitListener.openChooser(view);
			}
		} else {
			if (switcher != null) {
				if (switcher.getType() == 13) {
					StatisticsAgent.sendMessage(2, this, 21, -1);
				}
				//开关统计
				ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).
				recordSwitchStatistics(switcher.getType());
				
				// Type 9 clears suppression instead of dimming. Every other type dims the icon to
				// 0x55, about a third opaque, until the next setState.
				if (switcher.getType() == 9) {
					SuspendedService.setSuppressed(false);
				} else if (currentIcon != null) {
					currentIcon.setAlpha(0x55);
				}
				switcher.toggle();
				setIcon(currentIcon);
			}
		}
	}

	public void setTapListener(ScreenChangeListener tapListener) {

		this.tapListener = tapListener;

	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long press unhandled, so the release still counts as a click.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (null != tapListener
					&& (null == tapListener.getTapedView() || tapListener.getTapedView() == this)) {
				tapListener.onScreenChangeStart(this);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (null != tapListener
					&& (null == tapListener.getTapedView() || tapListener.getTapedView() == this)) {
				tapListener.onScreenChangeEnd(this);
			}

			break;
		default:
			break;
		}

		// super still runs so clicks and long clicks fire, and returning true keeps the rest of
		// the gesture coming to this view.
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void setIsNone(boolean none) {
		isNone = none;
		// An empty slot shows the add image and drops the icon and name. Both branches stay
		// clickable so the chooser or the toggle can run.
		if (isNone) {
			addImageView.setVisibility(View.VISIBLE);
			setIcon(null);
			iconView.setVisibility(View.INVISIBLE);
			setNameText(null);
			setClickable(true);
		} else {
			addImageView.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.VISIBLE);
			setClickable(true);
		}
	}

	@Override
	protected void updateSizes() {
		// With fixedSize set and a known main width, the item is 4/27 of that width, so 540 gives
		// 80; otherwise it is 48dp.
		if (fixedSize && SuspendedContainer.getMainWidth() > 0) {
			itemSize = SuspendedContainer.getMainWidth() * 4 / 27;
		} else {
			itemSize = ScreenUtils.dipToPx(48);
		}
	}
}
