/*
 * Shows the custom panel as a 3x3 grid of nine ItemView slots, whose view ids 0 to 8 double as
 * slot indices in PanelItemRepository. setPage records the host activity and fills slots from the
 * items stored for that page; slots with no item stay marked as none. Tapping a slot opens
 * ChooseFeatureActivity for a result through the host, which later calls reloadFunctions. A long
 * press on a filled slot empties it in storage and in SuspendedService. setPage must run before
 * taps can open the chooser, since the host is null until then.
 */
package com.sytadex.go.touchhelperex.custompanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.touchPoint.ItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.ScreenUtils;

import java.util.ArrayList;

public class CustomPanelContainer extends RelativeLayout implements
		View.OnClickListener, View.OnLongClickListener {
	private CustomPanelActivity hostActivity;

	/**
	 * View ids equal slot indices: onClick sends the id as the slot index, and setFunctionId looks
	 * views up by item index.
	 */
	private int[] itemIds = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	private PanelItemRepository featureStore;

	private SparseArray itemViews;

	private int containerWidth;
	private int containerHeight;

	private int pageIndex = 0;

	public CustomPanelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup();
	}

	public void setPage(int pageIndex, CustomPanelActivity activity) {
		this.hostActivity = activity;
		this.pageIndex = pageIndex;

		setFunctionId(featureStore.loadItems(this.pageIndex));
	}

	private void setup() {
		setBackgroundResource(R.drawable.bg_touch);

		itemViews = new SparseArray();
		createItemViews();

		// The repository is created after the views but before setPage can use it.
		featureStore = new PanelItemRepository(getContext());
	}

	private void createItemViews() {
		removeAllViews();
		if (itemViews != null) {
			itemViews.clear();
		}

		for (int i = 0; i < 9; i++) {
			LayoutParams lp = new LayoutParams(SuspendedContainer.defaultSize,
					SuspendedContainer.defaultSize);
			// Each slot starts as none until setFunctionId finds a stored item for its index.
			ItemView child = new ItemView(getContext(), false);
			child.setVisibility(VISIBLE);
			child.setType(1);
			child.setIsNone(true);
			child.setOnClickListener(this);
			child.setOnLongClickListener(this);
			child.setId(itemIds[i]);
			itemViews.put(itemIds[i], child);
			addView(child, lp);
		}
	}

	@SuppressWarnings("unchecked")
	private void setFunctionId(ArrayList infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}

		int infosSize = infos.size();
		for (int j = 0; j < infosSize; j++) {
			PanelItem info = (PanelItem) infos.get(j);
			if (info != null) {
				if (itemViews != null) {
					// Items whose index is not 0 to 8 find no view and are skipped. Only slots
					// listed in infos are updated; the other slots keep their current state.
					ItemView itemView = (ItemView) itemViews.get(info
							.getIndex());
					if (itemView != null) {
						itemView.setInfo(info);
						itemView.setIcon(info.getIconRes());
						itemView.setIsNone(false);
						itemView.setNameText(info.getNameRes());
					}
				}
			}
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Slots are placed left to right, starting 4 dp in and 2 dp down, each defaultSize square.
		// With defaultSize S, child 4 lands at left 4dp + S and top 2dp + S, the middle of the
		// second row.
		int paddingLeft = ScreenUtils.dipToPx(4f);
		int paddingTop = ScreenUtils.dipToPx(2f);

		int width = r - l;
		int height = b - t;
		if (containerWidth != width || containerHeight != height) {
			containerWidth = width;
			containerHeight = height;
		}

		int childWidth = SuspendedContainer.defaultSize;
		int childHeight = SuspendedContainer.defaultSize;

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null) {
				child.layout(paddingLeft, paddingTop, paddingLeft + childWidth,
						paddingTop + childHeight);
				paddingLeft += childWidth;
			}
			// three items per row: start a new row after the 3rd and 6th item
			if (i == 2 || i == 5) {
				paddingLeft = ScreenUtils.dipToPx(4f);
				paddingTop += childHeight;
			}
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public boolean onLongClick(View v) {
		boolean handled = false;

		ItemView itemView = (ItemView) v;
		PanelItem featureInfo = itemView.getInfo();
		if (featureInfo != null) {
			int id = v.getId();

			// The slot is cleared on screen and in storage, and the service is told the slot now
			// holds nothing.
			itemView.setIsNone(true);

			featureStore.deleteByIndex(id);

			SuspendedService.sendCustomPanelMessage(null, id);

			// Removing feature 9 lowers the touch mode by one, matching the raise made when it was
			// chosen.
			if (featureInfo.getFeatureId() == 9) {
				SuspendedService.setTouchMode(SuspendedService
						.getTouchMode(getContext()) - 1);
			}

			// Returns false for an empty slot, so the long press is not consumed.
			handled = true;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ItemView itemView = (ItemView) v;
		PanelItem info = itemView.getInfo();

		int funId = -1;
		if (info != null) {
			funId = info.getFeatureId();
		}

		Intent intent = new Intent(getContext(), ChooseFeatureActivity.class);
		// Passes the slot and its current feature id, -1 when empty, so the chooser can compare it
		// with the pick.
		intent.putExtra("th_feature_index", id);
		intent.putExtra("th_feature_id", funId);

		if (hostActivity != null) {
			hostActivity.startActivityForResult(intent, 1);
		}
	}

	public void reloadFunctions() {
		setFunctionId(featureStore.loadItems(pageIndex));
	}
}
