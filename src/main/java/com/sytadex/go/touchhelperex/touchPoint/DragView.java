/*
 * Draws a single point image inside a full-size view group and animates it to a screen edge after
 * a fling. fling() turns the release position and velocity into a three-point quadratic Bezier
 * path (release point, projected point, nearest edge point) and sets state to 1. dispatchDraw()
 * then samples that path on every frame for 300 ms, invalidating itself until the time is up. At
 * the end the offsets become the target, and a message with what 600, the target coordinates and
 * the edge number goes to the handler, so setHandler must be called before any fling.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.BezierMath;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.ScreenUtils;

/**
 * 悬浮窗拖动试图类
 * 
 */
public class DragView extends ViewGroup {

	/** 触摸悬浮窗点的图片 */
	private ImageView pointView;
	/** 悬浮窗X方向位移量 */
	private int offsetX = 0;
	/** 悬浮窗Y方向位移量 */
	private int offsetY = 0;
	/** 悬浮窗宽度 */
	private int pointWidth = 0;
	/** 悬浮窗高度 */
	private int pointHeight = 0;
	/** 悬浮窗透明度 */
	private int pointAlpha = 1;
	/** 动画状态标记，0：静止；1：动画中 */
	protected int state;
	/** 动画开始时间 */
	private long animStartTime;
	private int dragFlag = 0;
	private int pendingTarget = 0;
	/** 目标点X坐标 */
	private int targetX = 0;
	/** 目标点Y坐标 */
	private int targetY = 0;
	/** Fling边 */
	private int snapEdge;
	/** 动画路径 */
	private Point[] pathPoints;
	/** 动画边缘点 */
	private Point edgePoint;
	/** 动画中间点 */
	private Point midPoint;
	/** 动画起始点 */
	private Point startPoint;
	/** Fling的界限值 */
	private int flingThreshold;
	/** 边缘保留区域 */
	private int edgeMargin;
	/** 横屏宽度 */
	private int landscapeWidth;
	/** 横屏高度 */
	private int landscapeHeight;

	/**
	 * Receives the what 600 message with the final position in arg1 and arg2 and the edge number
	 * in obj.
	 */
	private Handler handler;

	/**
	 * The image is kept as a field and drawn by hand in dispatchDraw through a canvas translation
	 * rather than moved by layout.
	 */
	public DragView(Context context, int offsetX, int offsetY, int pointWidth, int pointHeight, int pointAlpha) {
		super(context);
		pointView = new ImageView(context);
		pointView.setImageResource(R.drawable.default_point_1_pressed);
		pointView.setAlpha(pointAlpha);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pointWidth = pointWidth;
		this.pointHeight = pointHeight;
		edgePoint = new Point();
		midPoint = new Point();
		startPoint = new Point();
		this.pointAlpha = pointAlpha;

		// Both limits scale with density: at density 2 the margin is 20 px and the minimum fling
		// speed is 500.
		edgeMargin = (int) (10 * ScreenUtils.density);
		flingThreshold = (int) (250 * ScreenUtils.density);

	}

	public void setPointBitmap(Bitmap pointBitmap) {
		if (pointBitmap != null) {
			pointView.setImageBitmap(pointBitmap);
		}
	}

	public void setPointSize(int pointSize) {
		this.pointWidth = pointSize;
		this.pointHeight = pointSize;
	}

	public void setPointAlpha(int alpha) {
		this.pointAlpha = alpha;
		pointView.setAlpha(pointAlpha);
	}

	/**
	 * The child always sits at the origin with the point size; its visible position comes only
	 * from the translation in dispatchDraw.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if (pointView != null) {
			pointView.layout(0, 0, pointWidth, pointHeight);
		}

	}

	public void moveTo(int x, int y) {
		setPosition(x, y, true);
	}

	/**
	 * Passing false updates the offsets without a redraw, for callers that will redraw anyway.
	 */
	public void setPosition(int x, int y, boolean invalidate) {
		offsetX = x;
		offsetY = y;
		if (invalidate) {
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (state == 0) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
			pointView.draw(canvas);
			canvas.restore();
		} else if (state == 1) {
			// Elapsed time over 300 ms: 150 ms gives about 0.5, and the 0.1 keeps the first frame
			// slightly past zero.
			float progress = (System.currentTimeMillis() - animStartTime + 0.1f) / 300.0f; // 动画位移进度，范围[0,1]
			Point bPoint = BezierMath.quadraticBezier(pathPoints, progress);
			// True while the 300 ms have not yet passed.
			boolean complete = progress < 1.0f;
			if (complete) // 动画未执行完成
			{
				canvas.save();
				float x = bPoint.x;
				float y = bPoint.y;
				// The sampled point may lie off screen because the middle control point is not
				// clamped; clamping keeps the image at most edgeMargin beyond any side.
				canvas.translate(clampX(x), clampY(y));
				if (pointView != null) {
					pointView.setAlpha(pointAlpha);
					pointView.draw(canvas);
				}
				canvas.restore();
			} else { // 悬浮窗完成fling，回调窗口定位方法，以点位面板
				canvas.save();
				canvas.translate(targetX, targetY);
				offsetX = targetX;
				offsetY = targetY;
				if (pointView != null) {
					pointView.draw(canvas);
				}
				canvas.restore();

				// Sent once, on the first frame at or past the end, after the offsets are
				// committed so that later static draws show the same spot.
				Message msg = new Message();
				msg.what = 600;
				msg.arg1 = targetX;
				msg.arg2 = targetY;
				msg.obj = snapEdge;
				handler.sendMessage(msg);
				state = 0;
			}
			// Requests the next frame; once state is back to 0 this gives one more static draw at
			// the committed offsets.
			invalidate();
		}
	}

