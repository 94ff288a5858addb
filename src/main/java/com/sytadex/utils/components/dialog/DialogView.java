/*
 * A dialog body with a title, a message and two buttons, built the same way as the single-button
 * variant. Child views are found in onFinishInflate. After that, callers set the title, message
 * and both buttons through the setters, and each setter skips silently if its view was not found.
 * Back is reported to SuspendedService with a fixed message code and Menu is swallowed. Every
 * touch except one outside the view's bounds is consumed.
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
public class DialogView extends RelativeLayout {
	public TextView titleView;
	public TextView messageView;
	public Button okButton;
	public Button cancelButton;

	public DialogView(Context context) {
		super(context);
	}

	public DialogView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Focus in touch mode is needed so onKeyDown receives Back and Menu.
		setFocusable(true);
		setFocusableInTouchMode(true);
		// These lookups run only after inflation, so the setters are no-ops if called earlier.
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_msg);
		okButton = (Button) findViewById(R.id.dialog_ok_btn);
		cancelButton = (Button) findViewById(R.id.dialog_cancle_btn);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(final String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setOkButton(final String text, final OnClickListener listener) {
		if (okButton != null) {
			okButton.setText(text);
			okButton.setOnClickListener(listener);
		}
	}

	public void setCancelButton(final String text,
			final OnClickListener listener) {
		if (cancelButton != null) {
			cancelButton.setText(text);
			cancelButton.setOnClickListener(listener);
		}
	}

	/**
	 * 设置文字
	 */
	public void setMsgText(final String text) {
		// A null view means the layout has no dialog_msg child, and the text is then dropped.
		if (messageView != null)
			messageView.setText(text);
	}

	public void clearViews() {

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back and Menu keep this true, so the superclass never sees them.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SuspendedService.sendMessageWhat(410);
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
		// Returning false only for ACTION_OUTSIDE lets outside taps pass through while the dialog
		// swallows every touch on itself.
		boolean comsume = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				comsume = false;
				break;

			default:
				break;
		}
		return comsume;
	}
}
