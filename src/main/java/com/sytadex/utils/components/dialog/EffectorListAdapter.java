/*
 * Lists the effects from EffectManager with no keys, so each row position doubles as the id into
 * that list. The constructor reads a flag from the "config_file" preferences to decide whether new
 * tags are shown, then clears it, so the tags appear only on the first adapter built. Selecting an
 * effect either applies it and notifies SuspendedService, or saves it, depending on its prime flag
 * and the purchase state.
 */
package com.sytadex.utils.components.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.utils.components.effector.manager.EffectManager;
import com.sytadex.utils.components.effector.model.EffectorInfo;

public class EffectorListAdapter extends ChoiceListAdapter {

	SharedPreferences prefs;

	public EffectorListAdapter(Context context) {
		super(context);
		if (context != null) {
			items = EffectManager.getInstance().getEffectList();
			prefs = this.context.getSharedPreferences(
					"config_file",
					Context.MODE_PRIVATE
							| Context.MODE_MULTI_PROCESS);
			showNewTag = prefs.getBoolean(
					"is_show_new_effector_tag", true);
			// commit writes the flag synchronously, so adapters built later read false and hide
			// the new tags.
			if (showNewTag) {
				prefs.edit()
						.putBoolean(
								"is_show_new_effector_tag",
								false).commit();
			}
		}
	}

	@Override
	public void onItemSelected(int id) {
		EffectorInfo info = (EffectorInfo) items.get(id);
		if (info != null) {
			// A prime effect without a purchase goes through setEffect and a message with what 201
			// and arg1 701 sent to SuspendedService, instead of saveEffect.
			if (info.prime && !ProKeyChecker.isPurchased(context)) {
				EffectManager.getInstance().setEffect(info.id);

				// Notify the suspended service of the change.
				Message msg = Message.obtain();
				msg.what = 201;
				msg.arg1 = 701;
				SuspendedService.sendMessage(msg);
			} else {
				EffectManager.getInstance().saveEffect(info.id);
			}
		}
	}
}
