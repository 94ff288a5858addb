/*
 * Shows a paged grid of apps for the user to pick, either for one touch-point slot or for a
 * multi-select list that is saved to a folder or to container 2. A loader thread fills
 * selectedApps and allApps, builds and sorts the choice list, then posts it with what 1 to the
 * handler, which fills the grid on the UI thread. With choice_type 1 a tap saves that one app and
 * closes. With choice_type 2 the finish button merges the grid's additions and removals into
 * selectedApps, renumbers them, and persists them. The destroyed flag, set in onDestroy, is polled
 * by the loader between steps so late results are dropped.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.data.PointItemComparator;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.touchhelperex.themescan.indicator.Indicator;
import com.sytadex.utils.components.screen.OnScrollListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <br>功能简述:应用选择列表界面
 */
public class ChoiceAPPsActivity extends Activity implements View.OnClickListener,OnScrollListener {
	/** 选择列表及按钮 */
	private SelectableGridView gridView;
	private Button cancelButton, finishButton;
	private ImageView buttonLine;
	/** 进度框 */
	private ProgressBar progressBar;
	
	/** 选中的应用 */
	private List selectedApps;
	/** 应用列表 */
	private List allApps;
	
	private Indicator indicator;
	private boolean isFolder = false;
	private long folderId;
	private TouchPointDataHandler pointDataHandler;
	private FolderDataHandler folderDataHandler;
	
	/**
	 * Only set when choice_type is 1; while it stays -1, taps in single-pick mode are ignored.
	 */
	private int viewIndex = -1;
	private int choiceType;
	
