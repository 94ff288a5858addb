/*
 * A ViewGroup that draws a bitmap copy of a dragged view over its children and moves it with the
 * finger. startDrag snapshots and hides the view and selects a handler. dispatchTouchEvent feeds
 * each move to moveDrag, which shifts dragRect and reports its centre to the handler; on up or
 * cancel it marks the drop and calls onDragFinish. The handler may post message 3, which animates
 * the image back to the icon. Message 201 from that animation clears dragging and calls the
 * handler's onStop.
 */
package com.sytadex.go.toucher.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.app.AppIcon;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;
import com.sytadex.go.utils.BitmapUtils;

/**
 * <br>功能简述:拖动框
 */
public class DragFrame extends ViewGroup implements StatisticsAgent.MessageHandler {
	public Context context;
	private Handler messageHandler;
	private View dragView;
	private Bitmap dragBitmap;
	private DragHandler dragHandler;
	private int pressCount = 0;
	private float downX = -1;
	private float downY = -1;
	private int minFlingVelocity;
	private int maxVelocity;
	private int startX = -1;
	private int startY = -1;
	private int maxDeltaX = -1;
	private int maxDeltaY = -1;
	private MotionEvent lastEvent;
	private int activeState = -1;
	private boolean messagesPending;
	private long longPressTimeout = 500;
	protected int extraDragX;
	/**
	 * Current drawing bounds of the drag image in this frame's coordinates; moveDrag shifts it,
	 * and the return animation starts from its top-left.
	 */
	protected Rect dragRect;
	/**
	 * Holds the previous touch point while dragging, which moveDrag subtracts to get the per-event
	 * shift; a zero x or y skips that shift.
	 */
	protected Point dragOffset;
	private int[] location;
	private MotionEvent pointerEvent;
	private int dragType;
	private VelocityTracker velocityTracker;
	private DragImage dragImage;
	/**
	 * Set on up or cancel and cleared only by startDrag; while it is true every touch is refused.
	 */
	private boolean dropped;
	/**
	 * Set by message 3 and cleared by message 201, bracketing the return animation.
	 */
	public boolean dragging;
	public static float scale;

