/*
 * Main panel of nine item slots placed on BaseContainer's grid. initialize creates nine empty
 * ItemViews with ids 0 to 8, loads the root panel items from PanelItemRepository and fills the
 * slot whose id equals each item's index. Clicks run the item's feature through ActionHandler
 * behind a throttle, long clicks pass it to handleHomeKey, and drawItem lets the animator draw
 * each slot with a given alpha. release tears the views down, after which the index-based methods
 * do nothing.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytadex.go.touchhelperex.core.ThrottleGate;
import com.sytadex.go.touchhelperex.custompanel.ActionHandler;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

import java.util.ArrayList;

/**
 * 小手机主面板，实现动画相关的操作
 * 
 */
public class MainContainer extends BaseContainer implements
		View.OnClickListener, View.OnLongClickListener {

	public boolean isEditing = false;
	public boolean isLongPressed = false;
	public long lastActionTime = 0;
	private ActionHandler actionHandler;
	private Handler handler;
	// 各item的id
	private int[] itemIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	private SparseArray itemViews;
	private PanelItemRepository functionManager;

	public MainContainer(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		itemViews = new SparseArray();
		// Slots must exist before setFunctionId so each loaded item can find the slot for its
		// index.
		createItemViews();
		functionManager = new PanelItemRepository(getContext());
		ArrayList rootItems = functionManager
				.loadItems(0);
		setFunctionId(rootItems);
		// The touch mode is set from the repository's count of back buttons.
		SuspendedService.setTouchMode(functionManager.countBackButtons());
		// The handler field is still unset at this point in the constructor; setHandler later
		// forwards the real one.
		actionHandler = new ActionHandler(getContext(), handler);
	}

	private void createItemViews() {
		// Clearing old children and keys first means a repeated call does not leave duplicate
		// slots.
		removeAllViews();
		if (itemViews != null) {
			itemViews.clear();
		}
		for (int i = 0; i < 9; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					SuspendedContainer.defaultSize,
					SuspendedContainer.defaultSize);
			ItemView itemView = new ItemView(getContext(), false);
			// Every slot starts empty until a loaded item fills it.
			itemView.setIsNone(true);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			// 设置id
			itemView.setId(itemIds[i]);
			itemViews.put(itemIds[i], itemView);
			addView(itemView, params);
		}
	}

	private void setFunctionId(ArrayList items) {
		ItemView itemView;

		// 判空
		if (items == null || items.size() == 0)
			return;

		PanelItem panelItem;
		int count = items.size();
		for (int i = 0; i < count; i++) {
			panelItem = (PanelItem) items.get(i);
			if (panelItem != null) {
				if (itemViews != null) {
					// Items whose index has no slot (outside 0 to 8) are skipped.
					itemView = (ItemView) itemViews.get(panelItem.getIndex());
					if (itemView != null) {
						itemView.setInfo(panelItem);
						itemView.setIcon(panelItem.getIconRes());
						itemView.setNameText(panelItem.getNameRes());
						itemView.setIsNone(false);
					}
				}
			}
		}
	}

	public void setRootFunctionAvailable(boolean isAvailable) {
	}

	@Override
	public void onClick(View v) {
		// Clicks the throttle rejects do nothing.
		if (ThrottleGate.getInstance().checkThrottle()) {
			ItemView itemView = (ItemView) v;
			PanelItem panelItem = itemView.getInfo();
			if (panelItem != null) {
				if (actionHandler != null) {
					actionHandler.performAction(panelItem.getFeatureId());
				}
			}
		}
	}

	/**
	 * 结束item的动画
	 */
	protected void clearItemAnimations() {
		if (itemViews != null) {
			int count = itemViews.size();
			ItemView itemView;
			for (int i = 0; i < count; i++) {
				itemView = (ItemView) itemViews.valueAt(i);
				itemView.clearAnimation();
			}
		}
	}

	/**
	 * 设置handler
	 * 
	 * @param handler
	 */
	protected void setHandler(Handler handler) {
		this.handler = handler;
		// ActionHandler was built before any handler existed, so the new one is passed on.
		if (actionHandler != null) {
			actionHandler.setHandler(this.handler);
		}
	}

	public void release() {
		if (itemViews != null) {
			int count = itemViews.size();
			ItemView itemView;
			for (int i = 0; i < count; i++) {
				itemView = (ItemView) itemViews.valueAt(i);
				itemView.release();
			}
			// Nulling the map makes later setItemInfo and clearItemAnimations calls no-ops.
			itemViews.clear();
			itemViews = null;
		}
		removeAllViews();
		actionHandler = null;
		handler = null;
	}

	@Override
	public boolean onLongClick(View v) {
		ItemView view = (ItemView) v;
		PanelItem panelItem = view.getInfo();
		if (panelItem != null) {
			if (actionHandler != null) {
				// Returns the handler's answer, so the long press is consumed only when it says
				// so; a slot with no item returns false.
				return actionHandler.handleHomeKey(panelItem.getFeatureId());
			}
		}
		return false;
	}

	public void setItemInfo(PanelItem panelItem, int index) {
		ItemView itemView;

		if (itemViews != null) {
			itemView = (ItemView) itemViews.get(index);
			if (itemView != null) {
				// A null item turns the slot back into an empty slot.
				if (panelItem == null) {
					itemView.setIsNone(true);

				} else {
					itemView.setInfo(panelItem);
					itemView.setIcon(panelItem.getIconRes());
					itemView.setNameText(panelItem.getNameRes());
				}
			}
		}
	}

	@Override
	public void drawItem(Canvas canvas, int position, int alphaValue) {
		ItemView itemView = (ItemView) getChildAt(position);
		// Missing or invisible children are skipped; the alpha is set before drawing so the
		// animator can fade each slot.
		if (itemView == null || itemView.getVisibility() != View.VISIBLE) {
			return;
		}

		itemView.setAlphaValue(alphaValue);
		itemView.draw(canvas);
	}

}