	/**
	 * Limits x to the range from -edgeMargin to width minus point width plus edgeMargin; with
	 * margin 20, width 1080 and point 100 that is -20 to 1000. clampY does the same with the
	 * height.
	 */
	private float clampX(float x) {
		int s = getWidth() - pointWidth;
		float clamped = x < -edgeMargin ? -edgeMargin : x;
		return x > (s + edgeMargin) ? s + edgeMargin : clamped;
	}

	private float clampY(float y) {
		float s = getHeight() - pointHeight;
		float clamped = y < -edgeMargin ? -edgeMargin : y;
		return y > (s + edgeMargin) ? s + edgeMargin : clamped;
	}

	public void setLandscapeSize(int width, int height) {
		landscapeWidth = width;
		landscapeHeight = height;
	}

	/**
	 * A speed below flingThreshold on either axis counts as zero on that axis, and faster ones are
	 * halved.
	 */
	public void fling(int x, int y, int velocityX, int velocityY) {
		int vxa = Math.abs(velocityX);
		int vya = Math.abs(velocityY);
		int vx = vxa < flingThreshold ? 0 : velocityX / 2;
		int vy = vya < flingThreshold ? 0 : velocityY / 2;
		// With auto-hide on and no effective speed, no animation runs: the release point is
		// reported at once, with the edge number left from the previous fling, or 0 before any.
		if (SettingsManager.getInstance(TouchHelperApplication.getAppContext()).isAutoHide() && (vx == 0 && vy == 0)) {
			Message msg = new Message();
			msg.what = 600;
			msg.arg1 = x;
			msg.arg2 = y;
			msg.obj = snapEdge;
			handler.sendMessage(msg);
			state = 0;
		} else {
			// Projects the point half the remaining speed over 150 ms: a vx of 1000 adds
			// 1000*300/2/1000 = 150 px.
			int tx = x + vx * 300 / 2 / 1000;
			int ty = y + vy * 300 / 2 / 1000;

			// Set before the clamping below, so the curve's control point can still lie beyond the
			// screen.
			midPoint.x = tx;
			midPoint.y = ty;

			int w = getWidth();
			int h = getHeight();
			// When the orientation reads portrait but the view is still wider than tall, the sizes
			// from setLandscapeSize set the bounds.
			if (ScreenUtils.isPortrait() && w > h) {
				w = landscapeWidth;
				h = landscapeHeight;
			}
			int maxX = w - pointWidth;
			int maxY = h - pointHeight;

			animStartTime = System.currentTimeMillis();
			// 将要停靠的边的编号的定义，1：left；2：top；3：right；4：bottom
			state = 1;
			boolean l = tx < 0;
			boolean t = ty < 0;
			if (l) {
				tx = 0;
			}
			if (t) {
				ty = 0;
			}
			// The target is the edge nearest the clamped projected point. A point past the right
			// or bottom gives a negative distance and so picks that edge, and ties go to left,
			// right, top, then bottom. Example: maxX 1000, maxY 1800, tx 150 and ty 400 give
			// distances 150, 850, 400 and 1400, so the target is the left edge at (0, 400), edge
			// 1.
			int minDistance = Math.min(tx, maxX - tx);
			minDistance = Math.min(minDistance, ty);
			minDistance = Math.min(minDistance, maxY - ty);
			if (tx == minDistance) {
				targetX = 0;
				targetY = ty;
				snapEdge = 1;
			} else if ((maxX - tx) == minDistance) {
				targetX = maxX;
				targetY = ty;
				snapEdge = 3;
			} else if (ty == minDistance) {
				targetX = tx;
				targetY = 0;
				snapEdge = 2;
			} else if ((maxY - ty) == minDistance) {
				targetX = tx;
				targetY = maxY;
				snapEdge = 4;
			}

			edgePoint.x = targetX;
			edgePoint.y = targetY;
			startPoint.x = x;
			startPoint.y = y;
			// A new array is built on each fling, while the same three Point objects are reused.
			pathPoints = new Point[] { startPoint, midPoint, edgePoint };

			animStartTime = System.currentTimeMillis();
			state = 1;
			invalidate();
		}
	}

	public void setHandler(SuspendedService.MessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * Acts only mid-animation: it keeps the target on the same edge and rescales its position
	 * along that edge by the new height-to-width ratio. For example, y 400 on the left edge with w
	 * 1920 and h 1080 becomes 225. A zero dimension leaves that coordinate unchanged.
	 */
	public void adjustForRotation() {
		int w = getWidth(), h = getHeight();
		if (state == 1) {
			int x = targetX;
			int y = targetY;

			if (snapEdge == 1) {
				targetX = 0;
				if (w != 0)
					targetY = h * y / w;
			} else if (snapEdge == 3) {
				targetX = w;
				if (w != 0)
					targetY = h * y / w;
			} else if (snapEdge == 2) {
				targetY = 0;
				if (h != 0)
					targetX = w * x / h;
			} else if (snapEdge == 4) {
				targetY = h;
				if (h != 0)
					targetX = w * x / h;
			}
		}
	}
}
