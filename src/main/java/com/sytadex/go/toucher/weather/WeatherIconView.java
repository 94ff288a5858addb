/*
 * Container that swings its children back and forth around a point two thirds of the way down.
 * startSwing posts a delayed message. On that message the handler shows the view, resets the
 * ProgressTimer and sets the pivot from the size recorded in onLayout. dispatchDraw then rotates
 * the canvas by the interpolated angle and asks for another frame until progress reaches 1.
 */
package com.sytadex.go.toucher.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.widget.LinearLayout;

import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ProgressTimer;

public class WeatherIconView extends LinearLayout {
	/**
	 * 旋转支点x轴位置
	 */
	private int mPx = 1;
	/**
	 * 旋转支点y轴位置
	 */
	private int mPy = 1;
	/**
	 * 摇摆幅度，按屏幕尺寸缩放
	 */
	private int mRotate;
	/**
	 * 属性动画进度控制器
	 */
	private ProgressTimer mProgressTimer;
	/**
	 * cycle插值器
	 */
	private CycleInterpolator mInterpolator;
	private int mWidth;
	private int mHeight;

	public WeatherIconView(Context context) {
		super(context);
		init();
	}

	public WeatherIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化属性动画执行时间控制器
		mProgressTimer = new ProgressTimer();
		mProgressTimer.setDuration(340);
		// 初始化cycle插值器（有点类似于正弦函数，但正弦函数的变化频率不可调）
		mInterpolator = new CycleInterpolator(2);
	}

	/**
	 * 开始执行左右摇摆属性动画
	 * @param delay 延迟时间（毫秒）
	 */
	public void startSwing(long delay) {
		// Dropping a pending start first means repeated calls leave only the latest delay; the
		// amplitude is recomputed on each call.
		mHandler.removeMessages(3);
		mRotate = (int) SuspendedContainer.scaleMainHeight(25);
		mHandler.sendEmptyMessageDelayed(3, delay);

	}
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// 开始摇摆动画
				// 显示视图
				setVisibility(VISIBLE);
				// 重置动画执行时间控制器
				mProgressTimer.reset();
				// 获取新的旋转支点
				mPx = mWidth / 2;
				// Example: a 90×120 view pivots at (45, 80); if the message runs before layout,
				// width and height are 0 and the pivot is (0, 0).
				mPy = mHeight * 2 / 3;
				// 通知绘制
				invalidate();
				break;
			default:
				// do nothing
				break;
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 动画的持续时间控制在340ms，根据每次绘制流逝的时间进行控制
		mProgressTimer.advance();
		float progress = mProgressTimer.getProgress();
		// 判断当前动画是否结束，如果没有，则设置旋转角度和旋转支点(摇摆)
		if (progress < 1) {
			// A frame still in progress draws rotated and invalidates again, so frames keep coming
			// until progress reaches 1; after that children draw unrotated.
			int saveCount = canvas.save();
			// 获取动画插值，乘以摇摆幅度即为当前要旋转的幅度
			float rotate = mInterpolator.getInterpolation(progress) * mRotate;
			canvas.rotate(rotate, mPx, mPy);
			super.dispatchDraw(canvas);
			// 还原canvas到其刚进入摇摆之前的状态，否则其它view也会受该系列摇摆影响
			canvas.restoreToCount(saveCount);
			// 通知重绘
			invalidate();
		} else {
			// 直接绘制
			super.dispatchDraw(canvas);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Size is cached here because the handler reads it when a swing starts.
		super.onLayout(changed, l, t, r, b);
		// 获取view宽高
		mWidth = getWidth();
		mHeight = getHeight();

	}

}
