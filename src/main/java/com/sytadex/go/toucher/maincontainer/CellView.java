/*
 * Lays out child views as a grid of countX columns and countY rows, with the rows of later pages
 * continuing downward, and pages through them with a ScreenScroller driven by vertical swipes.
 * dispatchDraw picks a mode from status: 1 draws the current page and grid lines, 2 animates
 * neighbours shifting toward a drag target, and 3 animates them back. Drag support is hook-based:
 * subclasses supply getDragItemData and getTargetPosition and react in onHoverTimeout,
 * onPrepareDrag, onDragFinished and onStatusReset. updateDragPosition times how long the pointer
 * rests on a cell and then either calls onHoverTimeout or posts a delayed message whose handler
 * calls startDrag; startReturn begins the reverse animation.
 */
package com.sytadex.go.toucher.maincontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.frame.anim.AnimatedContainer;
import com.sytadex.frame.anim.ContainerAnimator;
import com.sytadex.frame.anim.DefaultEffect;
import com.sytadex.go.toucher.app.AppIcon;
import com.sytadex.go.toucher.app.AppState;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

public class CellView extends ViewGroup implements AnimatedContainer, ScreenContainer {
	/**
	 * 0 lets children receive touches; a nonzero value means this view has taken the gesture for
	 * paging, and it stays nonzero until up or cancel.
	 */
	protected int interceptState = 0;
	protected float touchDownY;
	protected float touchDownX;
	protected int currentPage;
	/**
	 * The default of 2 lasts only until setGrid or setCount recomputes it from the item count.
	 */
	protected int pageCount = 2;
	protected int countY;
	protected int countX;
	private Context context;
	protected ScreenScroller screenScroller;
	private ContainerAnimator hoverHandler;
	private Rect lineRect = new Rect();
	protected long pressStartTime = 0;
	protected long animStartTime = 0;
	protected Point lastTouchPoint;
	protected boolean longPressFired;
	/**
	 * Drawing mode read by dispatchDraw: 1 is the normal page, 2 is dragging, 3 is returning, and
	 * any other value falls back to plain ViewGroup drawing.
	 */
	protected int status = 1;
	protected int cellsPerPage;
	/**
	 * Item count set by setGrid or setCount and used for page and row math; it can differ from
	 * getChildCount(), which the drawing and drag code use.
	 */
	protected int childCount;
	private int tabId;
	protected int cellWidth;
	protected int cellHeight;

	/**
	 * Static, so all instances share one Paint; each constructor replaces it, and setLineColor
	 * recolours whichever one is current.
	 */
	protected static Paint linePaint;
	private static int lineColor = -10921639;
	private boolean drawLines;

	/**
	 * Message 1 carries the timestamp from updateDragPosition, and adding 200 ms gives the time
	 * the delayed message was due, which becomes the drag animation's start.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					CellView.this.startDrag(((Long) msg.obj) + 200L);
					break;
				default:
					break;
			}
		}

	};

	public void setTabId(int id) {
		tabId = id;
	}

	public int getTabId() {
		return tabId;
	}

	public CellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CellView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		linePaint = new Paint();
    	linePaint.setTextSize(30);
    	linePaint.setColor(lineColor);
		// The scroller is created here, before setGrid or setCount can run, since both call into
		// it.
		screenScroller = new ScreenScroller(getContext(), this);
		screenScroller.setCycleMode(true);
		screenScroller.setOrientation(1);
		screenScroller.setDuration(200);
		screenScroller.setScrollMode(0);
		screenScroller.setCurrentScreen(currentPage);
		hoverHandler = new ContainerAnimator(this);
		hoverHandler.setEffect(new DefaultEffect());
		lastTouchPoint = new Point();
	}

	/**
	 * Example: a 3 by 2 grid with 7 items gives (6 / 6) + 1 = 2 pages, 6 items give (5 / 6) + 1 =
	 * 1, and 0 items give (-1 / 6) + 1 = 1 under Java's truncating division.
	 */
	public void setGrid(int[] count, int total) {
		countX = count[0];
		countY = count[1];
		cellsPerPage = countX * countY;
		childCount = total;
		pageCount = ((childCount - 1) / (countX * countY)) + 1;
		if (pageCount >= 1) {
			screenScroller.setScreenCount(pageCount);
			screenScroller.setCurrentScreen(0);
		}
	}

	public void setCountXY(int[] count) {
		countX = count[0];
		countY = count[1];
	}

	/**
	 * Keeps the current grid, so countX and countY must already be nonzero; the scroller also
	 * jumps back to the first page.
	 */
	protected void setCount(int total) {
		childCount = total;
		pageCount = ((childCount - 1) / (countX * countY)) + 1;
		screenScroller.setScreenCount(pageCount);
		screenScroller.setCurrentScreen(0);
	}

