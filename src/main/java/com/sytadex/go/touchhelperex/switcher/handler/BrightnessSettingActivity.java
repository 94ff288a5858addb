/*
 * Briefly applies the system screen-brightness setting to its own window and then closes. onCreate
 * scales the stored brightness into the 0-1 window range and sets it. It then posts a message
 * whose handler finishes the activity 10 ms later.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessSettingActivity extends Activity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // 按系统亮度设置窗口亮度，随后关闭界面
        int current = getScreenBrightness(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a stored 128 gives 128/255 ≈ 0.502, and 255 gives 1.0.
        params.screenBrightness = Float.valueOf(current / 255.0f );
        getWindow().setAttributes(params);
        
        initHandler();
        // Any message finishes the activity; the finish runs 10 ms after onCreate instead of
        // immediately.
        handler.sendEmptyMessageDelayed(1, 10);
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				BrightnessSettingActivity.this.finish();
			}
		};
	}
	
	public int getScreenBrightness(Context context) {
	    int value = 0;
	    ContentResolver cr = context.getContentResolver();
	    try {
	        // If the setting cannot be read, the exception is logged and 0 is returned, which
	        // gives window brightness 0.
	        value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return value;
	}
}
