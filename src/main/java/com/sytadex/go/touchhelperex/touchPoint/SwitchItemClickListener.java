package com.sytadex.go.touchhelperex.touchPoint;

import android.view.View;

import com.sytadex.go.touchhelperex.switcher.SwitchState;

/**
 * Called for switch taps when the grid's click action is 0.
 */
public interface SwitchItemClickListener {
	/**
	 * Switch item 点击回调
	 * 
	 * @param view
	 * @param switchInfo
	 */
	public void onSwitchItemClick(View view, SwitchState switchInfo);
}
