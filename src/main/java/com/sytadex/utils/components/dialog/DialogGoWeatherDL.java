/*
 * A message-and-OK dialog body inflated from XML. Once inflation finishes, onFinishInflate looks
 * up its message text and OK button, and callers then fill the button through setOkButton. The
 * view takes focus so it receives key events. Back sends a message to SuspendedService, Menu is
 * swallowed, and every touch except one outside its bounds is consumed.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

/**
 * 
 * 自定义dialog
 * 
 */
public class DialogGoWeatherDL extends RelativeLayout {
	public TextView messageView;
	public Button okButton;

	public DialogGoWeatherDL(Context context) {
		super(context);
		
	}

	public DialogGoWeatherDL(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Focus in touch mode lets onKeyDown see Back and Menu while the view is shown.
		setFocusable(true);
		setFocusableInTouchMode(true);
		messageView = (TextView) findViewById(R.id.dialog_msg);
		okButton = (Button) findViewById(R.id.dialog_ok_btn);
	}

	public void setOkButton(final String text, final OnClickListener listener) {
		// The call does nothing before onFinishInflate or after clearViews, because the button
		// field is null then.
		if (okButton != null) {
			okButton.setText(text);
			okButton.setOnClickListener(listener);
		}
	}

	/**
	 * clear views
	 */
	public void clearViews() {
		// Only the references are dropped, so setOkButton becomes a no-op afterwards.
		messageView = null;
		okButton = null;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true for Back and Menu keeps those keys from reaching the default handling.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SuspendedService.sendMessageWhat(422);

				break;
			case KeyEvent.KEYCODE_MENU:
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean comsume = true;
		switch (event.getAction()) {
			// Touches outside the view return false and stay unconsumed; all other actions are
			// consumed.
			case MotionEvent.ACTION_OUTSIDE:
				comsume = false;
				break;

			default:
				break;
		}
		return comsume;
	}
	
}
