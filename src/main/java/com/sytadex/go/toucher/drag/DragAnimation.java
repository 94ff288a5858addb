/*
 * Base for a drag image that glides from a start point to a target and slows to a stop.
 * startAnimation stores both points, fills the per-axis acceleration and starting velocity and
 * sets state to 1. The subclass then calls drawFrame on each draw with the elapsed milliseconds.
 */
package com.sytadex.go.toucher.drag;

import android.graphics.Canvas;
import android.view.View;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.utils.ScreenUtils;

public abstract class DragAnimation {
	protected int[] start;
	protected int[] target;
	private static final float unit = ScreenUtils.density;
	protected int left = 0;
	protected int top = 0;
	protected long startTime = 0;
	protected int state = 0;
	protected float[] accel;
	protected float[] velocity;
	private int layer;
	private View view;
	protected boolean pendingEnd = false;
	protected int alpha = 255;

	/**
	 * <br>功能简述:开始拖动动画
	 * @param dragStartPoint 起始点
	 * @param dragEndPoint 结束点
	 */
	public void startAnimation(int[] dragStartPoint, int[] dragEndPoint, long time, View v, int layer) {
		view = v;
		pendingEnd = true;
		start = dragStartPoint;
		target = dragEndPoint;
		this.layer = layer;
		if (time == -1)
			time = 300;
		if (accel == null)
			accel = new float[2];
		if (velocity == null)
			velocity = new float[2];
		// These values make x(t) = start + v·t − a·t²/2 reach the target at t = time with zero
		// speed. For example, dx = 300 and time = 300 give a ≈ 0.00667 and v ≈ 2 px/ms, which puts
		// the image 225 px along at 150 ms.
		accel[0] = (target[0] - start[0] + 0.01f) * 2 / (time * time);
		accel[1] = (target[1] - start[1] + 0.01f) * 2 / (time * time);
		velocity[0] = accel[0] * time;
		velocity[1] = accel[1] * time;
		state = 1;

		setBounds(start[0], start[1], start[0] + getWidth(), start[1] + getHeight());

	}

	/**
	 * <br>功能简述:更新位置，绘制拖动动画
	 */
	public void drawFrame(Canvas c, long dt) {
		int x = (int) (start[0] + velocity[0] * dt - accel[0] * dt * dt / 2);
		int y = (int) (start[1] + velocity[1] * dt - accel[1] * dt * dt / 2);

		setBounds(x, y, x + getWidth(), y + getHeight());

		boolean isScreenOut = false;
		if (y + getHeight() <= 0 || x >= ScreenUtils.screenWidth || x + getWidth() <= 0) {
			isScreenOut = true;
		}
		// The run ends at 300 ms of elapsed time or once the image leaves the left, right or top
		// edge. pendingEnd makes message 201 go out only once per startAnimation.
		if (dt >= 300 || isScreenOut) {
			startTime = 0;
			state = 0;
			if (pendingEnd) {
				pendingEnd = false;
				StatisticsAgent.sendMessage(16, this, 201, -1, new Object[0]);
			}

		}

	}

	public abstract void setBounds(int left2, int top2, int x, int y);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void setVisible(boolean vis);

}
