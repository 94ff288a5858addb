/*
 * Runs the pick flow that lets the user add an app shortcut or a widget, then passes the chosen
 * item on through StatisticsAgent messages. onCreate and onNewIntent read the target (folder or
 * not, folder id) and the choice type, then start one of two pickers. Every later step arrives in
 * onActivityResult, keyed by request code: 1 is the shortcut-creator chooser, 2 the chosen
 * creator's reply, 3 the widget picker and 4 widget configuration. The isFolder and folderId
 * values set at launch decide which message each flow sends at its end, and a cancelled step or
 * null result finishes the activity.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.appwidget.AppWidgetDisplayActivity;
import com.sytadex.go.toucher.appwidget.AppWidgetHelper;
import com.sytadex.go.toucher.appwidget.AppWidgetItem;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.AndroidUtils;

/**
 * 选择快捷方式或小部件的activity
 */
public class ChoiceShortCutOrWidgetActivity extends Activity {

	/**
	 * True when the picked item goes into a folder; chooses the message sent at the end of each
	 * flow.
	 */
	private boolean isFolder = false;
	/**
	 * Folder key stored in the item's installTime for folder additions; -1 when the extra is
	 * absent.
	 */
	private long folderId;
	/**
	 * Copied into shortcutItem.position when a shortcut is added to a folder.
	 */
	private int targetIndex = -1;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getApplicationContext().getSharedPreferences("config_file", 7);
		Intent data = getIntent();
		isFolder = data.getBooleanExtra("is_folder", false);
		folderId = data.getLongExtra("folder_id", -1L);

		// Only 2 starts the widget picker; a missing extra defaults to 1, and 1 or any other value
		// starts the shortcut picker.
		int type = data.getIntExtra("choice_type", 1);
		if (type == 2) {
			startWidgetPick();
		} else {
			startShortcutPick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the same extras as onCreate, so a reused instance starts a fresh pick for the
		// new target instead of keeping the old one.
		isFolder = intent.getBooleanExtra("is_folder", false);
		folderId = intent.getLongExtra("folder_id", -1L);
		int type = intent.getIntExtra("choice_type", 1);
		if (type == 2) {
			startWidgetPick();
		} else {
			startShortcutPick();
		}
	}

	private void startShortcutPick() {
		// The system chooser lists activities that handle ACTION_CREATE_SHORTCUT and returns the
		// intent of the one chosen.
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		pickIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.choice_shortcut));
		try {
			startActivityForResult(pickIntent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startWidgetPick() {
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		// The id comes from the app's own widget host before picking, because the widget picker
		// binds the chosen provider to the id it is given and returns that id in its result.
		int appWidgetId = AppWidgetHelper.getInstance().getWidgetHost().allocateAppWidgetId();
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		startActivityForResult(pickIntent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result ends the flow whatever the request code, so the handlers below can rely on
		// data being present.
		if (data == null) {
			finish();
			return;
		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The chooser's result is itself the launch intent of the chosen shortcut creator;
				// its reply comes back as request code 2.
				startPickActivity(data, 2);
			} else {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				handleShortcutPick(data);
			} else {
				finish();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				handleWidgetPick(data);
			} else {
				finish();
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				handleWidgetConfigured(data);
			} else {
				finish();
			}
		}
	}

	private void handleWidgetPick(Intent data) {
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo info = AppWidgetHelper.getInstance().getProviderInfo(appWidgetId);
		// Providers with a configure activity are configured first under request code 4; otherwise
		// the pick result, which carries the same EXTRA_APPWIDGET_ID, goes straight into the
		// code-4 branch, so both paths end in handleWidgetConfigured.
		if (info.configure != null) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(info.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivityForResult(intent, 4);
		} else {
			onActivityResult(4, RESULT_OK, data);
		}
	}

	private void handleWidgetConfigured(Intent data) {
		Bundle extras = data.getExtras();
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetHelper widgethelper = AppWidgetHelper.getInstance();
		AppWidgetItem item = widgethelper.createWidgetItem(appWidgetId);
		if (isFolder) {
			// For folder additions the folder id travels in installTime.
			item.installTime = folderId;
			StatisticsAgent.sendMessage(1, this, 84, -1, new Object[] { item });
		} else {
			StatisticsAgent.sendMessage(7, this, 49, -1, new Object[] { item });
		}

		// Opens the display screen for the new widget id; a launch failure is ignored, so the
		// activity still finishes.
		Intent intent = new Intent(getApplicationContext(), AppWidgetDisplayActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
		finish();
	}

	private void handleShortcutPick(Intent data) {
		if (data != null) {
			Context context = getApplicationContext();
			// Builds the item from the shortcut creator's reply intent.
			ShortcutItem shortcutItem = AndroidUtils.createShortcutItem(context, data);
			SuspendedService.sendLayoutMessage(0, -1);
			if (isFolder) {
				shortcutItem.position = targetIndex;
				shortcutItem.installTime = folderId;
				StatisticsAgent.sendMessage(1, this, 81, -1, new Object[] { shortcutItem });
			} else {
				StatisticsAgent.sendMessage(7, this, 47, -1, new Object[] { shortcutItem });
			}
			finish();
		}

	}

	private void startPickActivity(Intent data, int requestCode) {
		startActivityForResult(data, requestCode);
	}
}
