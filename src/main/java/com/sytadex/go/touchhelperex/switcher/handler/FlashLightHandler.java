/*
 * On a tap, opens a light screen and then broadcasts "touch_helper_flash_light_change". The screen
 * is LedFlashActivity when FlashTorchSurface reports flash hardware, and LightActivity otherwise.
 * STATUS is always 0, so this handler never reports an on state. release nulls the context, after
 * which every method except getType does nothing.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.content.Intent;

/**
 * 手电筒Handler.
 * 
 */
class FlashLightHandler implements SwitchHandler {
	
	/**
     * 上下文对象.
     */
    private Context context;

    /**
     * 构造器.
     * 
     * @param context 上下文对象
     */
    public FlashLightHandler(Context context) {
    	this.context = context;
    }
    
    /**
     * 开启LedFlashActivity界面.
     */
    private void startLedFlash() {
		if (context != null) {
			Intent intent = new Intent(context, LedFlashActivity.class);
			// NEW_TASK is needed because the context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

    /**
     * 开启LightActivity界面.
     */
	private void startLightActivity() {
		if (context != null) {
			Intent intent = new Intent(context, LightActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
    /**
     * 点击事件--开关开关.
     */
    @Override
	public void toggle() {
		if (context != null) {
			// The hardware check alone picks which screen opens.
			if (FlashTorchSurface.hasFlashHardware(context)) {
				startLedFlash();
			} else {
				startLightActivity();
			}
			// The status is sent after the activity start returns, and it is always 0.
			broadcastStatus();
		}
	}

    /**
     * 广播消息.
     */
	@Override
	public void broadcastStatus() {
    	if (context != null) {
	        Intent stateIntent = new Intent("touch_helper_flash_light_change");
	        stateIntent.putExtra("STATUS", 0);
	        context.sendBroadcast(stateIntent);
    	}
	}

	/**
	 * 置空.
	 */
	@Override
	public void release() {
		// Once cleared, the context is never restored, so the handler cannot be reused after
		// release.
		context = null;
	}

	/**
	 * 得到类型.
	 */
	@Override
	public int getType() {
		return 13;
	}
}
