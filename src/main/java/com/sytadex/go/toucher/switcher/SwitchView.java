/*
 * Shows a grid of switch tiles, 5 columns by 3 rows, binds each tile slot to a switch id from the
 * saved configuration, and keeps tile states current from switch-change broadcasts. init builds
 * the empty tiles, registers the receiver and then applies the saved slot list, so setSwitchIDs
 * can find each tile by its child index. A battery switch replaces its tile with a BatteryView.
 * indexToSwitchId maps each slot index to a switch id, and onSwitchReceived searches it to find
 * the tile for an incoming action. A ContainerAnimator draws the children in place of the normal
 * pass during an entry animation, and theme changes reload tile icons, battery drawables and the
 * grid line color.
 */
package com.sytadex.go.toucher.switcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.frame.anim.AnimatedContainer;
import com.sytadex.frame.anim.ContainerAnimator;
import com.sytadex.frame.anim.DefaultEffect;
import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucher.maincontainer.CellView;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.StatisticsUtils;
import com.sytadex.go.touchhelperex.switcher.BatteryView;
import com.sytadex.go.touchhelperex.switcher.SwitchActionNames;
import com.sytadex.go.touchhelperex.switcher.SwitchBroacastReceiver;
import com.sytadex.go.touchhelperex.switcher.SwitchDetailItem;
import com.sytadex.go.touchhelperex.switcher.SwitchReceiverCallback;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.switcher.SwitchManager.SwitchItem;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandlerFactory;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchTable;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.ScreenChangeListener;
import com.sytadex.go.touchhelperex.touchPoint.data.SwitchDataHandler;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.ScreenUtils;

import java.util.ArrayList;

