/*
 * Builds a floating menu panel of nine item views and turns taps on them into handler messages, a
 * recent-apps display or a background memory clean. Each item is stored twice: as a child view,
 * and in a SparseArray keyed by its id. onClick first passes two click throttles and then switches
 * on the view id. Most menu actions send message 113 at once and a follow-up message 550 ms later.
 * The handler is supplied through setHandler. release drops the handler, the item map and all
 * child views.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.core.TaskManager;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.RecentAppsHandler;

/**
 * 菜单容器类，包含多个菜单项
 */
public class THSettingContainer extends BaseContainer implements View.OnClickListener {
	/**菜单列表*/
	private SparseArray items;
	/**
	 * One third of the panel width; for example, a panel width of 300 gives 100.
	 */
	private int itemSize;
	private ImageView iconView;
	private Handler handler;
	public boolean dirty = false;
	/**
	 * onClick only reads these two fields: when throttleClicks is true, a click within 1000 ms of
	 * lastClickTime is ignored.
	 */
	public boolean throttleClicks = false;
	public long lastClickTime = 0;
	public boolean cleaning = false;
	/**
	 * Written on CleanThread and read later by the runnable that showCleanResult posts to the UI
	 * thread.
	 */
	public float memoryBeforeClean;
	/**
	 * Starts at 0, so the first clean request always passes the 5000 ms check.
	 */
	private long lastCleanTime;
	private String cleanPerfectTip;
	/**
	 * Created lazily and reused, so each new message replaces the text of the same toast.
	 */
	private Toast toast;

