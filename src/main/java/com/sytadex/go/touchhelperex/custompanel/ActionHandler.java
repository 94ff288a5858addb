/*
 * Turns an integer action code into an effect. A few codes act directly here: starting the
 * lock-screen activity, going home, or sending back or menu keys through ScreenshotManager. Most
 * codes only post message codes to the supplied Handler, sometimes one at once and a second after
 * SuspendedContainer.getDelayTime(). After the switch, each code that set a usage tag is counted
 * through StatisticsUtils. The Handler may be null or swapped with setHandler; while it is null,
 * the message-only codes do nothing but are still counted.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.global.GlobalService;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.switcher.handler.LockScreenActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

public class ActionHandler {
	private Context context;
	private Handler handler;
	
	public ActionHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void performAction(int action) {
		// Usage tag recorded after the switch; codes that leave it null, such as 5 or any unknown
		// value, are not counted.
		String usageCount = null;
		switch (action) {
    	case 1://锁屏
    		usageCount = "lock";
            SuspendedService.setSuppressed(false);
    		// When lock-screen admin is not active but the device reports it can lock, the request
    		// is handed to the Handler as code 505 instead of locking here; otherwise
    		// LockScreenActivity is started directly.
    		if(!AppLauncherUtils.isLockScreenAdminActive(context)
    				&& DeviceUtils.canLockScreen(context)) {
    			if(handler != null) {
    				handler.sendEmptyMessage(505);
    			}
    		} else {
    			lockScreen();
    		}
			break;
    	case 2://回主界面
    		usageCount = "home";
    		goHome();
			break;
    	case 3:
    		usageCount = "favorite";
    		if(handler != null) {
    			handler.sendEmptyMessage(111);
    		}
			break;
    	case 4://切换模式
    		usageCount = "swth";
    		//切换模式
    		if(handler != null) {
    			handler.sendEmptyMessage(112);
    		}
			break;
    	case 5:
    		if(handler != null) {
    			handler.sendEmptyMessage(114);
    		}
			break;
    	case 6://延迟菜单
    		usageCount = "late";
    		if(handler != null) {
    			// Delayed codes share a pattern: 113 is posted at once and the next code only
    			// after the container's delay time, so 113 reaches the Handler first.
    			handler.sendEmptyMessage(113);
    			handler.sendEmptyMessageDelayed(118, SuspendedContainer.getDelayTime());
    		}
			break;
    	case 7:
    		usageCount = "clean";
    		if(handler != null) {
    			handler.sendEmptyMessage(117);
    		}
			break;
    	case 8://截屏
    		usageCount = "print";
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    			// Unlike the other delayed codes, this one waits a fixed 1500 ms rather than the
    			// container's delay time.
    			handler.sendEmptyMessageDelayed(116, 1500L);
    		}
			break;
    	case 9://后退
    		usageCount = "back";
    		ScreenshotManager.getInstance().sendKey(context, "key_back", handler);
			break;
    	case 10://菜单
    		usageCount = "menu";
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    		}
    		// The key is sent even when the Handler is null; only the 113 message depends on it.
    		ScreenshotManager.getInstance().sendKey(context, "key_menu", handler);
			break;
    	case 11://自定义面板
    		usageCount = "custom";
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    			handler.sendEmptyMessageDelayed(119, SuspendedContainer.getDelayTime());
    		}
			break;
    	case 12://设置菜单
    		//进入设置页
    		usageCount = "set";
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    			handler.sendEmptyMessageDelayed(502, SuspendedContainer.getDelayTime());
    		}
			break;
    	case 13://主题
    		usageCount = "theme";
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    			handler.sendEmptyMessageDelayed(501, SuspendedContainer.getDelayTime());
    		}
			break;
    	case 14://清理大师
    		usageCount = "cleanmast";
    		if(handler != null) {
    			handler.sendEmptyMessage(503);
    		}
			break;
    	case 15://闪光灯
    		usageCount = "flash";
    		if(handler != null) {
    			// Only a delayed message is posted here, with no 113 before it.
    			handler.sendEmptyMessageDelayed(504, SuspendedContainer.getDelayTime());
    		}
			break;
    	default:
    		break;
    	}
		
		if(usageCount != null && context != null) {
			StatisticsUtils.incrementCount(context, usageCount, 0);
		}
	}
	
	private void lockScreen() {
		if(context != null) {
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
			// starting an activity from a non-Activity context requires it.
			Intent intent = new Intent(context, LockScreenActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		}
	}
	
	private void goHome() {
    	// Launches the home intent itself when the global service is disabled or has no instance;
    	// otherwise the home action is broadcast for that service to perform.
    	if(!DeviceUtils.useGlobalService
    			|| GlobalService.getInstance() == null) {
    		try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                
                // 113 is posted only after the home intent started; a failure skips it and shows a
                // toast instead.
                if(handler != null) {
    	        	Message msg = new Message();
    	            msg.what = 113;
    	            handler.sendMessage(msg);
    	        }
            } catch (Exception e) {
                Toast.makeText(context, R.string.goto_home_error_tip, Toast.LENGTH_SHORT).show();
                LogUtil.logException("ActionHandler",
                		e);
            }
    	} else {
    		Intent intent = new Intent(GlobalService.ACTION_HOME);
    		context.sendBroadcast(intent);
    	}
		
	}
	
    /**
     * Returns true only for action 2, posting 113 and then 118 after the delay; it does not go
     * home itself, and every other code returns false so the caller handles it.
     */
    public boolean handleHomeKey(int actionId) {
    	boolean isFunction = false;
    	
    	switch (actionId) {
    	case 2://回主界面
    		isFunction = true;
    		if(handler != null) {
    			handler.sendEmptyMessage(113);
    			handler.sendEmptyMessageDelayed(118, SuspendedContainer.getDelayTime());
    		}
			break;
    	default:
    		break;
    	}

    	return isFunction;
    }
    
}
