/*
 * An AppItem of type 2 that holds a shortcut's intent, label and icon resource. It starts the
 * shortcut by broadcasting the intent as a URI string when either of two key packages is
 * installed, and otherwise opens the pay screen. Two items are equal when both have a non-null
 * title and intent, their titles match, and their intents match under Intent.filterEquals.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.content.Context;
import android.content.Intent;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.utils.AndroidUtils;

public class ShortcutItem extends AppItem {
	
	/* the shortcut icon resource */
    public Intent.ShortcutIconResource iconResource; 
    public Intent intent;
    public CharSequence label;
	
	public ShortcutItem() {
		super();
		this.type = 2;
	}
	
	@Override
	public void launch(Context context) {
		if (intent != null && context != null) {
			// The flag is added to the stored intent before the check, so it is part of the URI
			// that is sent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (ProKeyChecker.isPackageInstalled(context, "com.sytadex.go.toucherpro.key") || ProKeyChecker.isPackageInstalled(context, "com.sytadex.go.toucherpro.key.getjar")) {
				Intent pro = new Intent("key_for_start_shortcut_action");
				pro.putExtra("key_for_start_shortcut_intent", AndroidUtils.intentToUri(intent));
				context.sendBroadcast(pro);
				
			} else {
				ProKeyChecker.openPayActivity(context, 1, "104");
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// filterEquals compares action, data, type, component and categories but not extras, so
		// shortcuts that differ only in extras count as equal.
		return (o != null && title != null && intent != null) 
				? (o instanceof ShortcutItem && ((AppItem)o).title != null && ((ShortcutItem)o).intent != null && title.equals(((AppItem)o).title) && intent.filterEquals(((ShortcutItem)o).intent))
				: false;
	}
}
