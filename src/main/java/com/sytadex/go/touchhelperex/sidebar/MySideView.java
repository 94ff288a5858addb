/*
 * Draws the view used to start the sidebar by gesture and plays a short fade-in hint over it. On a
 * touch it records the down position and calls the SideViewCallback once per gesture when a
 * horizontal move exceeds 60% of the view's width; no touch event is ever consumed. Touches are
 * ignored while the foreground activity's class name is one of the values in activityNames.
 * showHint switches onDraw to a one-second animation that ends by hiding the view and removing it
 * from the WindowManager.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手势调用侧边栏时所显示的箭头
 * 
 */
public class MySideView extends ImageView {
	private boolean hintShowing;
	private long lastShowTime;

	/**
	 * Raw screen x of the last ACTION_DOWN, used as the origin for the move distance.
	 */
	private int touchDownX = 0;
	/**
	 * Set in onSizeChanged; until the view is laid out it stays 0, and any nonzero move then
	 * crosses the threshold.
	 */
	private int viewWidth = 0;
	/**
	 * Makes the callback fire at most once between a down and the next down, up or cancel.
	 */
	private boolean dragging = false;
	
	private ActivityManager activityManager;
	
	private SideViewCallback callBack;
	
	private boolean shakeEnabled = true;
	
	/**
	 * Only the values are compared, against the top activity's class name; the keys are never read
	 * here.
	 */
	private Map activityNames = null;
	
	private Drawable hintDrawable;
	private boolean mirrored;
	
	public MySideView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		activityNames = new HashMap();  
		activityNames.put("GO_LOCKER_ACTIVITY_NAME", "com.evrotia.goscreenlock.activity.LockScreenActivity");
		activityNames.put("GO_LOCKER_ACTIVITY_NAME_2", "com.evrotia.goscreenlock.activity.WallpaperThemeActivity");
		activityNames.put("RIGHT_RESPONSEAREA_ACTIVITY_NAME", "com.evrotia.ggheart.apps.desks.Preferences.ResponseAreaRightSettingActivity");
		activityNames.put("LEFT_RESPONSEAREA_ACTIVITY_NAME", "com.evrotia.ggheart.apps.desks.Preferences.ResponseAreaLeftSettingActivity");
		activityNames.put("SELECT_APP_ACTIVITY_NAME", "com.evrotia.plugin.sidebar.touchhelperex.touchPoint.ChoiceAPPsActivity");
		
		hintDrawable = getContext().getResources().getDrawable(R.drawable.side_dock_area_light);
		// The hint is drawn rotated 180 degrees when the sidebar's dockSide is 0.
		mirrored = SidebarManager.getInstance().dockSide == 0;
	}

	public void setCallBack(SideViewCallback sideViewCallback) {
		callBack = sideViewCallback;
	}
	
	public void setIsSkake(boolean isSkakeEnabled) {
		shakeEnabled = isSkakeEnabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Raw coordinates measure the distance on screen rather than relative to the view.
		int x = (int) event.getRawX();
		
		//当手势调用响应区属于某些Activity时，不处理TouchEvent
		if (isExcludedActivityForeground()) {
			return false;
		}
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			touchDownX = x;
			// Touch-down vibrates only when the sidebar's vibration is on.
			if(SidebarManager.getInstance().vibrationEnabled){
				ScreenshotManager.vibrate2(getContext(), 30, 30, -1);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a 40 px wide view the threshold is 24 px, so a move from x=10 to x=35 (25 px,
			// in either direction) triggers the callback once.
			if((Math.abs((x - touchDownX)) > viewWidth * 0.6F) && !dragging) {
				dragging = true;
				if(null != callBack) {
					callBack.onSideTouch(event);
				}
				return false;// 只做上述操作，不拦截事件
			}
			break;
		}
		return false;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Asks ActivityManager for the single top task and tests the class name of its top activity;
	 * if the call throws or returns no task, the placeholder " " matches no entry and touches go
	 * ahead.
	 */
	private boolean isExcludedActivityForeground() {
		List<ActivityManager.RunningTaskInfo> tasks = null;
		try {
			if (activityManager == null) {
				activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE); 
			}
			tasks = activityManager.getRunningTasks(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String str = " ";
		if (!(tasks == null || tasks.size() == 0)) {
			String topActivity = tasks.get(0).topActivity.getClassName();
			str = topActivity;
		}
		return activityNames.containsValue(str);
	}
	
	
    /**
     * Only sets the flag and requests a redraw; drawHint runs the animation itself.
     */
    public void showHint() {
	    hintShowing = true;
	    invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	    if(hintShowing){
		    drawHint(canvas);
	    }else{
		    super.onDraw(canvas);
	    }
    }
    
    public void drawHint(Canvas canvas){
	    if(lastShowTime == 0){
		    lastShowTime = System.currentTimeMillis();
	    }
	    // The drawable is drawn during the first second after the first hint frame; after that the
	    // view removes itself.
	    if(System.currentTimeMillis() - lastShowTime <= 1000){
		    hintDrawable.setBounds(0, 0, getWidth(), getHeight());
		    if(mirrored){
			    canvas.rotate(180, getWidth() / 2, getHeight() / 2);
		    }
		    // Alpha grows linearly to full over 500 ms, so 250 ms elapsed gives 127, and it stays
		    // clamped at 255 for the remaining half second.
		    int alpha = (int) (255 * (System.currentTimeMillis() - lastShowTime) / 500);
		    if(alpha > 255){
			    alpha = 255;
		    }
		    hintDrawable.setAlpha(alpha);
		    hintDrawable.draw(canvas);
		    // Requesting another draw on each frame keeps the fade running until the time runs
		    // out.
		    invalidate();
	    }else{
		    setVisibility(GONE);
		    // The view is removed from the WindowManager only while it has a parent, that is,
		    // while it is attached.
		    if(getParent() != null){
			    WindowManager  wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			    wm.removeView(this);
		    }
		    hintShowing = false;
	    }
    }
}