public class SwitchView extends ViewGroup implements View.OnClickListener,
		AnimatedContainer, SwitchReceiverCallback, ScreenChangeListener {

	/**
	 * Fixed at 15 slots; addItemViews, onLayout, drawGridLines and the animator metrics all read
	 * these two fields.
	 */
	private int columns = 5;
	private int rows = 3;

	private SwitchHandlerFactory switchManager;
	private SwitchDataHandler switchConfig;
	/**
	 * List of SwitchState entries, each with key = slot index and value = switch id; it is kept so
	 * a theme can be reapplied to the same slots.
	 */
	private ArrayList switchItems;
	private SwitchTable drawableProvider;

	private IntentFilter filter;
	private SwitchBroacastReceiver receiver;
	private BatteryView batteryView;
	/**
	 * Slot index to switch id; onSwitchReceived searches it by value to route broadcasts to tiles,
	 * and release nulls it.
	 */
	private SparseIntArray indexToSwitchId;
	private Paint linePaint;

	private ContainerAnimator animator;

	private boolean drawLines = true;

	private Rect tempRect = new Rect();
	private int width, height;
	private int cellWidth, cellHeight;

	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// init line
		linePaint = new Paint();
		linePaint.setTextSize(30);
		linePaint.setColor(CellView.getLineColor());

		// init broadcast receiver
		filter = new IntentFilter();
		// A single filter covers every switch-change action, so one receiver feeds
		// onSwitchReceived for all tiles.
		int length = SwitchActionNames.SWITCH_CHANGE_ACTIONS.length;
		for (int i = 0; i < length; i++) {
			String action = SwitchActionNames.SWITCH_CHANGE_ACTIONS[i];
			filter.addAction(action);
		}
		receiver = new SwitchBroacastReceiver(this);
		// The receiver is registered here; release clears its callback, unregisters it and drops
		// the reference.
		getContext().registerReceiver(receiver, filter);
		switchManager = SwitchHandlerFactory.getInstance();

		indexToSwitchId = new SparseIntArray();
		switchItems = new ArrayList<SwitchState>();
		drawableProvider = new SwitchTable(getContext(),
				DeviceUtils.isHighDensity(getContext()));
		// The tiles must exist before setSwitchIDs runs, because it fetches and replaces children
		// by slot index.
		addItemViews();
		switchConfig = new SwitchDataHandler(getContext());
		setSwitchIDs(switchConfig.loadSwitches(2));

		animator = new ContainerAnimator(this);
		animator.setEffect(new DefaultEffect());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		width = r - l;
		height = b - t;

		// Example: a width of 500 and height of 300 give 100 by 100 cells, and child i * 5 + j
		// lands in row i, column j; any remainder from the integer division stays empty at the
		// right and bottom.
		cellWidth = width / columns;
		cellHeight = height / rows;
		int currentRow = 0;
		int currentColumn = 0;
		for (int i = 0; i < rows; i++) {
			currentRow = i * cellHeight;
			currentColumn = 0;
			for (int j = 0; j < columns; j++) {
				View view = getChildAt(i * columns + j);
				if (view != null) {
					view.layout(currentColumn, currentRow, currentColumn
							+ cellWidth, currentRow + cellHeight);
					currentColumn += cellWidth;
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean needInvalidate = false;
		// While the animator runs, it draws the children itself instead of the normal dispatch,
		// and the invalidate below asks for the next frame until it stops.
		if (animator.isAnimating()) {
			animator.draw(canvas);
			needInvalidate = true;
		} else {
			super.dispatchDraw(canvas);
		}

		// The lines are drawn after the children, so they sit on top of the tiles in both drawing
		// paths.
		drawGridLines(canvas);

		if (needInvalidate) {
			invalidate();
		}
	}

	private void drawGridLines(Canvas canvas) {
		if (drawLines) {
			// Each line is a 1-pixel rectangle; a height of 300 with 3 rows gives horizontal lines
			// at y 100 and 200, and the 5 columns give 4 vertical lines.
			for (int j = 1; j < rows; j++) {
				tempRect.set(0, (getHeight() / rows) * j, getWidth(),
						(getHeight() / rows) * j + 1);
				canvas.drawRect(tempRect, linePaint);
			}
			for (int j = 1; j < columns; j++) {
				tempRect.set((getWidth() / columns) * j, 0,
						(getWidth() / columns) * j + 1, getHeight());

				canvas.drawRect(tempRect, linePaint);
			}
		}
	}

	private void addItemViews() {
		removeAllViews();
		for (int i = 0; i < columns * rows; i++) {
			// Width is the panel width less 15 dp on each side, split across the columns; height
			// is the main area split across the rows.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					(SuspendedContainer.getPannelWidth() - 2 * ScreenUtils
							.dipToPx(15.0F)) / columns,
					SuspendedContainer.getMainHeight() / rows);
			SwitchDetailItem item = new SwitchDetailItem(getContext());
			item.setTapListener(this);
			item.setIsNone(false);
			// The view id equals the slot index, which is also the child index that state.key
			// refers to.
			item.setId(i);
			addView(item, params);
		}
	}

	public void setSwitchIDs(ArrayList switchItems) {
		// A null or empty list leaves the current tiles and mapping as they are.
		if (switchItems != null && switchItems.size() > 0) {
			if (batteryView != null && batteryView.getParent() == this) {
				// A list applied again starts from fresh tiles, so no slot still holds the battery.
				addItemViews();
			}
			this.switchItems = switchItems;
			int length = this.switchItems.size();
			for (int i = 0; i < length; i++) {
				SwitchState state = (SwitchState) this.switchItems.get(i);
				if (state != null) {
					// 16 is the battery switch
					if (state.value == 16) {
						// The battery view is built once and reused by later lists; the battery
						// handler is asked to broadcast its current status.
						if (batteryView == null) {
							batteryView = new BatteryView(getContext(), true);
							switchManager.getHandler(getContext(), 16)
									.broadcastStatus();
							batteryView.setIndex(state.key);
							batteryView
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// Here this is the anonymous click listener, not the
											// SwitchView.
											StatisticsAgent.sendMessage(2, this, 21,
													-1, new Object[0]);
											// The toggle runs after SuspendedContainer's delay and
											// is skipped if switchManager is null by then.
											postDelayed(new Runnable() {

												@Override
												public void run() {
													if (switchManager != null) {
														StatisticsUtils
																.incrementCount(
																		getContext(),
																		"battery",
																		0);
														switchManager
																.getHandler(
																		getContext(),
																		16)
																.toggle();
													}
												}
											}, SuspendedContainer.getDelayTime());
										}
									});
						}
						// The tile at this slot is swapped for the battery view, which keeps the
						// child count and every other slot index unchanged.
						removeViewAt(state.key);
						addView(batteryView, state.key);
						indexToSwitchId.put(state.key, state.value);
					} else {
						SwitchDetailItem item = (SwitchDetailItem) getChildAt(state.key);
						if (item != null) {
							// -1 marks an empty slot
							if (state.value == -1) {
								item.setIsNone(true);
							} else {
								item.setIsNone(false);
								item.setSwitcherable(switchManager.getHandler(
										getContext(), state.value, true));
								SwitchItem switchItem = drawableProvider
										.getItem(state.value);
								if (switchItem != null) {
									item.setStateDrawables(switchItem.icons);
								}
								// The tile starts at state 0, and its handler is asked to
								// broadcast the real status so the actual state can follow as a
								// broadcast.
								item.setState(0);
								switchManager.getHandler(getContext(),
										state.value, true).broadcastStatus();
							}
						}
					}
					// Empty slots (-1) are recorded too, and a battery slot is written twice with
					// the same value.
					if (indexToSwitchId != null) {
						indexToSwitchId.put(state.key, state.value);
					}
				}
			}
		}

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public View getTapedView() {
		return null;
	}

	@Override
	public void onScreenChangeStart(View v) {

	}

	@Override
	public void onScreenChangeEnd(View v) {

	}

	@Override
	public void onSwitchReceived(Context context, Intent intent) {
		// Battery intents are consumed first; every other action is mapped to a switch id and
		// routed to the slot that holds it.
		if (!handleBatteryIntent(intent)) {
			String action = intent.getAction();
			int id = switchIdForAction(action);

			SwitchDetailItem item = null;

			if (id != -1 && indexToSwitchId != null) {
				// indexOfValue is a linear search that returns a negative value when the id is
				// absent; if several slots hold the same id, only one of them is found and
				// updated.
				int index = indexToSwitchId.indexOfValue(id);
				if (index != -1 && index < indexToSwitchId.size()) {
					int keyIndex = indexToSwitchId.keyAt(index);
					item = (SwitchDetailItem) getChildAt(keyIndex);
				}
			}
			if (item != null) {
				// STATUS defaults to 0 when the extra is missing.
				int state = intent.getIntExtra("STATUS", 0);
				item.setState(state);
			}
		}
	}

	private boolean handleBatteryIntent(Intent intent) {
		String action = intent.getAction();
		// Returns false when no battery view exists; the battery action then falls through,
		// switchIdForAction gives -1 for it, and no tile changes.
		if (action.equals("touch_helper_switch_battery_change")
				&& batteryView != null) {
			int level = intent.getIntExtra("battery_Level", 0);
			int status = intent.getIntExtra("status", -1);
			batteryView.setBatteryStatus(status);
			batteryView.setBatteryLevel(level);

			// The empty background is chosen by screen density, like the density flag given to
			// SwitchTable.
			if (DeviceUtils.isHighDensity(getContext())) {
				batteryView.setBackgroundResource(R.drawable.empty_hd);
			} else {
				batteryView.setBackgroundResource(R.drawable.empty);
			}

			batteryView.invalidate();
			return true;
		}
		return false;
	}

	private int switchIdForAction(String action) {
		// Any action not listed below gives -1, which onSwitchReceived treats as having no
		// matching tile.
		int id = -1;

		if (action.equals("touch_helper_switch_airplane_change")) {
			id = 19;
		} else if (action.equals("touch_helper_switch_wifi_change")) {
			id = 21;
		} else if (action.equals("touch_helper_switch_auto_rotate_change")) {
			id = 18;
		} else if (action.equals("touch_helper_switch_auto_sync_change")) {
			id = 17;
		} else if (action.equals("touch_helper_switch_brightness_change")) {
			id = 14;
		} else if (action.equals("touch_helper_switch_blue_tooth_change")) {
			id = 15;
		} else if (action.equals("touch_helper_switch_gprs_change")) {
			id = 20;
		} else if (action.equals("touch_helper_switch_gps_change")) {
			id = 11;
		} else if (action.equals("touch_helper_switch_ringer_change")) {
			id = 5;
		} else if (action.equals("touch_helper_switch_vibrate_change")) {
			id = 6;
		} else if (action.equals("touch_helper_switch_lock_screen_change")) {
			id = 9;
		} else if (action.equals("touch_helper_switch_timeout_change")) {
			id = 2;
		} else if (action.equals("touch_helper_switch_sd_mount_change")) {
			id = 4;
		} else if (action.equals("touch_helper_switch_sd_volume_mount_change")) {
			id = 3;
		} else if (action.equals("touch_helper_switch_wifi_ap_change")) {
			id = 1;
		} else if (action.equals("touch_helper_haptic_feedback_change")) {
			id = 10;
		} else if (action.equals("touch_helper_flash_light_change")) {
			id = 13;
		}

		return id;
	}

	public void release() {
		indexToSwitchId = null;
		// Clearing and nulling the list makes applyThemeToItems do nothing afterwards.
		if (switchItems != null) {
			switchItems.clear();
			switchItems = null;
		}

		if (switchConfig != null) {
			switchConfig.release();
			switchConfig = null;
		}
		filter = null;
		drawableProvider = null;

		// Each ItemView child releases its own resources before removeAllViews detaches it.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != null && child instanceof ItemView) {
				((ItemView) child).release();
			}
		}

		if (receiver != null) {
			receiver.setCallback(null);
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}

		removeAllViews();
	}

	@Override
	public void drawItem(Canvas canvas, int child, int alpha) {
		// Animator callback that draws one child by index onto the animator's canvas; an index
		// with no child draws nothing.
		View view = getChildAt(child);
		if (view != null) {
			view.draw(canvas);
		}
	}

	public void startAnimation(boolean isRight) {
		animator.setDuration(500L);
		// Items animate in from the given side, each 500 ms long, starting 40 ms apart.
		animator.setInterval(40L);
		animator.start(1, isRight);
		// This invalidate starts the dispatchDraw loop, which keeps redrawing while the animator
		// runs.
		invalidate();
	}

	@Override
	public void animationFinished() {
	}

	@Override
	public int getChildCounter() {
		// These metrics put the animator's frames on the same grid; the cell sizes stay 0 until
		// the first layout.
		return this.getChildCount();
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
		return columns;
	}

	@Override
	public int getCountY() {
		return rows;
	}

	public void setDrawLine(boolean isDraw) {
		this.drawLines = isDraw;
		invalidate();
	}

	public void applyTheme(ThemeIconConfig themeIconConfig) {
		// After release, drawableProvider is null, so theming is skipped entirely.
		if (drawableProvider != null) {
			// The table is updated first, so applyThemeToItems then reads the new icons from it.
			drawableProvider.handleEvent(themeIconConfig);
			applyThemeToItems(themeIconConfig);
			refreshLineColor();

			if (batteryView != null) {
				batteryView.requestLayout();
			}
		}
	}

	private void applyThemeToItems(ThemeIconConfig themeIconConfig) {
		if (switchItems != null) {
			int length = switchItems.size();
			for (int i = 0; i < length; i++) {
				SwitchState state = (SwitchState) switchItems.get(i);
				if (state != null) {
					if (state.value == 16) {
						if (batteryView != null) {
							// The battery artwork is loaded from the current theme package using
							// the resource names in the config.
							String themePackage = ThemeManager.getInstance()
									.resolveCurrentTheme(
											SuspendedService.getAppContext());
							ThemeScanner scaner = ThemeScanner
									.getInstance(SuspendedService.getAppContext());
							batteryView
									.setBatteryBackground(scaner
											.loadDrawable(themePackage,
													themeIconConfig.boxResName));
							batteryView
									.setHightBatteryDrawable(scaner
											.loadDrawable(themePackage,
													themeIconConfig.normalPowerResName));
							batteryView.setLowBatteryDrawable(scaner.loadDrawable(
									themePackage, themeIconConfig.lowPowerResName));
							batteryView.setShandian(scaner.loadDrawable(themePackage,
									themeIconConfig.addPowerResName));
							batteryView.setTextColor(themeIconConfig.colorBattery);
						}
					} else {
						SwitchDetailItem item = (SwitchDetailItem) getChildAt(state.key);
						// Empty slots are skipped, and item.init() runs only after the new
						// drawables are set.
						if (item != null && state.value != -1) {
							SwitchItem switchItem = drawableProvider
									.getItem(state.value);
							if (switchItem != null) {
								item.setStateDrawables(switchItem.icons);
								item.init();
							}
						}
					}
				}
			}
		}
	}

	private void refreshLineColor() {
		if (linePaint != null) {
			// Reads the shared line color again so the grid lines follow the theme; the change
			// shows on the next draw.
			linePaint.setColor(CellView.getLineColor());
		}
	}

}
