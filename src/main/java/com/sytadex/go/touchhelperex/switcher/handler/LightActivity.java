/*
 * Full-screen white-light screen. It opens without a title bar and in full screen, sets its window
 * brightness to maximum, and closes when the white button is released. The "gowidget_is_tablet"
 * extra picks the HD layout and the HD pressed image.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sytadex.go.toucherpro.R;

public class LightActivity extends Activity {
	private boolean isTablet = false; // 是否为平板

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		isTablet = getIntent().getBooleanExtra("gowidget_is_tablet", false);
		if (isTablet) {
			setContentView(R.layout.light_hd);
		} else {
			setContentView(R.layout.light);
		}
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1f is the top of the 0-1 window range; it overrides the system brightness for this
        // window only.
        params.screenBrightness = Float.valueOf(1f);
        getWindow().setAttributes(params);
        
        Button mButton = (Button) findViewById(R.id.button_white_screen);
        mButton.setOnTouchListener(touchListener);
	}
	
	/**
	 * The field initializer runs at construction, before onCreate, so the listener exists when it
	 * is attached there.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press shows the off image, release closes the screen; returning false keeps the
			// button's default touch handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isTablet) {
					v.setBackgroundResource(R.drawable.gw_switch_white_screen_off_hd);
				} else {
					v.setBackgroundResource(R.drawable.gw_switch_white_screen_off);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				finish();
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
