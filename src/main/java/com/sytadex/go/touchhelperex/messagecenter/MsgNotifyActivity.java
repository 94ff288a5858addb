package com.sytadex.go.touchhelperex.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sytadex.go.touchhelperex.mc.message.net.ServerApi;
import com.sytadex.go.touchhelperex.mc.message.util.StatsHelper;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;

public class MsgNotifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String appId = intent.getExtras().getString("appid");
		String actValue = intent.getExtras().getString("actValue");
		String from = intent.getExtras().getString("pkgname");
		String url = intent.getExtras().getString("cbackurl");
		intent.getExtras().getString("title");
		if (url!=null && !url.equals("")) {
			ServerApi.sendWithRetry(url);		
		}
		
		Intent i = null;
		if(actValue != null && actValue.startsWith("market://id=")) {
			String packageName = extractSuffix(actValue, "market://id=");
			if (AppUtils2.isGooglePlayInstalled(this)) {
				i = createMarketIntent(this, "market://details?id=" + packageName);
			} else {
				i = createWebIntent(this, "https://play.google.com/store/apps/details?id=" + packageName);
			}
			
			StatsHelper.reportStat(this,appId, "a002", 0, 0, from, null,"", 0);
		}

		if(i != null){
			startActivity(i);
		}
		finish();
	}
	
	/**
	 * 创建启动 Google Play 的intent
	 */
	public static Intent createMarketIntent(Context context, String param) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
		// Setting the package makes the URI open in the Play Store app rather than in any other
		// handler. NEW_TASK allows the intent to be started from a non-activity context.
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
		
	/**
	 * 创建启动网页的intent
	 */
	public static Intent createWebIntent(Context context, String param) {
		Intent intent = null;
		if (param != null) {
			Uri weburi = Uri.parse(param);
			
			if (weburi != null) {
				intent = new Intent(Intent.ACTION_VIEW, weburi);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		
		return intent;
	}
	
	/**
	 * Drops the first phrase.length() characters without checking that text starts with phrase.
	 * Returns null if either argument is null or if text is no longer than phrase.
	 */
	private static String extractSuffix(String text, String phrase) {
		String result = null;
		
		if (text == null || phrase == null) {
			return result;
		}
		
		if (text.length() > phrase.length()) {
			result = text.substring(phrase.length());
		}
		
		return result;
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
