package com.sytadex.go.touchhelperex.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sytadex.go.utils.AppLauncherUtils;

/**
 * Broadcast receiver that handles the theme notification and opens the store page of the knobs theme.
 */
public class ThemeNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The theme notification is cancelled first, then the knobs theme store page opens, using
		// the market URI with the web URL as fallback.
		if (action.equals("com.sytadex.go.touchhelperex.themenotify.action")) {
			NotificationCanceller checker = new NotificationCanceller(context);
			checker.cancelNotification(context);

			String dmfGoodknobsUrl = "market://details?id=com.sytadex.go.touchhelperex.theme.knobs";
			Uri marketUri = Uri.parse(dmfGoodknobsUrl);
			Uri webUri = Uri.parse(AppLauncherUtils.toPlayStoreUrl(dmfGoodknobsUrl));
			AppLauncherUtils.openMarketOrWeb(context, marketUri, webUri);
		}
	}
}
