/*
 * Grid slot that shows one switch, toggles it on click and reports slot events to a
 * THSwitcherContainer.SwitchItemActions callback. An empty slot opens a chooser on click; a filled
 * slot toggles its SwitchHandler, records statistics and dims its icon until setState supplies a
 * new state drawable. A long press clears a filled slot unless its id is 4, and touch down and up
 * go to a ScreenChangeListener only when no other view is registered as tapped.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandler;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.ScreenChangeListener;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

/**
 * 
 * 显示开关的item, ItemView子类
 */
public class NewSwitchDetailItem extends ItemView implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Indexed by switch state; setState picks the drawable to show.
	 */
	private Drawable[] stateDrawables;
	// 开关处理
	private SwitchHandler switchable;

	private Drawable currentDrawable;
	// item操作的回调
	private THSwitcherContainer.SwitchItemActions quitListener;

	public NewSwitchDetailItem(Context context) {
		super(context, false);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	protected void updateSizes() {
		super.updateSizes();
	}

	public void setSwitcherable(SwitchHandler switchable) {
		this.switchable = switchable;
	}

	public void setStateDrawables(Drawable[] drawables) {
		this.stateDrawables = drawables;
	}

	public void setSwitchName(String name) {
		setNameText(name);
	}

	public void setState(int state) {
		// States at or past the array length are ignored; the alpha is reset to full so a dimmed
		// icon recovers when the new state arrives.
		if (stateDrawables != null && state < stateDrawables.length) {
			currentDrawable = stateDrawables[state];
			currentDrawable.setAlpha(255);
			setIcon(currentDrawable);
		}

	}

	/**
	 * 设置item操作的回调
	 * 
	 * @param quitListener
	 */
	public void setOnQuitListener(
			THSwitcherContainer.SwitchItemActions quitListener) {
		this.quitListener = quitListener;
	}

	@Override
	public void onClick(View v) {
		if(isNone)
		{
			//若当前为空 点击弹出选择器
			if(quitListener!=null)quitListener.openChooser(v);
		}
		else
		{
			//若当前不为空 点击执行处理
			if (switchable != null) {
				if(switchable.getType()==13)
				{
					if(quitListener!=null)quitListener.notifyHandler();
				}
				ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).recordSwitchStatistics(switchable.getType());
				// Type 9 lifts the service suppression and keeps full opacity; every other type
				// dims the icon to 85 of 255 until setState resets it.
				if(switchable.getType()==9)
				{
					SuspendedService.setSuppressed(false);
				}
				else
				{
					currentDrawable.setAlpha(255/3);}
				switchable.toggle();
				// Reapplied after the toggle so the dimmed alpha shows.
				setIcon(currentDrawable);
			}
		}

	}

	private ScreenChangeListener tapListener;

	public void setTapListener(ScreenChangeListener tapListener) {
		this.tapListener = tapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (tapListener != null
					&& (tapListener.getTapedView() == null || tapListener
							.getTapedView() == this)) {
				tapListener.onScreenChangeStart(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (tapListener != null
					&& (tapListener.getTapedView() == null || tapListener
							.getTapedView() == this))
				tapListener.onScreenChangeEnd(this);
			break;
		default:
			break;
		}
		// super still runs so click and long-click handling works; returning true keeps this view
		// receiving the rest of the gesture.
		super.onTouchEvent(motionEvent);
		return true;
	}
	@Override
	public void setIsNone(boolean isNone) {
		this.isNone = isNone;
		if (this.isNone) {
			addImageView.setVisibility(View.VISIBLE);
			setIcon(null);
			iconView.setVisibility(View.INVISIBLE);
			setNameText(null);
			setClickable(true);
		} else {
			addImageView.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.VISIBLE);
			// Both states stay clickable, so an empty slot can still open the chooser.
			setClickable(true);
		}
	}
	@Override
	public boolean onLongClick(View v) {
		NewSwitchDetailItem itemView = (NewSwitchDetailItem) v;
		// Returning true consumes the long press, so no click follows when the finger lifts; an
		// empty slot or id 4 returns false.
		if(!itemView.isNone()&&itemView.getId()!=4)
		{
			itemView.setIsNone(true);
			if(quitListener!=null)quitListener.clearSwitch(v);
			return true;
		}
		else
			return false;
	}
	public boolean isNone() {
		return this.isNone;
	}
	
}