	public THSettingContainer(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * 初始化
	 */
	private void initialize() {
		// Must exist before addItems runs, because addItem records an item in the map only when
		// items is non-null.
		items = new SparseArray();
		addItems();
		cleanPerfectTip = getResources().getString(R.string.clean_perfect_tip);
		itemSize = SuspendedContainer.getPannelWidth()/3;
	}

	/**
	 * 添加菜单项
	 */
	private void addItems() {
		// Children are added in this order, so the index passed to drawItem follows this order,
		// not the id; for example, index 0 is Root (id 1) and index 4 is Back (id 0).
		addItem(1, -1, -1, true, false);                                                          //Root
		addItem(8, R.drawable.th_theme_selector, R.string.theme, false, false);                   //主题
		addItem(7, R.drawable.th_custompanel_selector, R.string.custom_panel_title, false, false); //自定义面板
		addItem(2, R.drawable.th_preference_selector, R.string.preference, false, false);         //设置
		addItem(0, R.drawable.th_back_selector, -1, false, false);                                //返回
		addItem(6, R.drawable.th_clean_selector, R.string.clean, false, false);                   //清理
		addItem(3, -1, -1, true, false);                                                          //空功能
		addItem(4, R.drawable.th_recent_selector, R.string.recent_app_title, false, false);       //最近应用
		addItem(5, -1, -1, true, false);                                                          //锁
	}
	
	/**
	 * Items with none set get neither icon nor name, but they still get the click listener; a
	 * nameRes of -1 fails the check below, so Back shows an icon only.
	 */
	private void addItem(int id, int iconRes, int nameRes, boolean none, boolean eventFloating) {
		int width = SuspendedContainer.defaultSize;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		ItemView item = new ItemView(getContext(), false);
		item.setId(id);
		item.setOnClickListener(this);
		if(!none) { //如果是普通的选项
			item.setIcon(iconRes);
			if(nameRes > 0) {
				item.setNameText(nameRes);
			}
		}
		if(eventFloating) {
			item.setIsNew(true);
		}
		item.setIsNone(none);
		addView(item, params);
		if(items != null) {
			items.put(id, item);
		}
	}
	
	/**
	 * 清除所有的动画
	 */
	protected void clearAnimations() {
		if(items != null) {
			ItemView item;
			int count = items.size();
			for(int i = 0; i < count; i++) {
				item = (ItemView)items.valueAt(i);
				item.clearAnimation();
			}
		}
		if(iconView != null) {
			iconView.clearAnimation();
		}
	}
	
	/**
	 * 设置handler
	 * 
	 * @param h 接收菜单消息的handler
	 */
	protected void setHandler(Handler h) {
		handler = h;
	}
	
	/**
	 * 点击回调
	 */
	@Override
	public void onClick(View v) {
		// 开启点击限制时，距上次点击不足1秒的点击被忽略
		if (throttleClicks && System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		// A shared throttle must also allow the click; when it refuses, the clicked view is only
		// redrawn.
		if (!ThrottleGate.getInstance().checkThrottle()) {
            v.invalidate();
            return;
        }
		switch(v.getId()) {
			case 8:        //主题
				if(handler != null) {
					// Usage is counted only when a handler is present.
					handler.sendEmptyMessage(113);
					handler.sendEmptyMessageDelayed(501, 550);
					StatisticsUtils.incrementCount(getContext(), "theme", 0);
				}
				break;
			case 7:  //自定义面板
				if(handler != null) {
					handler.sendEmptyMessage(113);
					handler.sendEmptyMessageDelayed(119, 550);
					StatisticsUtils.incrementCount(getContext(), "custom", 0);
				}
				break;
			case 2:      //设置
				if(handler != null) {
					handler.sendEmptyMessage(113);
					handler.sendEmptyMessageDelayed(502, 550);
					StatisticsUtils.incrementCount(getContext(), "set", 0);
				}
				break;
			case 0:         //返回
				if(handler != null){
					// Back sends a single message 110 with arg1 set to 3 and no delayed follow-up.
					Message msg = new Message();
	            	msg.what = 110;
	            	msg.arg1 = 3;
					handler.sendMessage(msg);
				}
				break;
			case 6: {//清理
				// Example: a clean at 10000 ms and a click at 13000 ms only shows the tip;
				// lastCleanTime stays at 10000, so a click at 15000 ms cleans again. Usage is
				// counted in both cases.
				long now = System.currentTimeMillis();
				// 5秒内重复清理只提示，不再清理
				if (now - lastCleanTime < 5000) {
					showToast(cleanPerfectTip);
				} else {
					lastCleanTime = now;
					new CleanThread().start();
				}
				StatisticsUtils.incrementCount(getContext(), "clean", 0);
				break;
			}
			case 3:            //空功能
				break;
			case 5:
				break;
			case 4:   	//最近应用
				if(handler != null){
					Message msg = new Message();
	            	msg.what = 113;
					handler.sendMessage(msg);
				}
				// Unlike the other actions, the recent-apps display is posted on this view even
				// when handler is null.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						RecentAppsHandler.showRecentApps(getContext());
					}
				}, 550);
				StatisticsUtils.incrementCount(getContext(), "late", 0);
				break;
			case 1:             //Root
				break;
		}
		
	}
	 
	public void setRootFunctionAvailable(boolean available) {
		if(items != null) {
			// Relies on item 1 (Root) having been added in addItems.
			ItemView item = (ItemView)items.get(1);
			item.setIsNone(!available);
		}
	}
	
	class CleanThread extends Thread {
		public CleanThread() {
			setName("clean_thread");
		}
		
		/**
		 * Runs off the UI thread: it records available memory, kills the background apps in the
		 * running-package list, then schedules the result toast.
		 */
		public void run() {
			super.run();
			TaskManager taskManager = new TaskManager(getContext());
			memoryBeforeClean = taskManager.getAvailableMemory();
			taskManager.killBackgroundApps(taskManager.getRunningAppPackages());
			showCleanResult();
		}
	}

	private void showToast(final String msg) {
		if (toast == null) {
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}
		// The text is set before the cancel, and the show is posted 100 ms later.
		toast.setText(msg);
		toast.cancel();
		postDelayed(new Runnable() {
			public void run() {
				toast.show();
			}
		}, 100);
	}

	private void showCleanResult() {
		postDelayed(new Runnable() {
			public void run() {
				float memoryAfterClean = new TaskManager(getContext()).getAvailableMemory();
				float delta = memoryAfterClean - memoryBeforeClean;
				// A gain below 0.01 is shown as 0.01; for example, 812.5 before and 812.3 after
				// gives -0.2, which is displayed as 0.01.
				if (delta < 0.01F) delta = 0.01F;
				String text = String.format(getResources().getString(R.string.clean_toast), delta);
				showToast(text);
			}
		}, 500);
	}
	
	public void release() {
		// After this, setRootFunctionAvailable and clearAnimations skip the item map because items
		// is null.
		handler = null;
		if(iconView != null) {
			iconView.setImageDrawable(null);
			iconView = null;
		}
		if(items != null) {
			int count = items.size();
			ItemView item;
			for(int i = 0; i < count; i++) {
				item = (ItemView)items.valueAt(i);
				item.release();
			}
			items.clear();
			items = null;
		}
		removeAllViews();
	}

	@Override
	public void drawItem(Canvas canvas, int index, int alpha) {
		// An index outside the children gives null, so nothing is drawn; a child that is not
		// visible is invalidated but not drawn.
		ItemView mItemView = (ItemView) getChildAt(index);
		if(mItemView != null) {
			mItemView.invalidate();
		}
		if(mItemView != null && mItemView.getVisibility() == View.VISIBLE) {
			mItemView.setAlphaValue(alpha);
			mItemView.draw(canvas);
		}
	}
}
