/*
 * Lists gesture actions from GestureConfig, using its position-to-id map, and assigns the chosen
 * action to the click gesture named by mode. A prime action without a purchase opens the pay
 * screen and is not assigned. Otherwise the action's display name and the mode are returned
 * through the SelectionCallback.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.touchhelperex.gesture.GestureConfig;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public class GestureListAdapter extends ChoiceListAdapter {

	int mode;
	SelectionCallback callback;

	public GestureListAdapter(Context context, int mode, SelectionCallback callback) {
		super(context);
		this.mode = mode;
		this.callback = callback;
		loadItems();
	}

	private void loadItems() {
		items = GestureConfig.getInstance().getItems();
		keys = GestureConfig.getInstance().getPositionToId();
	}

	@Override
	public void onItemSelected(final int actionId) {
		EffectorInfo item = (EffectorInfo) items.get(actionId);
		if (item != null) {
			if (item.prime && !ProKeyChecker.isPurchased(context)) {
				ProKeyChecker.openPayActivity(context, 2, "107");
			} else {
				int id = item.id;
				// Mode 102 sets the one-click action, 100 the double-click and 101 the long-click;
				// any other mode assigns nothing but still calls back.
				if (mode == 102) {
					GestureConfig.getInstance().setOneClickAction(id);
				} else if (mode == 100) {
					GestureConfig.getInstance().setDoubleClickAction(id);
				} else if (mode == 101) {
					GestureConfig.getInstance().setLongClickAction(id);
				}

				String name = context.getString(item.nameRes);
				// callback is used without a null check, so the constructor must receive a
				// non-null one.
				callback.onSelected(name, mode);
			}
		}
	}
}
