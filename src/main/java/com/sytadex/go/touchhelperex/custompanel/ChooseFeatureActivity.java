/*
 * Lets the user pick which feature fills one slot of the custom panel. The caller passes the slot
 * index and the slot's current feature id as extras. The default items load on a background thread
 * and come back to uiHandler as message 1, which fills the grid, enables the finish button and
 * hides the spinner. Picking an item stores it at that slot in PanelItemRepository, notifies
 * SuspendedService, adjusts the touch mode when feature 9 enters or leaves the slot, and finishes
 * with RESULT_OK. Cancel and back finish with RESULT_CANCELED.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.components.screen.OnScrollListener;
import com.sytadex.go.touchhelperex.themescan.indicator.Indicator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ChooseFeatureActivity extends Activity implements View.OnClickListener,
		OnScrollListener {

	private TextView titleView;
	private Indicator pageIndicator;
	private Button cancelButton;
	private Button finishButton;
	private ProgressBar loadingBar;
	private FeatureSelectableGridView featureGrid;
	/**
	 * Slot being edited; -1 when the extra is missing, in which case selections are ignored.
	 */
	private int featureIndex = -1;
	/**
	 * Feature id currently in the slot, -1 when empty; compared with the picked id to keep the
	 * touch mode in step.
	 */
	private int featureId = -1;

	/**
	 * Created with the activity on the main thread, so its messages run where the views may be
	 * touched.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (finishButton != null) {
					finishButton.setEnabled(true);
				}

				if (featureGrid != null) {
					// The listener is set before the items so that setFeatureInfos can report the
					// initial page and page count to it.
					featureGrid.setScreenChangeListener(ChooseFeatureActivity.this);
					featureGrid.setFeatureInfos((List) msg.obj);
					// Drops the message's reference to the list once the grid holds it.
					msg.obj = null;
					featureGrid.setVisibility(View.VISIBLE);
				}

				if (loadingBar != null) {
					loadingBar.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	private PanelItemRepository featureStore;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_feature_layout);

		Intent intent = getIntent();
		featureIndex = intent.getIntExtra("th_feature_index",
				-1);
		featureId = intent.getIntExtra("th_feature_id",
				-1);

		if (DeviceUtils.outsideTouchDisabled) {
			setFinishOnTouchOutside(false);
		}

		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		featureStore = new PanelItemRepository(getApplicationContext());

		featureGrid = (FeatureSelectableGridView) findViewById(R.id.multi_check_viewgroup);
		titleView = (TextView) findViewById(R.id.name);
		titleView.setText(R.string.choose_feature_title);

		pageIndicator = (Indicator) findViewById(R.id.indicator);

		cancelButton = (Button) findViewById(R.id.cancle_btn);
		finishButton = (Button) findViewById(R.id.finish_btn);
		finishButton.setEnabled(false);

		loadingBar = (ProgressBar) findViewById(R.id.loading);

		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		loadingBar.setVisibility(View.VISIBLE);
		featureGrid.setVisibility(View.INVISIBLE);
		finishButton.setVisibility(View.GONE);

		featureGrid.setSelectionMode(0,
				new PanelItemListener() {

					@Override
					public void onItemSelected(View view, PanelItem info) {
						if (featureIndex != -1) {
							if (info != null) {
								// Hidden features show a tip and are applied only on a rooted
								// device; otherwise the selection is abandoned and the activity
								// stays open.
								if (PanelItem.isFeatureHidden(info
										.getFeatureId())) {
									Toast
											.makeText(
													ChooseFeatureActivity.this,
													R.string.add_root_feature_tip,
													Toast.LENGTH_LONG).show();
									if (!ScreenshotManager.isRooted()) {
										return;
									}
								}

								// Touch mode changes by one only when feature 9 is swapped in or
								// out. Replacing 9 with another feature lowers it by one, putting
								// 9 over another feature raises it by one, and 9 over 9 leaves it
								// unchanged.
								if (featureId == 9
										&& info.getFeatureId() != 9) {
									SuspendedService
											.setTouchMode(SuspendedService
													.getTouchMode(ChooseFeatureActivity.this) - 1);
								} else if (featureId != 9
										&& info.getFeatureId() == 9) {
									SuspendedService
											.setTouchMode(SuspendedService
													.getTouchMode(ChooseFeatureActivity.this) + 1);
								}
								// The picked item takes the slot index before saving, so
								// replaceItem writes it to the edited slot.
								info.setIndex(featureIndex);
								featureStore.replaceItem(info);

								SuspendedService.sendCustomPanelMessage(info,
										featureIndex);
								setResult(Activity.RESULT_OK);
								finish();
							}

						}
					}
				});

		// Loading runs off the main thread; the result comes back through uiHandler as message 1.
		new LoadFeaturesThread(uiHandler, featureStore).start();
	}

	@Override
	public void onScroll(int currentScreen, int screenCount) {
		if (pageIndicator != null) {
			// The grid's page count sets the indicator's total; the current page arrives through
			// onFling.
			pageIndicator.setTotal(screenCount);
		}
	}

	@Override
	public void onFling(int previousScreen, int currentScreen) {
		if (pageIndicator != null) {
			pageIndicator.setCurrent(currentScreen);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_btn:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		case R.id.finish_btn:
			if (featureGrid != null) {
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (featureGrid != null) {
				featureGrid.release();
			}
		} catch (Exception e) {
			LogUtil.logException("ChooseFeatureActivity", e);
		}
		featureStore = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is treated as cancel; the event is still passed to the superclass afterwards.
			this.setResult(RESULT_CANCELED, new Intent());
			this.finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class LoadFeaturesThread extends Thread {

		/**
		 * Soft references let the thread give up if the handler or the store has been collected
		 * before it runs.
		 */
		private SoftReference storeRef;
		private SoftReference handlerRef;

		public LoadFeaturesThread(Handler handler, PanelItemRepository store) {
			setName("get_data_thread");
			handlerRef = new SoftReference(handler);
			storeRef = new SoftReference(store);
		}

		@SuppressWarnings("unchecked")
		public void run() {
			// If either reference has been cleared, the thread ends without posting anything and
			// the spinner stays shown.
			Handler handler = (Handler) handlerRef.get();
			if (handler == null) {
				return;
			}

			PanelItemRepository store = (PanelItemRepository) storeRef.get();
			if (store == null) {
				return;
			}

			ArrayList list = store.defaultMainItems();

			Message message = handler.obtainMessage();
			message.obj = list;
			message.what = 1;
			handler.sendMessage(message);

			super.run();
		}

	}
}