	public DragFrame(Context cx) {
		super(cx);
		context = cx;
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				removeMessage(what);
				switch (what) {
					case 3:
						// 开始图标归位动画
						dragging = true;
						int[] icon_point = new int[2];
						if (dragView != null) {
							AppIcon tag = (AppIcon) dragView.getTag();
							// tag.position is treated as screen coordinates and is overwritten in
							// place with frame-relative ones; an icon at (200, 500) in a frame at
							// screen (0, 48) becomes (200, 452).
							int[] position = tag.position;
							getLocationOnScreen(icon_point);
							int trueX = position[0] - icon_point[0];
							int trueY = position[1] - icon_point[1];
							position[0] = trueX;
							position[1] = trueY;
							// Animates from the rect's current top-left back to the icon; -1
							// selects the default 300 ms duration.
							dragImage.startAnimation(new int[] { dragRect.left, dragRect.top }, position, -1, dragView, dragType);
						}
						break;
					default:
						break;
				}
			}

		};
		init();
		minFlingVelocity = ViewConfiguration.get(cx).getScaledMinimumFlingVelocity();
	}

	/**
	 * 初始化
	 */
	public void init() {
		location = new int[2];
		// Registers under id 16 so that the message 201 sent by DragAnimation's drawFrame reaches
		// handleMessage; release unregisters it.
		StatisticsAgent.registerHandler(this);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (dragImage != null) {
			dragImage.release();
		}
		if (dragView != null) {
			dragView = null;
		}
		dragBitmap = null;
		StatisticsAgent.unregisterHandler(this);
		context = null;
	}

	@Override
	public boolean handleMessage(Object msg, int msgId, int param, Object... object) {
		switch (msgId) {
			// 图标动画结束
			case 201:
				dragging = false;
				if (dragHandler != null && dragImage != null) {
					dragHandler.onStop(dragImage);
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public long getMessageHandlerId() {
		return 16L;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
	}

	/**
	 * <br>功能简述:开始拖动操作
	 */
	@SuppressWarnings("deprecation")
	public boolean startDrag(View targetView, float ratio, int dragType, int state) {
		dragView = targetView;
		dropped = false;

		scale = 1;

		// Drops any cached drawing so that the snapshot taken next reflects the view's current
		// look, scaled by scale times ratio.
		dragView.destroyDrawingCache();
		dragBitmap = BitmapUtils.createViewBitmap(dragView, scale * ratio);
		dragImage = new DragImage(this, dragBitmap);

		if (targetView.getTag() != null && targetView.getTag() instanceof ShortcutItem) {
			dragImage.resetAlpha();
		}
		int[] screenPos = new int[2];
		int[] dragLayerPos = new int[2];
		targetView.getLocationOnScreen(screenPos);
		getLocationOnScreen(dragLayerPos);

		int pos[] = new int[2];
		// Converts the view's screen position into this frame's coordinates; a view at screen (40,
		// 300) in a frame at (0, 48) starts the rect at (40, 252).
		pos[0] = screenPos[0] - dragLayerPos[0];
		pos[1] = screenPos[1] - dragLayerPos[1];

		int width = dragImage.getWidth();
		int height = dragImage.getHeight();

		int x = pos[0];
		int y = pos[1];

		Rect r = new Rect(x, y, x + width, y + height);
		Point p = new Point(0, 0);
		setDragData(dragImage, r, p);
		selectHandler(1);
		// The original view stays hidden while its copy is dragged; PositionDragHandler's
		// updateVisibility shows it again after a drop.
		dragView.setVisibility(View.INVISIBLE);
		// The type is always 1, whatever dragType argument is passed; getDragType reports it to
		// updateVisibility.
		this.dragType = 1;
		return true;

	}
	
	/**
	 * 选择当前的处理器
	 */
	private void selectHandler(int type) {
		dragHandler = createHandler(type);
	}

	private DragHandler createHandler(int type) {
		DragHandler dh;
		if (dragHandler != null && dragHandler.dragType == type) {
			dh = dragHandler;
		} else {
			switch (type) {
				case 1:
					dh = new PositionDragHandler(1, this, dragView);
					break;
				default:
					dh = null;
			}
		}
		return dh;
	}


	public void setDragData(DragAnimation dbm, Rect r, Point p) {
		// A null animation or rect leaves the current data untouched; a null offset becomes (0,
		// 0).
		if (dbm == null || r == null) {
			return;
		}
		dragRect = r;
		dragOffset = p;
		if (dragOffset == null) {
			dragOffset = new Point(0, 0);
		}
		if (dbm instanceof DragImage) {
			setDragImage((DragImage) dbm);
			dragImage.setBounds(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);
		}
	}

	/**
	 * 设置拖动的图像
	 */
	public void setDragImage(DragImage dragImage) {
		this.dragImage = dragImage;
	}


	/**
	 * 获得拖动类型
	 */
	public int getDragType() {
		return this.dragType;
	}

	/**
	 * 获得拖动的X坐标
	 */
	protected int getExtraDragX() {
		return extraDragX;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null) {
			// The drag image is painted after the children, so it stays on top of them.
			dragImage.draw(canvas);
		}
	}


	/**
	 * 获取目标对象
	 */
	protected View getTaretView() {
		return dragView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		lastEvent = ev;
		boolean handle = false;
		// Touches are refused after a drop or while the return animation runs; dropped is reset
		// when startDrag begins a new drag.
		if (dropped || dragging) {
			return false;
		}
		trackVelocity(ev);
		VelocityTracker velocityTracker = this.velocityTracker;

		// Negative coordinates are clamped to 0, so downX and downY stay non-negative once a touch
		// has set them.
		float curX = ev.getX() >= 0 ? ev.getX() : 0;
		float curY = ev.getY() >= 0 ? ev.getY() : 0;

		if (startX < 0 || startY < 0) {
			startX = (int) curX;
			startY = (int) curY;
		}
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = curX;
				downY = curY;
				activeState = -1;
				handle = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!(downX < 0 || downY < 0)) {
					// The deltas are measured from the previous event, because downX and downY are
					// refreshed after every move.
					moveDrag(curX, curY, curX - downX, curY - downY, false);
					int deltaX = Math.abs(startX - (int) curX);
					if (deltaX > maxDeltaX) {
						maxDeltaX = deltaX;
					}

					int deltaY = Math.abs(startY - (int) curY);
					if (deltaY > maxDeltaY) {
						maxDeltaY = deltaY;
					}

				} else {
					downX = curX;
					downY = curY;
				}
				downX = curX;
				downY = curY;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeAllMessages();
				if (dragHandler == null) {
					handle = true;
					break;
				}
				dropped = true;
				activeState = -1;
				velocityTracker.computeCurrentVelocity(1, maxVelocity);
				float vX = velocityTracker.getXVelocity();
				float velocityY = velocityTracker.getYVelocity();
				if (!(downX < 0 || downY < 0)) {
					// A final move with isUp set places the image at the release point before the
					// handler's onDragFinish runs.
					moveDrag(curX, curY, curX - downX, curY - downY, true);
				}
				if (dragHandler != null && dragImage != null) {
					dragHandler.onDragFinish(dragImage, ev.getX(), ev.getY());
				}
				recycleVelocityTracker();
				handle = true;

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Shifting by 8 extracts the pointer index; index 1 is the second finger, whose
				// down event is copied with obtain after the previous copy is recycled.
				int index = action >> 8;
				if (index == 1) {
					if (pointerEvent != null) {
						pointerEvent.recycle();
					}
					pointerEvent = MotionEvent.obtain(ev);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				index = action >> 8;
				if (index == 1) {
					if (pointerEvent != null) {
						float firstX = ev.getX(index);
						float firstY = ev.getY(index);
						float secondX = pointerEvent.getX(index);
						float secondY = pointerEvent.getY(index);
						if (Math.abs(firstX - secondX) > minFlingVelocity) {

						}
					}
				}
				break;
		}
		return handle;

	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void removeMessage(int msg) {
		if (messagesPending) {
			messagesPending = false;
			messageHandler.removeMessages(msg);
		}
	}

	private void removeAllMessages() {
		if (messagesPending) {
			messagesPending = false;
			messageHandler.removeMessages(1);
			messageHandler.removeMessages(2);
		}
	}

	private boolean moveDrag(float x, float y, float dx, float dy, boolean isUp) {
		int oldx = 0;
		int oldy = 0;
		if (dragImage != null) {
			boolean vis = dragImage.isVisible();
			int w = dragImage.getWidth();
			int h = dragImage.getHeight();
			// An image with zero width and height, for instance after its bitmap is released, is
			// hidden; any other size is shown.
			if (w == 0 && h == 0) {
				if (vis) {
					vis = false;
				}
			} else if (!vis) {
				vis = true;
			}
			dragImage.setVisible(vis);
			if (vis) {
				int ox = (int) dx;
				int oy = (int) dy;
				// Example: previous point (100, 200) and new point (110, 195) give oldx = -10 and
				// oldy = 5, so the rect moves by (10, -5). The first move after startDrag only
				// records the point.
				if (dragOffset.x != 0 && dragOffset.y != 0) {
					oldx = dragOffset.x - (int) x;
					oldy = dragOffset.y - (int) y;
				}
				dragOffset.set((int) x, (int) y);
				dragRect.offset(-oldx, -oldy);
				dragImage.setBounds(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);

			}

		}
		if (dragHandler != null) {
			// Every move also reports the rect centre through onDragUp with handle 1, which makes
			// PositionDragHandler publish the position each time.
			dragHandler.onDragMove(dragImage, x, y);
			if (dragRect != null) {
				activeState = 1;
				dragHandler.onDragUp(dragImage, dragRect.centerX(), dragRect.centerY(), 1);
			}
		}

		return true;

	}


	/**
	 * 获得目标View的父容器
	 */
	protected ViewParent getContentView() {
		return dragView != null ? dragView.getParent() : null;
	}

	/**
	 * 推迟长按拖动图标
	 */
	protected void postDelayedDrag(long mDelay) {
		// Message 3 starts the return animation in messageHandler; PositionDragHandler posts it
		// with no delay on release.
		messageHandler.sendEmptyMessageDelayed(3, mDelay);

	}
}
