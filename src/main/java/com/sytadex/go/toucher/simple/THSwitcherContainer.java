/*
 * Builds a floating panel of nine switch slots and keeps each slot's icon and state in step with
 * switch-change broadcasts. The constructor registers the broadcast receiver, creates the slot
 * views, and then applies the saved slot assignments through setSwitchIDs. switchStates maps each
 * slot key to the switch id it holds, with -1 for an empty slot and 16 for the battery view.
 * Incoming broadcasts are matched against that map to find the slot to update. Edits made through
 * updateSwitch, clearSwitch or a battery long click are written back through switchDataStore.
 * release() must be called to unregister the receiver and drop the views.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.switcher.BatteryView;
import com.sytadex.go.touchhelperex.switcher.SwitchActionNames;
import com.sytadex.go.touchhelperex.switcher.SwitchBroacastReceiver;
import com.sytadex.go.touchhelperex.switcher.SwitchManager;
import com.sytadex.go.touchhelperex.switcher.SwitchReceiverCallback;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandlerFactory;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchTable;
import com.sytadex.go.touchhelperex.touchPoint.ChooseSwitchActivity;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.ScreenChangeListener;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.data.SwitchDataHandler;
import com.sytadex.go.utils.DeviceUtils;

import java.util.ArrayList;

public class THSwitcherContainer extends BaseContainer implements OnClickListener, SwitchReceiverCallback, ScreenChangeListener{
	//提供开关信息的接口
	private SwitchTable switchInfoProvider;
	//发送消息管理器
	private SwitchHandlerFactory switchManager;
	//广播接受者
	private SwitchBroacastReceiver switchReceiver;
	/**
	 * Built in init from every action in SwitchActionNames.SWITCH_CHANGE_ACTIONS; it decides which
	 * broadcasts reach onSwitchReceived.
	 */
	private IntentFilter switchFilter;
	//保存开关中所有图标的id
	private int [] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	//保存开关item视图的容器
	private SparseArray itemViews;
	//保存开关状态的数组
	private SparseIntArray switchStates;
	//item的宽度
	private int itemWidth;
	
	/**
	 * Set by onScreenChangeStart, cleared by onScreenChangeEnd and returned by getTapedView.
	 */
	private View tapedView;
	
	/**
	 * SwitchState entries from the last non-empty setSwitchIDs call. Clearing a slot edits the
	 * matching entry in place so this list mirrors what was persisted.
	 */
	private ArrayList switchList;
	private SwitchDataHandler switchDataStore; 
	private Handler eventHandler;
	
	public boolean clickEnabled = false; // 重复点击优化专用变量 
	public boolean clickLimited = false;
	public long lastClickTime = 0; 
	
	public boolean switchDisabled = false;
	
	
	private ImageView backgroundImage;
	private BatteryView batteryView;
	private SwitchItemActions itemActions;
	/**
	 * Holds this container so anonymous listeners, where "this" means the listener, can still
	 * register the container as a tap listener.
	 */
	private THSwitcherContainer tapListener;
	public THSwitcherContainer(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		tapListener = this;
		switchFilter = new IntentFilter();
		for(int i=0, len = SwitchActionNames.SWITCH_CHANGE_ACTIONS.length; i<len; i++){
		    String str = SwitchActionNames.SWITCH_CHANGE_ACTIONS[i];
			switchFilter.addAction(str);
		}
		switchReceiver = new SwitchBroacastReceiver(this);
		// The receiver is registered here on construction; release() detaches its callback,
		// unregisters it and drops the reference.
		this.getContext().registerReceiver(switchReceiver, switchFilter);
		switchManager = SwitchHandlerFactory.getInstance();
		itemViews = new SparseArray();
		switchStates = new SparseIntArray();
		switchList = new ArrayList();
		
		
		switchInfoProvider = new SwitchTable(getContext(), DeviceUtils.isHighDensity(getContext()));
		itemWidth = SuspendedContainer.getPannelWidth()/3;
		itemActions = new SwitchItemActions();
		// Must run before setSwitchIDs, which looks up the slot views in itemViews and would find
		// nothing otherwise.
		initItemViews();
		
		
	    //读取数据库
		switchDataStore = new SwitchDataHandler(getContext());
		setSwitchIDs(switchDataStore.loadSwitches(1));
	}
	
	private void initItemViews(){
		// Removing children and clearing itemViews first means a repeated call rebuilds all nine
		// slots rather than appending more.
		this.removeAllViews();
		if (itemViews != null) {
			itemViews.clear();
		}
		//create item
		for (int i=0, len = itemIds.length; i<len; i++) {
			RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(SuspendedContainer.defaultSize, SuspendedContainer.defaultSize);
			NewSwitchDetailItem item = new NewSwitchDetailItem(getContext());
			// the middle slot is the back button
			if (itemIds[i] == 4) {
				item.setIcon(R.drawable.th_back_selector);
				item.setOnClickListener(this);
				item.setIsNone(false);
			}else{
				// Every slot other than the back button starts empty and reports taps to this
				// container; setSwitchIDs fills it later.
				item.setTapListener(this);
				item.setIsNone(true);
			}
			item.setId(itemIds[i]);
			// Adding in key order keeps child index equal to slot key, which removeViewAt(key) and
			// addView(view, key) elsewhere rely on.
			this.addView(item, prams);
			if (itemViews != null ) {
				itemViews.put(itemIds[i], item);
			}
		}
	}
	
	public void setSwitchIDs(ArrayList switches){
		// A null or empty list leaves the current slots and switchList untouched.
		if (switches == null || switches.size() <= 0) {
			return;
		}
		//应该放到一个集合里，用于保存选择项的id值，就绪之后才可以选择
		switchList = switches;
		final int itemCount = switchList.size();
		
		if (itemViews != null ) {
			for (int i=0; i<itemCount; i++) {
				final SwitchState switchState = (SwitchState)switchList.get(i);
				// Entries outside 0..8 or aimed at the back-button slot are skipped, so a bad
				// record cannot replace the back button.
				if (switchState == null || switchState.key < 0 || switchState.key > 8  || switchState.key == 4)
				{
					continue;
				}
				// Fetched before the battery branch below removes this key from itemViews.
				final NewSwitchDetailItem detailItem = (NewSwitchDetailItem)itemViews.get(switchState.key); 
				
				if(switchState.value == 16){
					
					// Only one battery view exists. If it is already present, it is moved to this
					// slot instead of rebuilt, and its listeners are set once.
					if( batteryView ==null){
						batteryView = new BatteryView(getContext());
						batteryView.setBatteryText(getContext().getString(R.string.battery));
						batteryView.setIndex(switchState.key);
						batteryView.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								
								// Sends message 113 to the handler at once. Then, 550 ms later,
								// counts a "battery" statistic and toggles the handler for switch
								// 16.
								if (eventHandler != null) {
									Message msg = new Message();
									msg.what = 113;
									eventHandler.sendMessage(msg);

								}
								THSwitcherContainer.this.postDelayed(new Runnable() {
									public void run() {
										if (switchManager != null){
											StatisticsUtils.incrementCount(getContext(), "battery", 0);
											switchManager.getHandler(getContext(), 16).toggle();
											}
									}
								}, 550);				
							}
						});
					batteryView.setOnLongClickListener(new OnLongClickListener() {	
						@Override
						public boolean onLongClick(View v) {
							
							// Turns the battery slot back into an empty item at the same child
							// position, then marks the slot -1 both in switchStates and in the
							// persisted entry.
							int position = batteryView.getIndex();
							batteryView.setIndex(-1);
							THSwitcherContainer.this.removeView(batteryView);
							batteryView = null;								
							NewSwitchDetailItem view = new NewSwitchDetailItem(getContext());
							view.setTapListener(tapListener);
							view.setIsNone(true);
							view.setOnQuitListener(itemActions);
							THSwitcherContainer.this.addView(view, position);
							itemViews.put(position, view);
							switchStates.put(position, -1);
							
							if (switchList == null || switchList.size() == 0) {
								return true;
							}
							final int itemCount = switchList.size();
							// Only the first entry whose key matches the battery's position is
							// reset and stored. If none matches, nothing is persisted.
							for (int i=0; i<itemCount; i++) {
								SwitchState state = (SwitchState)switchList.get(i);
								if (state == null || state.key != position) {
									continue;
								}
								state.value = -1;
								if (switchDataStore != null) {
									switchDataStore.updateSwitch(state); 
								}
								break;
							}								
							return true;
						}
					});				
					}
					// Swaps the child at this position for the battery view. Removing the key from
					// itemViews keeps broadcasts and clearSwitch from reaching the replaced item.
					removeViewAt(switchState.key);
					addView(batteryView, switchState.key);
					itemViews.remove(switchState.key);
					switchStates.put(switchState.key, switchState.value);
				}

				if (detailItem != null) {
					//可以删除某个item，设置监听器
					detailItem.setOnQuitListener(itemActions);	
					// -1 marks a slot as empty; any other value loads that switch's handler, icons
					// and title.
					if (switchState.value == -1) {
						detailItem.setIsNone(true);
					}else {
						detailItem.setIsNone(false);
						detailItem.setSwitcherable(switchManager.getHandler(getContext(), switchState.value, true));
						SwitchManager.SwitchItem item = switchInfoProvider.getItem(switchState.value);					
						if (item != null) {
							detailItem.setStateDrawables(item.icons);
							detailItem.setSwitchName(this.getResources().getString(item.titleRes));
						}
						// State 0 is shown first; later change broadcasts overwrite it through
						// onSwitchReceived using the STATUS extra.
						detailItem.setState(0);
						switchManager.getHandler(getContext(), switchState.value, true).broadcastStatus();
					}
				}
				if (switchStates != null) {						
					switchStates.put(switchState.key, switchState.value);
				}
			}
		}
	}
	
	
	@Override
	public void onSwitchReceived(Context context, Intent intent) {
		// Battery broadcasts are consumed here and never reach the id lookup below.
		if(updateBatteryView(intent)){
			return;
		}
        
		final String action = intent.getAction();
		int state = actionToSwitchId(action);
		int index;
		
		NewSwitchDetailItem view = null;
		if (state == -1) { return; }
		
		if (itemViews != null && switchStates != null) {
			// Reverse lookup. For example, a wifi action gives id 21; if switchStates holds
			// {2:21}, indexOfValue returns that entry's position and keyAt gives slot 2, whose
			// view gets the STATUS extra. Only the first slot holding the id is updated.
			index = switchStates.indexOfValue(state);
			if ( index != -1 && index < switchStates.size()) {
				view = (NewSwitchDetailItem)itemViews.get(switchStates.keyAt(index));
			}		
		}

		if (view != null) {
			view.setState(intent.getIntExtra("STATUS", 0));
		}
	}
	
	private boolean updateBatteryView(Intent intent) {
		String action = intent.getAction();
		// Returns false when no battery view is shown. The battery action then maps to -1 in
		// actionToSwitchId and is ignored.
		if (action.equals("touch_helper_switch_battery_change") && batteryView!=null ) {
			final int level  = intent.getIntExtra("battery_Level", 0);
			final int battaryStatus = intent.getIntExtra("status", -1);
			batteryView.setBatteryStatus(battaryStatus);
			batteryView.setBatteryLevel(level);
			if (DeviceUtils.isHighDensity(getContext())) {
				batteryView.setBackgroundResource(R.drawable.empty_hd);
			} else {
				batteryView.setBackgroundResource(R.drawable.empty);
			}
			batteryView.invalidate();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps a change action to the switch id stored as a slot value, returning -1 for any action
	 * not listed.
	 */
	private int actionToSwitchId(String action) {
		if (action.equals("touch_helper_switch_airplane_change")) {
			return 19;
		} else if (action.equals("touch_helper_switch_auto_rotate_change")) {
			return 18;
		} else if (action.equals("touch_helper_switch_wifi_change")) {
			return 21;
		} else if (action.equals("touch_helper_switch_auto_sync_change")) {
			return 17;
		} else if (action.equals("touch_helper_switch_brightness_change")) {
			return 14;
		} else if (action.equals("touch_helper_switch_blue_tooth_change")) {
			return 15;
		} else if (action.equals("touch_helper_switch_gprs_change")) {
			return 20;
		} else if (action.equals("touch_helper_switch_gps_change")) {
			return 11;
		} else if (action.equals("touch_helper_switch_ringer_change")) {
			return 5;
		} else if (action.equals("touch_helper_switch_vibrate_change")) {
			return 6;
		}else if (action.equals("touch_helper_switch_lock_screen_change")) {
			return 9;
		}else if (action.equals("touch_helper_switch_timeout_change")) {
			return 2;
		} else if (action.equals("touch_helper_switch_sd_mount_change")) {
			return 4;
		} else if (action.equals("touch_helper_switch_sd_volume_mount_change")) {
			return 3;
		} else if (action.equals("touch_helper_switch_wifi_ap_change")) {
			return 1;
		} else if (action.equals("touch_helper_haptic_feedback_change")) {
			return 10;
		} else if (action.equals("touch_helper_flash_light_change")) {
			return 13;
		}

		return -1;
	}
	
	/**
	 * Covers only views still registered in itemViews, plus the background and battery views.
	 */
	protected void clearAnimations() {
		if (itemViews != null) {
			final int size = itemViews.size();
			for (int i=0; i<size; i++) {
				((NewSwitchDetailItem)itemViews.valueAt(i)).clearAnimation();
			}
		}
		if (backgroundImage != null) {
			backgroundImage.clearAnimation();
		}
		if (batteryView != null) {
			batteryView.clearAnimation();
		}
	}
	
	

	/**
	 * Messages 110 and 113 go to this handler. While it is null, clicks still run their delayed
	 * work but send nothing.
	 */
	protected void setHandler(Handler eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	/**
	 * Nulls itemViews and switchStates, so updateSwitch and clearSwitch must not be called
	 * afterwards.
	 */
	public void release() {
		switchStates = null;
		if (switchList != null) {
			switchList.clear();
			switchList = null;
		}
		if (switchDataStore != null) {
			switchDataStore.release();
			switchDataStore = null;
		}
		eventHandler = null;
		switchFilter = null;
		switchInfoProvider = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
		}
		if (itemViews != null) {
			final int size = itemViews.size();
			for (int i=0; i<size; i++) {
				((NewSwitchDetailItem)itemViews.valueAt(i)).release();
			}
			itemViews.clear();
			itemViews = null;
		}
		
		if (switchReceiver != null) {
			switchReceiver.setCallback(null);
			this.getContext().unregisterReceiver(switchReceiver);
			switchReceiver = null;
		}
		this.removeAllViews();
	}
	
	// Applies one switch's state to its slot and stores it.
	public void updateSwitch(SwitchState state) {
		if (state == null) {
			return;
		}
		NewSwitchDetailItem view = (NewSwitchDetailItem)itemViews.get(state.key);
		NewSwitchDetailItem nsview = (NewSwitchDetailItem)itemViews.get(state.key);
		// Same battery swap as in setSwitchIDs. Here the view is also forced visible.
		if(state.value == 16){
			if( batteryView ==null){
				batteryView = new BatteryView(getContext());
				batteryView.setBatteryText(getContext().getString(R.string.battery));
				batteryView.setIndex(state.key);
				batteryView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (eventHandler != null) {
							Message msg = new Message();
							msg.what = 113;
							eventHandler.sendMessage(msg);

						}
						THSwitcherContainer.this.postDelayed(new Runnable() {

							public void run() {
								if (switchManager != null){
									StatisticsUtils.incrementCount(getContext(), "battery", 0);
									switchManager.getHandler(getContext(), 16).toggle();
									}
							}
						}, 550);
					}
				});
				
				
				batteryView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						int position = batteryView.getIndex();
						batteryView.setIndex(-1);
						THSwitcherContainer.this.removeView(batteryView);
						batteryView = null;
						
						NewSwitchDetailItem view = new NewSwitchDetailItem(getContext());
						view.setIsNone(true);
						view.setTapListener(tapListener);
						view.setOnQuitListener(itemActions);
						THSwitcherContainer.this.addView(view, position);
						itemViews.put(position, view);
						switchStates.put(position, -1);

						if (switchList == null || switchList.size() == 0) {
							return true;
						}
						final int itemCount = switchList.size();
						for (int i=0; i<itemCount; i++) {
							SwitchState state = (SwitchState)switchList.get(i);
							if (state == null || state.key != position) {
								continue;
							}
							state.value = -1;
							if (switchDataStore != null) {
								switchDataStore.updateSwitch(state); 
							}
							break;
						}
						return true;
					}
				});
			}
			
			removeViewAt(state.key);
			addView(batteryView, state.key);
			batteryView.setVisibility(View.VISIBLE);
			itemViews.remove(state.key);
			
			switchStates.put(state.key, state.value);
		}
		if (nsview != null) {
			//可以删除某个item，设置监听器
			nsview.setOnQuitListener(itemActions);	
			if (state.value == -1) {
				nsview.setIsNone(true);
			}else {
				nsview.setIsNone(false);
				nsview.setSwitcherable(switchManager.getHandler(getContext(), state.value, true));
				SwitchManager.SwitchItem item = switchInfoProvider.getItem(state.value);					
				if (item != null) {
					nsview.setStateDrawables(item.icons);
					nsview.setSwitchName(this.getResources().getString(item.titleRes));
				}
				nsview.setState(0);
				switchManager.getHandler(getContext(), state.value, true).broadcastStatus();
			}
		}
		// Updating switchStates here means later broadcasts for the new id find this slot.
		if (switchStates != null) {
			
			switchStates.put(state.key, state.value);
		}
		
		// Unlike setSwitchIDs, which only displays saved data, this writes the state back to the
		// store.
		if (switchDataStore != null) {
			switchDataStore.updateSwitch(state);
		}
	}
	
	/**
	 * Set as the quit listener on slot items so a slot can be emptied or reassigned from the item
	 * itself.
	 */
	public class SwitchItemActions {

		public void clearSwitch(View view) {
			// Finds the slot key by searching itemViews for this exact view, so the view must
			// still be registered there.
			int index = itemViews.keyAt(itemViews.indexOfValue((NewSwitchDetailItem)view));

			if (switchList != null && switchList.size() != 0) {
				final int itemCount = switchList.size();
				for (int i=0; i<itemCount; i++) {
					SwitchState state = (SwitchState)switchList.get(i);
					if (state == null || state.key != index) {
						continue;
					}
					state.value = -1;
					break;
				}
			}
			// A fresh SwitchState is stored, so the store records the slot as empty even if
			// switchList held no entry for it.
			SwitchState state = new SwitchState(index, -1);
			((NewSwitchDetailItem)view).setSwitcherable(null);
			((NewSwitchDetailItem)view).setStateDrawables(null);
			((NewSwitchDetailItem)view).setSwitchName(null);
			
			if (switchStates != null) {
				switchStates.put(index, -1);
			}
			
			if (switchDataStore != null) {
				switchDataStore.updateSwitch(state);
			}
		}

		public void openChooser(View view) {
			// Same identity lookup as clearSwitch; the key travels in the intent so the chooser
			// knows which slot to fill.
			final int index = itemViews.keyAt(itemViews.indexOfValue((NewSwitchDetailItem)view));
			
			if (eventHandler != null) {
				Message msg = new Message();
				msg.what = 113;
				eventHandler.sendMessage(msg);

			}
			// After a 550 ms delay, ChooseSwitchActivity is started with FLAG_ACTIVITY_NEW_TASK,
			// which startActivity needs when the context is not an Activity.
			THSwitcherContainer.this.postDelayed(new Runnable() {

				public void run() {
					Intent intent = new Intent(THSwitcherContainer.this.getContext(), ChooseSwitchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("th_switch_view_index", index);
					THSwitcherContainer.this.getContext().startActivity(intent);
			}
			}, 550);
		}
		
		/**
		 * 通知切换对话框 背景和图像消失
		 */
		public void notifyHandler(){
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(113);
			}
		}
		
	}



	/**
	 * While a screen change runs, only the tapped child stays clickable and long-clickable; all
	 * others are disabled until onScreenChangeEnd.
	 */
	@Override
	public void onScreenChangeStart(View view) {
		this.tapedView = view;
		int count = this.getChildCount();
		View child;
		for(int i=0; i<count; i++){
			child = this.getChildAt(i);
			if(child != view){
				child.setClickable(false);
				child.setLongClickable(false);
			}else{
				child.setClickable(true);
				child.setLongClickable(true);
			}
		}
	}

	@Override
	public void onScreenChangeEnd(View view) {
		// Re-enables every child, whatever was disabled at the start.
		tapedView = null;
		int count = this.getChildCount();
		View child;
		for(int i=0; i<count; i++){
			child = this.getChildAt(i);
			child.setClickable(true);
			child.setLongClickable(true);
		}
	}



	@Override
	public View getTapedView() {
		return this.tapedView;
	}

	@Override
	public void onClick(View v) {
		// A click rejected by the shared throttle gate only redraws the view.
		if (!ThrottleGate.getInstance().checkThrottle()) {
			v.invalidate();
			return;
		}
		
		// 重复点击优化
		if (clickLimited) {
			long currentTime = System.currentTimeMillis();
			// When clickLimited is set, clicks within 1000 ms of lastClickTime are dropped. For
			// example, lastClickTime 5000 and now 5800 gives 800 < 1000, so the click is ignored.
			if (currentTime - lastClickTime < 1000) {
				return;
			}
		}
				
		if (eventHandler != null) {
			int arg1;
			Message msg = new Message();
			// The back-button click is reported as message 110 with arg1 2.
			msg.what = 110;
			arg1 = 2;
			
			msg.arg1 = arg1;
			eventHandler.sendMessage(msg);
		}
	}

	
	
	@Override
	public void drawItem(Canvas c, int index, int alpha) {
		// Index is a child position, not a slot key; getChildAt returns null out of range.
		View item = this.getChildAt(index);
		// Missing or hidden children are skipped. The alpha is applied to item or battery views
		// before drawing onto the given canvas.
		if (item != null && item.getVisibility() == View.VISIBLE) {
			item.invalidate();
			if (item instanceof ItemView) {
				((ItemView)item).setAlphaValue(alpha);
			}else if(item instanceof BatteryView){
				((BatteryView)item).setAlphaValue(alpha);
			}
			
			item.draw(c);
		}
	}
	
	
}
