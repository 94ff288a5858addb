/*
 * Pages a list of AppItem objects horizontally, 16 per page, in four-column GridViews laid side by
 * side, and uses a ScreenScroller to move between the pages. Touch interception gives horizontal
 * drags past the touch slop to the scroller and leaves taps to the grids. In mode 0 a tap goes to
 * an AppItemClickListener. In mode 1 a tap toggles the item's hidden flag as a selection, capped
 * by maxCount (which also counts selectShortcutCount), and records the net change in add and
 * delete lists that callers read back. Page changes are reported to an OnScrollListener.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.screen.BaseScroller;
import com.sytadex.utils.components.screen.OnScrollListener;
import com.sytadex.utils.components.screen.ScreenContainer;
import com.sytadex.utils.components.screen.ScreenScroller;

import java.util.ArrayList;
import java.util.List;

public class SelectableGridView extends ViewGroup implements
		AdapterView.OnItemClickListener, ScreenContainer {

	// 0: 静止, 1: 正在滑动
	private int scrollState = 0;

	private ScreenScroller screenScroller;

	private OnScrollListener screenChangeListener;

	/**
	 * Where the current gesture began, used to tell horizontal drags from vertical ones.
	 */
	private float downX;

	private float downY;

	/**
	 * Held by reference; release clears it in place, which also empties the list passed to
	 * setAPPItems.
	 */
	private List<AppItem> appItems;

	/**
	 * Created on the first toggle, so getAdd and getDel return null until then.
	 */
	private List addItems;

	private List delItems;
	
	private AppItemClickListener itemClickListener;
	
	private int mode;
	
	/**
	 * Selection cap, which selected apps plus selectShortcutCount may not exceed.
	 */
	private int maxCount=24;
	
	private int selectShortcutCount;
	
	public SelectableGridView(Context context) {
		super(context);
		init();
	}

	public SelectableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		screenScroller = new ScreenScroller(getContext(), this);
		screenScroller.setOrientation(0);
		screenScroller.setDuration(400);
		screenScroller.setCycleMode(true);
		screenScroller.setScrollRatio(0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if ((child != null) && (child.getLayoutParams() != null)
					&& (child.getVisibility() != View.GONE)) {
				// Children without layout params are skipped. Each page is measured with this
				// view's own specs, so it fills the full width.
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		final int width = r - l;

		final int height = b - t;

		if (screenScroller != null) {
			// The scroller is given the size of one page.
			screenScroller.setScreenSize(width, height);
		}

		int left = 0;

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = width;
				// Pages sit left to right, each one view wide. For example, with a width of 480
				// the third page starts at 960.
				child.layout(left, 0, left + childWidth,
						child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		((BaseScroller) screenScroller).resetComputed();
		super.dispatchDraw(canvas);
	}

	public void setScreenChangeListener(OnScrollListener listener) {
		this.screenChangeListener = listener;
	}

	
	private int pageCount(int size) {
		// For example, 16 items give 1 page; 20 give ceil(20.1 / 16) = 2; 33 give 3.
		int count = 1;

		if (size % 16 == 0) {
			count = size / 16;
		} else {
			count = (int) Math.ceil((size + 0.1) / 16);
		}

		return count;
	}

	/**
	 * 设置应用程序集合
	 */
	public void setAPPItems(List<AppItem> items) {
		appItems = items;

		// Old pages are dropped even when the new list is null or empty.
		removeAllViews();
		
		if (appItems != null && appItems.size() > 0) {
			int size = appItems.size();			

			int pageCount = pageCount(size);

			if (screenScroller != null) {
				screenScroller.setScreenCount(pageCount);
				// Returns to the first page and tells the listener the page count through
				// onScroll.
				screenScroller.setCurrentScreen(0);
				if (screenChangeListener != null) {
					screenChangeListener.onFling(0, 0);
					screenChangeListener.onScroll(0, pageCount);
				}
			}

			int start = 0;
			int end = 0;

			for (int i = 0; i < pageCount; i++) {
				GridView page = new GridView(getContext());

				end = 16 * (i + 1);

				// For example, page 1 of 20 items covers indices 16 to 20.
				end = Math.min(end, size);

				start = i * 16;

				// subList views the original list, so the grids toggle the same AppItem objects
				// that the selection methods read.
				List<AppItem> subitems = appItems.subList(start, end);
				page.setAdapter(new FolderGridAdapter(getContext(), subitems, i));
				
				page.setNumColumns(4);
				page.setHorizontalSpacing(0);
				page.setVerticalSpacing(0);
				page.requestLayout();
				page.setSelector(android.R.color.transparent);
				
				page.setOnItemClickListener(this);
				addView(page);
			}

		}
	}

	
	public List getSelectedAppItems(){
		
		List<AppItem> list = new ArrayList<AppItem>();
		
		if(appItems != null && appItems.size()>0){
			for (AppItem item : appItems) {
				// hidden is the selection flag that mode 1 toggles.
				if(item.hidden){
					list.add(item);
				}
			}
		}
		
		return list;
	}
	
	public int getSelectedAppItemsCount(){
		
		int count = 0;
		
		if(appItems != null && appItems.size()>0){		
			for (AppItem item : appItems) {
				if(item.hidden){
					count++;
				}
			}		
			// Shortcuts are added only when the app list is non-empty.
			count = count + selectShortcutCount;
		}
		
		return count;
	}
	
	/**
	 * 设置点击模式
	 * @param mode 0为app列表显示模式，1为app列表选择模式
	 */
	public void setClickMode(int mode,AppItemClickListener listener){
		this.mode=mode;
		itemClickListener=listener;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if(parent instanceof GridView){
			AppItem item = (AppItem) parent.getItemAtPosition(position);
		    
			if(mode==0&&itemClickListener!=null){
				itemClickListener.onAppItemClick(view,item);
			}else if(mode==1){
				// Deselecting is always allowed; selecting is allowed only below the cap. For
				// example, with a cap of 24, 20 apps plus 4 shortcuts refuse a new selection and
				// show the toast.
				if(item.hidden||(!item.hidden&&getSelectedAppItemsCount()<maxCount)){
					item.hidden = !item.hidden;
					
					updateSelection(item);
					
					Adapter adapter = parent.getAdapter();
					// Tells the grid to redraw so the item shows its new state.
					if(adapter instanceof BaseAdapter){
						((BaseAdapter)adapter).notifyDataSetChanged();		
					}
					
				}else{
					Toast.makeText(getContext(), getResources().getString(R.string.add_app_tip1)+" "+maxCount+" "+getResources().getString(R.string.add_app_tip2), Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}	

	private void updateSelection(AppItem item){

		if(item != null){
			if(addItems == null){
				addItems = new ArrayList();
			}
			
			if(delItems == null){
				delItems = new ArrayList();
			}
			
			// Tracks the net change. Selecting an item that was deselected earlier removes it from
			// the delete list instead, so toggling an item twice leaves it in neither list.
			if(item.hidden){
				if(delItems.contains(item)){
					delItems.remove(item);
				} else {
					addItems.add(item);
				}
			}else{
				if(addItems.contains(item)){
					addItems.remove(item);
				} else {
					delItems.add(item);
				}
			}
			
		}
	}
	
	
	public List getAdd() {
		return addItems;
	}
	
	public List getDel() {
		return delItems;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean isIntercept = true;

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Once a scroll has started, move events skip this block and stay intercepted.
		if (action != MotionEvent.ACTION_MOVE || scrollState == 0) {
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// If the scroller is still moving at touch down, the gesture is intercepted at
				// once and goes to the scroller instead of a grid.
				scrollState = screenScroller.isStopped() ? 0 : 1;
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) (x - downX);
				int moveY = (int) (y - downY);
				// A drag whose horizontal distance is larger and exceeds the slop starts a scroll.
				// For example, dx 30 and dy 10 with a slop of 16 qualify.
				if (Math.abs(moveX) > Math.abs(moveY))
					if (Math.abs(moveX) > ScreenUtils.touchSlop) {
						scrollState = 1;
						// The scroller is fed this move as a down, so its drag begins at the
						// current point.
						screenScroller.onTouchEvent(event, MotionEvent.ACTION_DOWN);
					}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollState = 0;
				break;
			default:
				break;
			}
			if (scrollState != 0) {
				isIntercept = true;
			} else {
				isIntercept = false;
			}
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (screenScroller != null) {
			// Always consumes the event, so the rest of the gesture keeps coming here.
			screenScroller.onTouchEvent(event, event.getAction());
		}
		return true;
	}

	@Override
	public ScreenScroller getScreenScroller() {
		return screenScroller;
	}

	@Override
	public void setScreenScroller(ScreenScroller scrollEngine) {
		// Null is ignored, and the current scroller is kept.
		if (scrollEngine != null) {
			screenScroller = scrollEngine;
		}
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
	public void onScrollChanged(int velocityX, int velocityY) {

	}

	@Override
	public void onScreenChanged(int newScreenIndex, int oldScreenIndex) {
		if (screenChangeListener != null) {
			// The listener receives the old index first, then the new one that it shows.
			screenChangeListener.onFling(oldScreenIndex, newScreenIndex);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (screenScroller != null) {
			// Keeps the scroller's page size in step with the view's size.
			screenScroller.setScreenSize(w, h);
		}
	}

	@Override
	public void computeScroll() {
		if (screenScroller != null) {
			// Advances the scroller's animation on each frame.
			screenScroller.computeOffset();
		}
	}

	@Override
	public void onScrollFinish(int screen) {

	}
	
	public void release(){
		screenChangeListener = null;
		screenScroller = null;
		
		if(appItems != null){
			appItems.clear();
			appItems = null;
		}
		
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			View v = getChildAt(i);
			if(v instanceof GridView){
				GridView gridView = (GridView)v;
				// Every child GridView holds the FolderGridAdapter that setAPPItems installed.
				FolderGridAdapter adapter = (FolderGridAdapter)gridView.getAdapter();
				adapter.release();
			}
		}
		removeAllViews();
	}
	
	
	public void setSelectShortcutCount(int selectShortcutCount){
		// These shortcuts count toward both the selected count and the cap.
		this.selectShortcutCount=selectShortcutCount;
	}
	
	public void setMaxCount(int max){
		this.maxCount=max;
	}
}
