/*
 * Shows a paged grid of quick switches so one can be assigned to the slot index passed in
 * th_switch_view_index. A loader thread reads the stored switch ids, builds SwitchState entries
 * for every id in SwitchManager.itemOrder not already stored, and posts them with what 1 to the
 * handler, which fills the grid on the UI thread. Tapping a switch sets its key to the slot index,
 * sends it to SuspendedService and closes; cancel and back send null instead. The finish button is
 * hidden, so only a tap, cancel or back leaves the screen.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.switcher.SwitchManager;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchTable;
import com.sytadex.go.touchhelperex.touchPoint.data.SwitchDataHandler;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.touchhelperex.themescan.indicator.Indicator;
import com.sytadex.utils.components.screen.OnScrollListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ChooseSwitchActivity extends Activity implements View.OnClickListener,OnScrollListener {
	/** 应用列表及按钮 */
	private SwitchSelectableGridView gridView;
	private Button cancelButton, finishButton;
	/** 进度框 */
	private ProgressBar progressBar;
	private TextView titleView;
	
	private Indicator indicator;
	
	/** 数据库中的快捷开关 */
	private ArrayList switchList;
	/** 数据库管理对象 */
	private SwitchDataHandler switchDataManager;
	
	private SwitchTable resourceHelper;
	
	/**
	 * With -1 the tap listener does nothing, so the screen can only be left with cancel or back.
	 */
	private int switchViewIndex = -1;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_switch_layout);
		
		switchViewIndex = getIntent().getIntExtra("th_switch_view_index", -1);
		
		// setFinishOnTouchOutside exists only from API 11; it keeps the screen open on outside
		// taps.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		
		initViews();
	}
	
	private void initViews() {
		switchDataManager = new SwitchDataHandler(getApplicationContext());
		
		gridView = (SwitchSelectableGridView) findViewById(R.id.multi_check_viewgroup);
		
		titleView = (TextView) findViewById(R.id.name);
		titleView.setText(R.string.choice_switch_title);
		indicator = (Indicator) findViewById(R.id.indicator);
		
		cancelButton = (Button) findViewById(R.id.cancle_btn);
		finishButton = (Button) findViewById(R.id.finish_btn);
		
		finishButton.setEnabled(false);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.INVISIBLE);
		finishButton.setVisibility(View.GONE);
		
		// Mode 0 with a listener: a single tap picks the switch directly.
		gridView.setClickAction(0, new SwitchItemClickListener() {
			
			@Override
			public void onSwitchItemClick(View view, SwitchState item) {
				if (switchViewIndex != -1) {
					item.key = switchViewIndex;
					SuspendedService.sendSwitcherMessage(item);
					finish();
				}
				
			}
		});
		SwitchDataThread thread = new SwitchDataThread(handler, switchDataManager);
		thread.start();
	}
	
	/**
	 * Bound to the constructing thread's looper; it receives the built list from SwitchDataThread
	 * and shows the grid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (finishButton != null) {
						finishButton.setEnabled(true);
					}
					if (gridView != null) {
						gridView.setScreenChangeListener(ChooseSwitchActivity.this);
						gridView.setSwitchInfos((List) msg.obj);
						// Clears the message's reference to the list once the grid holds it.
						msg.obj = null;
						gridView.setVisibility(View.VISIBLE);
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					break;
			}
		}
	};
	
	@Override
	public void onScroll(int fromIndex, int count2Screen) {
		if (indicator != null) {
			indicator.setTotal(count2Screen);
		}
	}
	
	@Override
	public void onFling(int fromIndex, int toIndex) {
		if (indicator != null) {
			indicator.setCurrent(toIndex);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish_btn:
				if (gridView != null) {
				}
				break;
			case R.id.cancle_btn:
				SuspendedService.sendSwitcherMessage((SwitchState) null);
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The release call is wrapped in try so an exception there still lets the data manager be
		// released.
		try {
			if (gridView != null) {
				gridView.release();
			}
		} catch (Exception e) {
			LogUtil.logException("ChooseSwitchActivity", e);
		} 
		switchDataManager = null;
	}
	
	/**
	 * Runs on the loader thread. It walks itemOrder and skips -1 slots and ids already in switchs.
	 * The icon is icons[type] when type is inside the array, otherwise icons[0]; for example, type
	 * 2 with two icons gives icons[0]. Each entry is disabled and labelled from titleRes. The
	 * SwitchTable is created on the first call.
	 */
	private ArrayList buildSwitchChoices(ArrayList switchs) {
		ArrayList results = new ArrayList();
		SwitchState info = null;
		if (resourceHelper == null) {
			resourceHelper = new SwitchTable(getApplicationContext(), false);
		}
		int[] itemOrder = SwitchManager.itemOrder;
		for (int i = 0; i < itemOrder.length; i++) {
			if (itemOrder[i] != -1) {
				// The int id is boxed to Integer for contains, so it matches only entries equal to
				// that Integer.
				if (!switchs.contains(itemOrder[i])) {
					info = new SwitchState(-1, itemOrder[i]);
					Drawable drawable[] = resourceHelper.getItem(itemOrder[i]).icons;
					if (drawable != null) {
						int j = resourceHelper.getItem(itemOrder[i]).type;
						if (j < drawable.length) {
							info.setIcon(drawable[j]);
						} else {
							info.setIcon(drawable[0]);
						}
					}
					info.enabled = false;
					info.label = getString(resourceHelper.getItem(itemOrder[i]).titleRes);
					results.add(info);
				}
			}
		}
		return results;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SuspendedService.sendSwitcherMessage((SwitchState) null);
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 后台加载开关列表
	class SwitchDataThread extends Thread {
		private SoftReference handlerRef;
		private SoftReference dataManagerRef;
		
		public SwitchDataThread(Handler h, SwitchDataHandler switchData) {
			this.setName("get_data_thread");
			handlerRef = new SoftReference(h);
			dataManagerRef = new SoftReference(switchData);
		}
		
		@Override
		public void run() {
			// If the handler reference has been cleared, nothing is loaded or posted.
			Handler handler = ((Handler)handlerRef.get());
			if (handler != null) {
				SwitchDataHandler switchData = (SwitchDataHandler) dataManagerRef.get();
				if (switchData != null) {
					
					/** 从数据库中取得开关 */
					switchList = switchData.getSwitchIds(1);
					
					ArrayList results = buildSwitchChoices(switchList);
					
					/** 发送信息给主线程 */
					Message message = handler.obtainMessage();
					message.obj = results;
					message.what = 1;
					handler.sendMessage(message);
				}
			}
			super.run();
		}
	}
}
