/*
 * Holds a 3x3 grid of APPsItemView: eight app slots around a center item. The constructor builds
 * the views, then loads stored apps with getPointApps(1) and puts each AppItem into the slot whose
 * index equals its flags. Taps are filtered by any held long-press, an optional 1 s throttle and
 * ThrottleGate. The center sends 110 with arg1 1; a slot sends 113, then after 550 ms launches its
 * app or opens ChoiceAPPsActivity to fill it. A long-press clears a filled slot and removes its
 * item from storage; taps do nothing until setHandler supplies a handler.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ChoiceAPPsActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;

import java.util.ArrayList;
import java.util.List;

public class THAppsContainer extends BaseContainer implements View.OnClickListener, View.OnLongClickListener {
	private int itemWidth;
	/**
	 * Keyed by slot index, which is also each view's id; index 0 is the center item.
	 */
	private SparseArray itemViews;
	private Handler handler;
	private View pressedView;
	private TouchPointDataHandler appDataProvider;
	public boolean dragging = false;
	/**
	 * When set, clicks within 1000 ms of lastClickTime are ignored.
	 */
	public boolean throttled = false;
	public long lastClickTime = 0;
	public boolean animating = false;
	public THAppsContainer(Context context) {
		super(context);
		initItems();
		loadAppData();
	}

	private void loadAppData() {
		appDataProvider = new TouchPointDataHandler(getContext());
		setAppData(appDataProvider.getPointApps(1));
	}

	public void refreshAppData() {
		if (null != appDataProvider) {
			setAppData(appDataProvider.getPointApps(1));
		}
	}

	private void initItems() {
		itemViews = new SparseArray();
		// 1 8 7
		// 2 0 6
		// 3 4 5
		addItemView(1, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, 1, 0);
		addItemView(8, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP, 8, 0);
		addItemView(7, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, 7, 0);
		addItemView(2, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, 2, 0);
		// The center passes -1 as anchor, so it gets a single rule, and it is the only view
		// created with item type 1.
		addItemView(0, 13, -1, 0, 1);
		addItemView(6, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL, 6, 0);

		addItemView(3, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, 3, 0);
		addItemView(4, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM, 4, 0);
		addItemView(5, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, 5, 0);
		// A third of the panel width, e.g. 828 gives 276.
		itemWidth = SuspendedContainer.getPannelWidth() / 3;
	}

	private void addItemView(int id, int type, int anchor, int index, int itemType) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SuspendedContainer.defaultSize, SuspendedContainer.defaultSize);
		layoutParams.addRule(type);
		if (-1 != anchor) {
			layoutParams.addRule(anchor);
		}
		APPsItemView itemView = new APPsItemView(getContext(), itemType,false);
		itemView.setId(id);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		itemView.setIndex(index);
		addView(itemView, layoutParams);
		if (null != itemViews) {
			// Keying by index lets setAppData find a slot directly from AppItem.flags.
			itemViews.put(index, itemView);
		}
	}

	protected void clearItemAnimations() {
		if (null != itemViews) {
			int count = itemViews.size();
			for (int i = 0; i < count; i++) {
				((APPsItemView) itemViews.valueAt(i)).clearAnimation();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// While another item is still held down, as after a long-press, clicks on other items are
		// dropped.
		if (null != pressedView && pressedView != view && pressedView.isPressed()) {
			return;
		}
		if (throttled && System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		if (ThrottleGate.getInstance().checkThrottle()) {
			switch (view.getId()) {
			case 0:
				if (null != handler) {
					Message message = new Message();
					message.what = 110;
					message.arg1 = 1;
					handler.sendMessage(message);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				if (null != handler) {
					Message message = new Message();
					message.what = 113;
					// 113 goes out first so the panel closes; the app item is read only when the
					// delayed runnable runs, 550 ms later.
					handler.sendMessage(message);
					postDelayed(new Runnable() {

						@Override
						public void run() {
							AppItem appItem = ((APPsItemView) view).getAppItem();
							if (null == appItem) {
								Intent intent = new Intent(getContext(), ChoiceAPPsActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("choice_type", 1);
								// The slot index tells the chooser which slot to fill.
								intent.putExtra("th_app_view_index", ((APPsItemView) view).getIndex());
								getContext().startActivity(intent);
							} else {
								appItem.launch(getContext());
							}
						}
					}, 550L);
				}
				break;
			}
		}
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void setAppData(List appDatas) {
		// Does nothing for a null or empty list, or after releaseItems has nulled the map.
		if (null == appDatas || 0 == appDatas.size() || null == itemViews) {
			return;
		}
		AppItem appItem;
		for (Object o : appDatas) {
			appItem = (AppItem) o;
			// Items with flags 0 are skipped, so the center item never receives an app.
			if (null != appItem && 0 != appItem.flags) {
				APPsItemView itemView = (APPsItemView) itemViews.get(appItem.flags);
				if (null != itemView) {
					itemView.setAPPItem(appItem);
				}
			}
		}
	}

	public void setAppItem(AppItem appItem, int flag) {
		List items = new ArrayList();
		if (null != appItem) {
			// Overwrites the caller's item flags with the slot index before placing it.
			appItem.flags = flag;
			items.add(appItem);
			setAppData(items);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (null != pressedView && pressedView != view && pressedView.isPressed()) {
			return true;
		}
		// Remembered so clicks on other items are ignored while this one stays pressed.
		pressedView = view;
		AppItem appItem = ((APPsItemView) view).getAppItem();
		if (null != appItem) {
			appDataProvider.removeItem(appItem, 1);
			((APPsItemView) view).reset();
		} else {
			// An empty slot returns false, so the long press is not consumed.
			return false;
		}
		return true;
	}

	public void updateItemByPackage(String packageName) {
		// Clears every slot holding the package, not just the first. Call this before
		// releaseItems, which nulls itemViews.
		for (int i = 0; i < itemViews.size(); i++) {
			APPsItemView itemView = (APPsItemView) itemViews.valueAt(i);
			AppItem appItem = itemView.getAppItem();
			if (null != appItem && itemView.getAppItem().packageName.equals(packageName)) {
				itemView.reset();
				if (null != appDataProvider) {
					appDataProvider.removeItem(appItem, 1);
				}
			}
		}
	}

	public void releaseItems() {
		if (null != itemViews) {
			int size = itemViews.size();
			for (int i = 0; i < size; i++) {
				((APPsItemView) itemViews.valueAt(i)).releaseResources();
			}
			itemViews.clear();
			// After this, setAppData and clearItemAnimations do nothing, and the handler and data
			// provider are gone.
			itemViews = null;
		}
		handler = null;
		appDataProvider = null;
		removeAllViews();
	}

	@Override
	public void drawItem(Canvas canvas, int index, int alpha) {

		// Uses child position, not slot index; children were added in order 1, 8, 7, 2, 0, 6, 3,
		// 4, 5, so index 4 is the center item.
		APPsItemView child = (APPsItemView) getChildAt(index);
		if (null != child && child.getVisibility() == View.VISIBLE) {
			child.setAlphaValue(alpha);
			child.draw(canvas);
		}
	}
}