	/**
	 * Written on the UI thread in onDestroy and read by the loader threads between their steps.
	 */
	private boolean destroyed;
	/**
	 * Set while the finish click is processed, so a second click cannot re-enter the merge and
	 * save.
	 */
	private boolean submitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_apps_layout);
		Intent intent = getIntent();
		// A missing extra falls back to 2, the multi-select mode.
		choiceType = intent.getIntExtra("choice_type", 2);
		if (choiceType == 1) {
			viewIndex = intent.getIntExtra("th_app_view_index", -1);
		}
		isFolder = intent.getBooleanExtra("is_folder", false);
		folderId = intent.getLongExtra("folder_id", -1);
		// setFinishOnTouchOutside exists only from API 11, so older versions skip it; the activity
		// then stays open when the user taps outside it.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		initViews();
	}
	
	private void initViews() {
		destroyed = false;
		gridView = (SelectableGridView) findViewById(R.id.multi_check_viewgroup);
		indicator = (Indicator) findViewById(R.id.indicator);
		
		cancelButton = (Button) findViewById(R.id.cancle_btn);
		finishButton = (Button) findViewById(R.id.finish_btn);
		buttonLine = (ImageView) findViewById(R.id.button_line);
		
		// Stays disabled until the handler delivers the loaded list, so finish cannot run before
		// selectedApps is filled.
		finishButton.setEnabled(false);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		pointDataHandler = new TouchPointDataHandler(getApplicationContext());
		folderDataHandler = FolderDataHandler.getInstance(TouchHelperApplication.getAppContext());
		
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.INVISIBLE);
		if (choiceType == 1) {
			buttonLine.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
			// Single-pick mode: the tapped item takes the slot index as its flags with sortOrder
			// 1, is saved, is sent to the service, and the activity closes.
			gridView.setClickMode(0, new AppItemClickListener() {
				@Override
				public void onAppItemClick(View view, AppItem item) {
					if (viewIndex != -1) {
						// 置入应用序号
						item.flags = viewIndex;
						item.sortOrder = 1;
						pointDataHandler.savePointApp(item);
						SuspendedService.sendPointMessage(item, viewIndex);
						finish();
					}
				}
			});
		} else if (choiceType == 2) {
			finishButton.setVisibility(View.VISIBLE);
			gridView.setClickMode(1, null);
		}
		if (isFolder) {
			FolderDataThread thread = new FolderDataThread(handler, folderDataHandler);
			thread.start();
		} else {
			AppDataThread thread = new AppDataThread(handler, pointDataHandler);
			thread.start();
		}
	}
	
	/**
	 * Counts items whose type is 2, 3 or 5; for types [1, 2, 5] it returns 2, and for a null or
	 * empty list it returns 0.
	 */
	public int countShortcuts(List apps) {
		int count = 0;
		if (apps != null && apps.size() > 0) {
			for (AppItem app : (List<AppItem>) apps) {
				if (app.type == 2
						|| app.type == 3
						|| app.type == 5) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the activity; handleMessage therefore runs on that thread.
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
						// The grid's selection cap is 12 for a folder and 24 otherwise.
						int max = isFolder ? 12 : 24;
						gridView.setMaxCount(max);
						gridView.setScreenChangeListener(ChoiceAPPsActivity.this);
						gridView.setAPPItems((List) msg.obj);
						// selectedApps was written by the loader thread before it posted this
						// message.
						gridView.setSelectShortcutCount(countShortcuts(selectedApps));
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
		// Clicks are handled only when the shared throttle gate passes for the 1000 window;
		// otherwise they are dropped.
		if (ThrottleGate.getInstance().checkThrottle(1000L)) {
			switch (v.getId()) {
				case R.id.finish_btn:
					if (!submitting) {
						if (gridView != null) {
							submitting = true;
							List add = gridView.getAdd();
							List del = gridView.getDel();
							// Both lists null means nothing changed, so the layout is refreshed
							// and the screen closes without saving.
							if (add == null && del == null) {
								// 如何都没选
								submitting = false;
								SuspendedService.sendLayoutMessage(0, -1);
								finish();
								break;
							}
							AppItem addItem = null;
							if (del != null && del.size() != 0) {
								// 去需要删除的应用
								selectedApps.removeAll(del);
							}
							if (add != null && add.size() != 0) {
								// 加需要添加的应用
								for (int i = 0; i < add.size(); i++) {
									addItem = (AppItem) add.get(i);
									// Items that are null or have a null or empty title are
									// skipped; contains prevents duplicate entries.
									if (addItem == null || addItem.title == null || "".equals(addItem.title))
										continue;
									if (!selectedApps.contains(addItem)) {
										selectedApps.add(addItem);
									}
								}
							}
							
							int size = selectedApps.size();
							// A trailing entry with a null title is dropped. For example, [A, B,
							// untitled] becomes [A, B].
							if (size > 0 && ((AppItem) selectedApps.get(size - 1)).title == null) {
								selectedApps.remove(size - 1);
							}
							
							// 设置flag
							for (int i = 0, count = selectedApps.size(); i < count; i++) {
								((AppItem) selectedApps.get(i)).flags = i;
							}

							/** 存入数据库 */
							if (isFolder) {
								// In folder mode the list is saved under folderId; otherwise it
								// replaces the apps of container 2.
								if (folderDataHandler != null) {
									folderDataHandler.saveItems(selectedApps, folderId);
								}
								StatisticsAgent.sendMessage(1, ChoiceAPPsActivity.this,
								        82, -1, new Object[]{selectedApps, folderId});
							} else {
								if (pointDataHandler != null) {
									pointDataHandler.replaceContainerApps(selectedApps, 2);
								}
								StatisticsAgent.sendMessage(7, ChoiceAPPsActivity.this,
								        42, -1, new Object[]{selectedApps});
							}
							SuspendedService.sendLayoutMessage(0, -1);
							submitting = false;
							finish();
						}
					}
					break;
				// In single-pick mode the service is told with a null item and slot -1 that no app
				// was chosen.
				case R.id.cancle_btn:
					if (choiceType == 1) {
						SuspendedService.sendPointMessage((AppItem) null, -1);
					}
					setResult(RESULT_CANCELED, new Intent());
					SuspendedService.sendLayoutMessage(0, -1);
					finish();
					break;
				}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The release call is wrapped in try so that an exception there still lets the flag and
		// handler cleanup run.
		try {
			if (gridView != null) {
				gridView.release();
			}
		} catch (Exception e) {
			LogUtil.logException("ChoiceAPPsActivity", e);
		}
		destroyed = true;
		// 释放数据管理对象
		pointDataHandler = null;
		folderDataHandler = null;
		
		if (handler != null) {
			// Passing null removes every pending message, so a list posted by the loader is never
			// applied after destroy.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	/**
	 * Drops icon references and empties the list; the loaders call it when they discard a result
	 * after destroy.
	 */
	public void clearItems(List items) {
		if (items == null) {
			return;
		} else {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				((AppItem) iterator.next()).icon = null;
			}
			items.clear();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (choiceType == 1) {
					SuspendedService.sendPointMessage((AppItem) null, -1);
				}
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 后台加载应用列表
	class AppDataThread extends Thread {
		private SoftReference handlerRef;
		private SoftReference dataManagerRef;
		
		public AppDataThread(Handler h, TouchPointDataHandler t) {
			this.setName("get_data_thread");
			handlerRef = new SoftReference(h);
			dataManagerRef = new SoftReference(t);
		}
		
		@Override
		public void run() {
			TouchPointDataHandler tpdm = (TouchPointDataHandler) dataManagerRef.get();
			if (tpdm != null) {
				// Type is 2 for multi-select and 1 otherwise. In non-2 modes selectedApps is not
				// loaded here and is passed to mergeLauncherApps as it stands.
				int type = 2;
				if (choiceType == 2) {
					allApps = tpdm.getAppIntents(2);
					selectedApps = tpdm.getPointApps(2);
				} else if (choiceType == 1) {
					allApps = new ArrayList();
					type = 1;
				} else {
					type = 1;
				}
				if (destroyed) {
					return;
				}
				// Merges the launcher apps with the current selection; destroyed is checked again
				// after each slow step so work stops early.
				List choiceApps = tpdm.mergeLauncherApps(selectedApps, true, type);
				
				if (destroyed) {
					clearItems(choiceApps);
					return;
				}
				Collections.sort(choiceApps, new PointItemComparator());
				
				if (destroyed) {
					clearItems(choiceApps);
					return;
				}
				/** 发送信息给主线程 */
				Handler handler = (Handler) handlerRef.get();
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = choiceApps;
					message.what = 1;
					handler.sendMessage(message);
				}
			}
			super.run();
		}
	}
	
	// 后台加载文件夹的应用列表
	class FolderDataThread extends Thread {
		private SoftReference handlerRef;
		private SoftReference modelRef;
		
		public FolderDataThread(Handler h, FolderDataHandler t) {
			this.setName("get_folder_data_thread");
			handlerRef = new SoftReference(h);
			modelRef = new SoftReference(t);
		}
		
		@Override
		public void run() {
			FolderDataHandler dataHandler = (FolderDataHandler) modelRef.get();
			if (dataHandler != null) {
				if (choiceType == 2) {
					selectedApps = dataHandler.getItems(folderId);
				}
				
				if (destroyed) {
					return;
				}
				List choiceApps = dataHandler.buildAppList(selectedApps, true, folderId);
				
				if (destroyed) {
					clearItems(choiceApps);
					return;
				}
				Collections.sort(choiceApps, new PointItemComparator());
				
				if (destroyed) {
					clearItems(choiceApps);
					return;
				}
				/** 发送信息给主线程 */
				Handler handler = (Handler) handlerRef.get();
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = choiceApps;
					message.what = 1;
					handler.sendMessage(message);
				}
			}
			super.run();
		}
	}
}
