/*
 * Screen for the LED flashlight. A tap on the activity toggles the torch of a 1x1
 * FlashTorchSurface and swaps the background between the on and off images, while the white button
 * leaves for LightActivity. flashOn follows the touch toggles: a failed start shows a toast and
 * leaves it false. The torch is stopped on back and on destroy, but onPause only resets the
 * background. The "gowidget_is_tablet" extra selects the HD layouts and drawables.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;

public class LedFlashActivity extends Activity {
	/**
	 * Set only after startTorch returns true; the touch toggle clears it when stopping, but back
	 * and destroy do not.
	 */
	private boolean flashOn = false;
	private boolean isTablet = false; // 是否为平板
	private RelativeLayout rootLayout = null;
	private Button switchButton = null;
	/**
	 * Swaps the button between pressed and normal images on down and up; returning false lets the
	 * click listener still fire.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isTablet) {
					v.setBackgroundResource(R.drawable.gw_switch_white_button_touch_hd);
				} else {
					v.setBackgroundResource(R.drawable.gw_switch_white_button_touch);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isTablet) {
					v.setBackgroundResource(R.drawable.gw_switch_white_button_normal_hd);
				} else {
					v.setBackgroundResource(R.drawable.gw_switch_white_button_normal);
				}
			}
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the white-screen activity and finishes this one, and onDestroy then stops the
			// torch.
			openLightActivity();
			finish();
		}
	};
	FlashTorchSurface torchSurface = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        isTablet = getIntent().getBooleanExtra("gowidget_is_tablet", false);
        if (isTablet) {
        	setContentView(R.layout.led_flash_hd);
        } else {
        	setContentView(R.layout.led_flash);
        }
        
        rootLayout = (RelativeLayout) findViewById(R.id.linear_layout);
        switchButton = (Button) findViewById(R.id.button_switch_white);
        switchButton.setOnTouchListener(touchListener);
        switchButton.setOnClickListener(clickListener);

        torchSurface = new FlashTorchSurface(this);
        // A 1x1 view is enough for the camera to get a preview display; its surface creation
        // replays any pending start.
        addContentView(torchSurface, new ViewGroup.LayoutParams(1, 1));
        torchSurface.setBackgroundColor(Color.BLACK);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Acts on release only, so one tap gives one toggle.
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		if (flashOn) {
    			flashOn = false;
				rootLayout.setBackgroundResource(R.drawable.gw_switch_flash_off);
    			torchSurface.stopTorch();
    		} else {
    			// startTorch returns true while the surface is still missing; the torch then comes
    			// on once the surface is created.
    			if (!torchSurface.startTorch()) {
    				Toast.makeText(this, R.string.prompt_open_camera_failed, Toast.LENGTH_SHORT).show();
    			} else {
    				flashOn = true;
    				rootLayout.setBackgroundResource(R.drawable.gw_switch_flash_on);
    			}
    		}
    	}
    	return super.onTouchEvent(event);
    };
    
    @Override
    public void onPause() {
		// Only the image is reset; the torch keeps running and flashOn is unchanged.
		rootLayout.setBackgroundResource(R.drawable.gw_switch_flash_off);
    	super.onPause();
    }
    
    @Override
    public void onBackPressed() {
		rootLayout.setBackgroundResource(R.drawable.gw_switch_flash_off);
    	torchSurface.stopTorch();
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
		rootLayout.setBackgroundResource(R.drawable.gw_switch_flash_off);
    	torchSurface.stopTorch();
		super.onDestroy();
	}
    
	private void openLightActivity() {
		Intent service = new Intent(this, LightActivity.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(service);
	}
}