	public void setDrawLine(boolean drawLine) {
		this.drawLines = drawLine;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int x = 0;
		int y = 0;
		cellWidth = width / countX;
		cellHeight = height / countY;
		// Rows continue past countY, so each page sits one view-height below the previous one; 7
		// items in 3 columns give (6 / 3) + 1 = 3 rows, the third starting at 2 * cellHeight, on
		// page 2 when countY is 2.
		int totalRows = ((childCount - 1) / countX) + 1;
		for (int r2 = 0; r2 < totalRows; r2++) {
			x = 0;
			for (int c2 = 0; c2 < countX; c2++) {
				int index = r2 * countX + c2;
				View child = getChildAt(index);
				if (child != null) {
					child.layout(x, y, x + cellWidth, y + cellHeight);
					x += cellWidth;
				}
			}
			y += cellHeight;
		}
		screenScroller.setScreenSize(width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		switch (status) {
			case 1:
				drawPage(canvas);
				break;
			case 2:
				drawDragging(canvas);
				break;
			case 3:
				drawReturning(canvas);
				break;
			default:
				super.dispatchDraw(canvas);
				break;
		}
	}

	/**
	 * Children from the dragged item's index to the last child slide over 200 ms, with a ratio of
	 * 0.5 at 100 ms; postInvalidate keeps frames coming until the ratio reaches 1 and status
	 * returns to 1.
	 */
	private void drawReturning(Canvas canvas) {
		AppIcon dragItemData = getDragItemData();
		int delta = (int) (SystemClock.uptimeMillis() - animStartTime);
		float ratio = delta >= 200 ? 1
				: (float) delta / 200;
		drawShiftedChildren(canvas, dragItemData.top, getChildCount() - 1, ratio);
		if (ratio >= 1.0F) {
			resetStatus();
		}
		postInvalidate();
	}

	/**
	 * Clearing pressStartTime stops updateDragPosition from firing a hover timeout until the
	 * pointer reaches a new cell.
	 */
	protected void resetStatus() {
		status = 1;
		pressStartTime = 0;
		onStatusReset();
	}

	public void onStatusReset() {

	}

	/**
	 * Same 200 ms timing as drawReturning, but the range runs from the dragged item's index to the
	 * target index, so the cells between them move one slot and leave the target slot free.
	 */
	private void drawDragging(Canvas canvas) {
		AppIcon dragItemData = getDragItemData();
		AppState position = getTargetPosition();
		int delta = (int) (SystemClock.uptimeMillis() - animStartTime);
		float ratio = delta >= 200 ? 1
				: (float) delta / 200;
		drawShiftedChildren(canvas, dragItemData.top, position.lastPosition, ratio);
		if (ratio >= 1.0F) {
			endDrag();
		}
		postInvalidate();
	}

	private void endDrag() {
		status = 1;
		pressStartTime = 0;
		onDragFinished();
	}

	// Cubic ease-out between a and b.
	private float interpolate(float a, float b, float x) {
		// Example: x = 0.5 gives 1 - 0.125 = 0.875, so the child has covered 87.5% of the distance
		// halfway through.
		return a + ((b - a) * (1 - ((1 - x) * (1 - x) * (1 - x))));
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Invisible children are skipped but still reported as drawn.
		if (child.getVisibility() != View.VISIBLE) {
			return true;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * from is the dragged item's index and to is the target; children with from < i <= to move
	 * toward slot i - 1, those with to <= i < from move toward slot i + 1, and the rest are drawn
	 * in place.
	 */
	private void drawShiftedChildren(Canvas canvas, int from, int to, float ratio) {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			Object tag = child.getTag();
			int saveCount = canvas.save();
			if (from >= 0 && from < i && i <= to && to < getChildCount()) {

				canvas.translate(interpolate(0, getChildAt(i - 1).getLeft() - child.getLeft(), ratio), interpolate(0,
						getChildAt(i - 1).getTop() - child.getTop(), ratio));

				drawChild(canvas, child, 0);
			} else if (to >= 0 && to <= i && i < from && from < getChildCount()) {
				canvas.translate(interpolate(0, getChildAt(i + 1).getLeft() - child.getLeft(), ratio), interpolate(0,
						getChildAt(i + 1).getTop() - child.getTop(), ratio));
				drawChild(canvas, child, 0);
			} else if (tag != null && tag instanceof AppItem && getDragItemData().tag != null
					&& getDragItemData().tag == tag) {
				// the dragged item itself is not drawn here
				continue;
			} else {
				drawChild(canvas, child, 0);
			}
			canvas.restoreToCount(saveCount);
		}
	}

	protected void drawPage(Canvas canvas) {
		boolean invalidate = false;
		((BaseScroller) screenScroller).resetComputed();
		// While the hover animator runs it draws the whole frame, and invalidate() after the grid
		// lines asks for the next frame.
		if (hoverHandler.isAnimating()) {
			invalidate = true;
			hoverHandler.draw(canvas);
		} else {
			try {
				int start;
				int end;

				// At rest only the current page is drawn, so page 1 of a 6-cell grid covers
				// indices 6 to 11, with end clamped to getChildCount(); while the scroller moves,
				// every child is drawn so neighbouring pages show during the slide.
				if (screenScroller.isStopped()) {
					start = currentPage * cellsPerPage;
					end = (currentPage + 1) * cellsPerPage;

					if (end >= getChildCount() || childCount == 1) {
						end = getChildCount();
					}

					for (int i = start; i < end; i++) {
						View child = getChildAt(i);
						if (child != null && child.getVisibility() == VISIBLE) {
							drawChild(canvas, child, getDrawingTime());
						}
					}
				} else {
					super.dispatchDraw(canvas);
				}
			} catch (Exception e) {
				// Drawing errors are printed and swallowed, so the grid lines are still drawn.
				e.printStackTrace();
			}
		}
		drawGridLines(canvas);
		if (invalidate) {
			invalidate();
		}
	}

	private void drawGridLines(Canvas canvas) {
		if (drawLines) {
			for (int i = 1; i < countY * pageCount; i++) {
				lineRect.set(0, getHeight() / countY * i, getWidth(), getHeight() / countY * i + 1);
				canvas.drawRect(lineRect, linePaint);
			}
			for (int i = 1; i < countX; i++) {
				lineRect.set(getWidth() / countX * i, 0, getWidth() / countX * i + 1, getHeight() * pageCount);
				canvas.drawRect(lineRect, linePaint);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (screenScroller != null) {
            screenScroller.onTouchEvent(event, event.getAction());
        }
        switch (event.getAction()) {
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		interceptState = 0;
        		break;
        }
        // Always consumes, so the rest of a gesture that reaches here stays with this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = true;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Once interceptState is nonzero, further moves skip the checks and stay intercepted; a
        // down intercepts only while the scroller is still moving, which catches a page mid-slide.
        if(action != MotionEvent.ACTION_MOVE || interceptState == 0) {
            float x, y;
            x = event.getX();
            y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x;
                    touchDownY = y;
                    interceptState = screenScroller.isStopped() ? 0 : 1;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    interceptState = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) (x - touchDownX);
                    int deltaY = (int) (y - touchDownY);
                    // Vertical movement must dominate and pass touchSlop: with a slop of 16, 5 px
                    // across and 20 down intercepts, while 20 across and 5 down does not. The
                    // scroller then gets an ACTION_DOWN so it tracks from here.
                    if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > ScreenUtils.touchSlop) {
                        interceptState = 1;
                        screenScroller.onTouchEvent(event, MotionEvent.ACTION_DOWN);
                    }
                    break;
                default:
                    break;
            }
            intercept = (interceptState != 0);
        }
        return intercept;
    }

    protected boolean isTouchEnabled() {
        return interceptState == 0;
    }

    @Override
    public ScreenScroller getScreenScroller() {
        return screenScroller;
    }

    @Override
	public void setScreenScroller(ScreenScroller screenScroller) {
		this.screenScroller = screenScroller;
	}

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onFlingIntercepted() {

    }

	@Override
	public void onFlingStart() {

	}

    @Override
    public void onScrollChanged(int x, int y) {

    }

    @Override
    public void onScreenChanged(int pageId, int pageOffset) {
        // drawPage uses this page to choose which children to draw.
        this.currentPage = pageId;
    }

    @Override
    public void onScrollFinish(int pageId) {
    }

	@Override
	public void computeScroll() {
		if (screenScroller != null) {
			screenScroller.computeOffset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (screenScroller != null) {
			screenScroller.setScreenSize(w, h);
		}
	}

	@Override
	public void drawItem(Canvas canvas, int cellId, int alpha) {
		// alpha is ignored here.
		View child = getChildAt(cellId);
		if (child != null) {
			child.draw(canvas);
		}
	}

	/**
	 * Invalidating lets drawPage see the animator running and keep redrawing until it ends.
	 */
	public void startEdgeScroll(boolean left) {
		hoverHandler.setDuration(500);
		hoverHandler.start(1, left);
		hoverHandler.setInterval(60);
		invalidate();
	}

	@Override
	public void animationFinished() {

	}

	@Override
	public int getChildCounter() {
		// Returns the count from setGrid or setCount, not getChildCount().
		return childCount;
	}

	@Override
	public int getCellWidth() {
		return cellWidth;
	}

	@Override
	public int getCellHeight() {
		return cellHeight;
	}

	@Override
	public int getCountX() {
		return countX;
	}

	@Override
	public int getCountY() {
		return countY;
	}

    public void release(){ }

    /**
     * Changes the shared colour and paint, so all instances are affected; the same colour is a
     * no-op.
     */
    public static void setLineColor(int color) {
    	if(lineColor!=color) {
			lineColor = color;
			if(linePaint!=null) {
				linePaint.setColor(lineColor);
			}
		}
    }

    public static int getLineColor() {
    	return lineColor;
    }

    public void setStatus(int status) {
    	this.status = status;
    }

    public int getStatus() {
    	return this.status;
    }

	public void onChildTouched(View childTouched) {

	}

	public void onDragFinished() {

	}

	/**
	 * The base versions of this and getTargetPosition return null, yet the drag and return paths
	 * use their results, so a subclass must override both before any drag status is set.
	 */
	public AppIcon getDragItemData() {
		return null;
	}

	public AppState getTargetPosition() {
		return null;
	}

	public void onPrepareDrag() {

	}

	// Once the pointer rests on a cell for 200 ms the drag starts; away from the icon centre it waits another 200 ms.
	public void updateDragPosition(Point local) {
		// Ignored while the drag animation runs; the point is stored before the bounds check, so
		// points outside the view are still remembered.
		if (status == 2) {
			return;
		}
		lastTouchPoint.set(local.x, local.y);
		int x = local.x;
		int y = local.y;
		if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
			return;
		}
		// cellWidth and cellHeight come from onLayout and must be nonzero. With 100 by 120 cells,
		// point (250, 130) and a 3 by 2 grid on page 1, cellX is 2, cellY is 1 and the index is 2
		// + 3 + 6 = 11.
		int cellX = x / cellWidth;
		int cellY = y / cellHeight;

		AppState targetPosition = getTargetPosition();
		int currentPosition = targetPosition.lastPosition;
		int currentPage = targetPosition.position;
		boolean currentVisible = targetPosition.visible;
		targetPosition.position = screenScroller.getCurrentScreen();
		targetPosition.lastPosition = cellX + cellY * countX + targetPosition.position * countX * countY;
		// Tested on the index before the clamp below, so an index past the last child counts as
		// not on target.
		targetPosition.visible = isPointOnTarget(targetPosition.position, targetPosition.lastPosition, local);

		if (targetPosition.lastPosition >= getChildCount() - 1) {
			targetPosition.lastPosition = getChildCount() - 1;

		}

		long timestamp = SystemClock.uptimeMillis();
		// Any change of page, cell or on-icon state restarts the 200 ms timer and re-arms the
		// one-shot trigger.
		if (currentPage != targetPosition.position
				|| targetPosition.lastPosition != currentPosition
				|| targetPosition.visible != currentVisible) {
			this.pressStartTime = timestamp;
			this.longPressFired = false;

		}
		if (pressStartTime != 0 && timestamp - pressStartTime > 200 && !longPressFired) {
			longPressFired = true;
			// On the icon centre, a pending drag message is cancelled and onHoverTimeout runs now;
			// away from it, message 1 goes out 200 ms later to start the drag.
			if (targetPosition.visible) {
				messageHandler.removeMessages(1);
				onHoverTimeout(timestamp);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = timestamp;
				messageHandler.sendMessageDelayed(msg, 200);
			}
		}
	}

	protected void onHoverTimeout(long now) {

	}

	/**
	 * The child's centre is moved up by one main height per page to match the visible page; a hit
	 * needs a distance under 40% of the icon base width, for example under 40 px for a 100 px
	 * width.
	 */
	protected boolean isPointOnTarget(int page, int index, Point item) {
		boolean result = false;
		if (index >= 0 && index < getChildCount()) {
			View child = getChildAt(index);
			int x = child.getLeft() + (child.getRight() - child.getLeft()) / 2;
			int y = child.getTop() - SuspendedContainer.getMainHeight() * page
					+ (child.getBottom() - child.getTop()) / 2;

			int dist = (int) Math.sqrt(Math.pow(item.x - x, 2.0) + Math.pow(item.y - y, 2.0));

			if (dist < APPsItemView.getIconBaseWidth() * 0.4F) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Drawing switches to drag mode from now, and the screen location of the child at the target
	 * index is recorded; destroying the drawing cache and invalidating make the next frame run
	 * drawDragging.
	 */
	public void startDrag(long now) {
		getDragItemData().state = 4;
		status = 2;
		animStartTime = now;
		int[] location = new int[2];
		View child = getChildAt(getTargetPosition().lastPosition);
		if (child != null) {
			child.getLocationOnScreen(location);
			getDragItemData().position = location;
		}
		onPrepareDrag();
		destroyDrawingCache();
		invalidate();
	}

	/**
	 * Status 3 makes the following frames run drawReturning, which ends in resetStatus.
	 */
	public void startReturn(long now) {
		status = 3;
		animStartTime = now;
		destroyDrawingCache();
		invalidate();
	}
}
