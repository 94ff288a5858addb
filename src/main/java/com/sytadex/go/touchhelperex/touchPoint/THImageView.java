/*
 * Floating touch point image that turns raw touch streams into messages for a handler set through
 * setHandler. It reports taps, with its own 250 ms double-tap detection, plus long presses, drag
 * moves and drag releases with velocity. Touches are refused while touchable is false, or while
 * checkingWidgetShow is set and the app widget display activity is on top. Drag positions are the
 * finger's screen position minus half the view size, raised by the status bar height. A first tap
 * opens a feedback dialog instead once the stored tip time is more than a day old, and that
 * disables the tip.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.FeedbackDialogActivity;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.PrefsUtil;

import java.lang.reflect.Field;

public class THImageView extends ImageView {
	public boolean isLongClick = false;
	public boolean tapEnabled = true;
	/**
	 * Set once message 102 is sent. Later moves then no longer start a drag in the same gesture.
	 */
	public boolean longPressSent = false;
	/**
	 * True once a drag has started. The up event then sends message 103 with the final position
	 * and velocity.
	 */
	private boolean dragMessageSent = false;
	private float downRawX;
	private float downRawY;
	private float moveRawX;
	private float moveRawY;
	private float upRawX;
	private float upRawY;
	private long downTime = 0;
	private long upTime = 0;
	private int viewHeight;
	private int viewWidth;
	private Handler handler;

	private int statusBarHeight = 0;

	private long lastClickTime = 0; // 上次点击事件的发生时间, 用于判断双击事件

	private boolean waitingDoubleClick = false;
	private boolean touchable = true;

	/**
	 * Set when a touch is refused, so the rest of that gesture's moves and up events return false
	 * without acting.
	 */
	private boolean ignoreTouch = false;
	private Context context;

	private VelocityTracker velocityTracker; // 获取滑动速度的追踪工具
	private int maxFlingVelocity; // 最大滑动速度

	private boolean checkingWidgetShow = false;
	/**
	 * -1 means the feedback tip is off; any other value is the stored time it is measured from.
	 */
	private long feedbackTipTime = -1;
	
	public THImageView(Context context) {
		super(context);
		this.context = context;
		statusBarHeight = getStatusBarHeight(this.context);

		maxFlingVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();

		// load the feedback tip time
		feedbackTipTime = PrefsUtil.getLong("feedback_tip_time", -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			ignoreTouch = true;
			return false;
		}
		// 当checkingWidgetShow为true且app widget显示中时，屏蔽触摸事件。
		if (checkingWidgetShow && isAppWidgetDisplayed()) {
			ignoreTouch = true;
			StatisticsAgent.sendMessage(15,
					this, 101, -1,
					new Object[0]);
			return false;
		}
		boolean superResult = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		
			obtainVelocityTracker(event);
			// The tracker is kept from an earlier gesture only if no up or cancel recycled it, so
			// it is cleared to start empty.
			velocityTracker.clear();
			
			ignoreTouch = false;
			resetTouchState();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			if (velocityTracker != null) {
				// velocityTracker requires
				// raw
				// x/y coordinates
				float offsetX = event.getX();
				float offsetY = event.getY();
				event.setLocation(downRawX, downRawY);
				velocityTracker.addMovement(event);
				// Restoring the local coordinates keeps super.onTouchEvent working in view space.
				event.setLocation(offsetX, offsetY);
			}
			
			viewWidth = getWidth();
			viewHeight = getHeight();
			downTime = System.currentTimeMillis();
			// handler is used here without a null check, so setHandler must be called before the
			// first touch.
			handler.sendEmptyMessage(100);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (ignoreTouch) {
				ignoreTouch = false;
				return false;
			}
			upRawX = event.getRawX();
			upRawY = event.getRawY();
			if (velocityTracker != null) {
				event.setLocation(upRawX, upRawY);
				velocityTracker.addMovement(event);
			}
			upTime = System.currentTimeMillis();
			// A tap is an up within 500 ms of down that moved under 20 px on both axes.
			if (upTime - downTime < 500) {
				if (Math.abs(upRawX - downRawX) < 20
						&& Math.abs(upRawY - downRawY) < 20) {
					if (handler != null) {
						// A first tap is one more than 250 ms after the previous up, or one with
						// no pending tap. It posts 4011 after 250 ms. A second tap inside that
						// window cancels 4011 and sends 401 instead.
						if (upTime - lastClickTime > 250 || !waitingDoubleClick) {

							// 自己实现双击判断. 双击间隔不超过 250ms 为双击事件
							if (ThrottleGate.getInstance().checkThrottle()) {
								waitingDoubleClick = true;
								if (isFeedbackTipDue()) {// 显示反馈提示
									// 禁止显示反馈提示
									PrefsUtil.putLong2("feedback_tip_time", -1);
									feedbackTipTime = -1;
									openFeedbackActivity();
								} else {
									handler.sendEmptyMessageDelayed(4011, 250);
								}
							}
						} else {
							// 双击事件发生
							waitingDoubleClick = false;
							handler.removeMessages(4011);
							handler.sendEmptyMessage(401);
						}
					}
				}
			}

			int[] velocity = new int[2];
			if (velocityTracker == null) {
				velocity[0] = 0;
				velocity[1] = 0;
			} else {
				// Units of 1000 give pixels per second, each axis capped at the system's maximum
				// fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocity[0] = (int) velocityTracker.getXVelocity();
				velocity[1] = (int) velocityTracker.getYVelocity();
			}

			if (dragMessageSent) {
				Message msg = Message.obtain();
				msg.what = 103;
				msg.arg1 = (int) upRawX - viewWidth / 2;
				msg.arg2 = (int) upRawY - viewHeight / 2 - statusBarHeight;
				msg.obj = velocity;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				dragMessageSent = false;
			}

			// Updated on every up, including drags, so a drag ending just before a tap still
			// counts toward the 250 ms window.
			lastClickTime = upTime;

			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignoreTouch) {
				return false;
			}
			if (handler != null) {
				// Any move cancels a pending single tap.
				handler.removeMessages(4011);
			}
			moveRawX = event.getRawX();
			moveRawY = event.getRawY();
			if (velocityTracker != null) {
				float xx = event.getX(); // velocityTracker requires
				float yy = event.getY(); // raw
				// x/y coordinates
				event.setLocation(moveRawX, moveRawY);
				velocityTracker.addMovement(event);
				event.setLocation(xx, yy);
			}
			if (!longPressSent) {
				// Example: moving 25 px right of the down point starts a drag. The same 25 px move
				// after a long press sends nothing.
				if (Math.abs(moveRawX - downRawX) > 20
						|| Math.abs(moveRawY - downRawY) > 20) {
					tapEnabled = false;
					dragMessageSent = true;
					Message msg = Message.obtain();
					msg.what = 105;
					msg.arg1 = (int) moveRawX - viewWidth / 2;
					// Converts the finger position into the view's top-left, in coordinates below
					// the status bar.
					msg.arg2 = (int) moveRawY - viewHeight / 2 - statusBarHeight;
					if (handler != null)
						handler.sendMessage(msg);
				}
			}
			break;
		}
		if (!superResult) {
			superResult = super.onTouchEvent(event);
		}
		return superResult;
	}

	public void setIsLongClick(boolean longp) {
		isLongClick = longp;
		if (isLongClick) {
			// A long press counts only if no drag began, and message 102 is sent at most once per
			// gesture.
			if (tapEnabled) {
				if (!longPressSent) {
					handler.sendEmptyMessage(102);
					longPressSent = true;
				}
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void resetTouchState() {
		downTime = 0;
		upTime = 0;
		isLongClick = false;
		tapEnabled = true;
		longPressSent = false;
		dragMessageSent = false;
	}

	public int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection. Any
			// failure leaves the result at 0, so positions are then not shifted.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * 设置触控点是否接受处理触摸事件
	 * 
	 * @param touchable
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setCheckingWidgetShow(boolean checkingWidgetShow) {
		this.checkingWidgetShow = checkingWidgetShow;
	}

	/**
	 * 检查是否是加入到桌面的app widget显示中
	 * 
	 * @return 是否显示中
	 */
	private boolean isAppWidgetDisplayed() {
		boolean isAppWidget = DeviceUtils.getTopActivityName().equals(
				"com.sytadex.go.toucher.appwidget.AppWidgetDisplayActivity");
		// Clearing the flag once the widget activity is gone means later touches skip the
		// top-activity lookup.
		if (!isAppWidget) {
			// 当当前app widget不显示的时候，取消检查状态。
			setCheckingWidgetShow(false);
		}
		return isAppWidget;
	}

	private void obtainVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	private boolean isFeedbackTipDue() {
		boolean result = false;

		// Example: a tip time 25 hours old gives 90,000,000 ms, over the 86,400,000 ms limit, so
		// the tip is due. A negative gap, from the clock moving back, also counts as due.
		long timePassed = System.currentTimeMillis() - feedbackTipTime;
		// 记录时间有效且时间回拨或间隔超过24小时时展示反馈提示
		if (feedbackTipTime != -1
				&& (timePassed < 0 || timePassed > 24 * 3600 * 1000)) {
			result = true;
		}

		return result;
	}
	
	private void openFeedbackActivity() {
		Intent feedbackIntent = new Intent(
				TouchHelperApplication.getAppContext(),
				FeedbackDialogActivity.class);
		feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The application context is used here, which is why NEW_TASK is added above.
		TouchHelperApplication.getAppContext().startActivity(feedbackIntent);
	}
}
