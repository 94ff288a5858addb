/*
 * Shows a full-width overlay banner just below the status bar while the service runs, and removes
 * it when the service is destroyed. Each start removes any banner already added before adding it
 * again, so repeated starts keep only one on screen. Its clear button stops the service, which
 * goes through onDestroy and removes the view.
 */
package com.sytadex.go.touchhelperex.global;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

public class AccessibilityToastService extends Service {
	private View toastView;
	private WindowManager windowManager;
	private View clearButton;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Runs before addView, so a second start does not add the same view twice.
		removeToast();
		if (toastView == null) {
			// The view is inflated once and reused on later starts.
			toastView = LayoutInflater.from(this).inflate(R.layout.accessibility_toast, null);
		}
		clearButton = toastView.findViewById(R.id.img_accessbility_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		layoutParams.x = 0;
		// With gravity TOP, an offset equal to the status bar height places the banner directly
		// below the status bar.
		layoutParams.y = ScreenUtils.getStatusBarHeight(getApplicationContext());
		layoutParams.gravity = Gravity.TOP;

		windowManager.addView(toastView, layoutParams);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void removeToast() {
		if (toastView != null && windowManager != null) {
			windowManager.removeView(toastView);
		}
	}
	
	@Override
	public void onDestroy() {
		removeToast();
		
		super.onDestroy();
	}
}
