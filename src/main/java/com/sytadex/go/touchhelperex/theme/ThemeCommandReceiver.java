package com.sytadex.go.touchhelperex.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver handling explicit theme management commands such as applying a selected theme package.
 */
public class ThemeCommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.sytadex.go.toucherpro.requst_apply_theme")) {
			String pkg = intent.getStringExtra("current_package");
			// A request without a package extra is ignored; no theme is applied and nothing is
			// broadcast.
			if (pkg != null) {
				ThemeManager.getInstance().applyTheme(context, pkg);
				// Broadcast follows apply so listeners refresh their selection after the theme is
				// set; a theme that the version or paid check refused is not set, and its
				// selection must not be (the theme screen stores the broadcast package as current).
				if (pkg.equals(ThemeManager.getInstance().getCurrentThemePackage(context))) {
					broadcastCurrentSelection(context, pkg);
				}
			}

		}
	}

	private void broadcastCurrentSelection(Context ctx, String tPkg) {
		Intent it = new Intent("com.sytadex.go.touchhelperex.theme.ref_curr_selected_item.action");
		it.putExtra("current_package", tPkg);
		ctx.sendBroadcast(it);
	}
}
