/*
 * Settings screen for paid extras: feedback, a market link for the key package, keeping an entry
 * in the notification area, and a keep-alive option gated by the pro key. Views are bound again in
 * every onResume, so checkbox states are re-read from preferences and SettingsManager each time
 * the screen returns. Row clicks call toggleChecked, which reports through onCheckedChanged, and
 * that is where changes are saved or refused. Turning the notification option off first asks for
 * confirmation, and only the dialog's positive button writes and broadcasts false.
 */
package com.sytadex.go.touchhelperex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.PrimePrefs;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.FeedbackActivity;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.components.dialog.UpdateDialog;

/**
 * 工具增值服务
 */
public class PrimeSettingActivity extends Activity implements OnClickListener, SettingItemView.CheckedChangeListener {
	private SettingItemView feedbackLayout;
	private SettingItemView rateLayout;
	private SharedPreferences prefs;
	private SettingItemView stayInNotificationLayout;
	/**
	 * Set from the launching intent's set_stay_in_notification extra. When true, the next
	 * bindViews toggles the notification row once and then clears the flag.
	 */
	private boolean openStayInNotification = false;
	private LinearLayout backButton;
	private DefaultDialog stayInNotificationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_prime_layout);

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			openStayInNotification = bundle.getBoolean("set_stay_in_notification", false);
		}
		prefs = PrimePrefs.getPrimePreferences();

	}

	/**
	 * Hides the notification row on non-pro builds. It runs after bindViews in onResume, so the
	 * row fields are already set.
	 */
	private void updateStayInNotificationVisibility() {
		if (!DeviceUtils.isProBuild) {
			if (stayInNotificationLayout != null && rateLayout != null) {
				stayInNotificationLayout.setVisibility(View.GONE);
			}
		}
	}

	private SettingItemView unreadLayout;

	/**
	 * Each view is looked up once and cached, while listeners and checked states are set on every
	 * call. setChecked sets the initial state because, unlike toggleChecked, it does not call the
	 * listener.
	 */
	private void bindViews() {
		if (feedbackLayout == null) {
			feedbackLayout = (SettingItemView) findViewById(R.id.feedback_layout);
		}
		feedbackLayout.setOnClickListener(this);

		if (rateLayout == null) {
			rateLayout = (SettingItemView) findViewById(R.id.rate_layout);
		}
		rateLayout.setOnClickListener(this);

		if (stayInNotificationLayout == null) {
			stayInNotificationLayout = (SettingItemView) findViewById(R.id.stay_in_notification_layout);
		}
		stayInNotificationLayout.setOnClickListener(this);
		// Defaults to true when the key was never written.
		stayInNotificationLayout.setChecked(prefs.getBoolean("prime_key_for_stay_in_notification", true));
		stayInNotificationLayout.setOnCheckedChangeListener(this);

		if (openStayInNotification) {
			// Goes through toggleChecked so that the normal save or confirmation path in
			// onCheckedChanged runs. Starting from true, this opens the confirmation dialog.
			stayInNotificationLayout.toggleChecked();
			openStayInNotification = false;
		}

		if (backButton == null) {
			backButton = (LinearLayout) findViewById(R.id.back_button);
		}
		backButton.setOnClickListener(this);
		
		if (unreadLayout == null) {
			unreadLayout = (SettingItemView) findViewById(R.id.unread_layout);
		}
		SettingsManager mgr = SettingsManager.getInstance(this.getApplicationContext());
		// Shown checked only when keep-alive is stored and the pro key is unlocked, so a stored
		// true without the key shows unchecked.
		unreadLayout.setChecked(mgr.isKeepAlive() && ProKeyChecker.isProKeyUnlocked(this.getApplicationContext()));
		unreadLayout.setOnClickListener(this);
		unreadLayout.setOnCheckedChangeListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindViews();
		updateStayInNotificationVisibility();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.unread_layout:
				if (unreadLayout != null) {
					unreadLayout.toggleChecked();
				}
				break;
			case R.id.feedback_layout:
				openFeedback();
				break;
			case R.id.rate_layout:
				// Prefers the main key package, then the alternate one. If neither is installed,
				// null is passed to openMarket, which then opens nothing.
				String proPkg = null;
				if (ProKeyChecker.isPackageInstalled(getApplicationContext(), "com.sytadex.go.toucherpro.key")) {
					proPkg = "com.sytadex.go.toucherpro.key";
				} else if (ProKeyChecker.isPackageInstalled(getApplicationContext(), "com.sytadex.go.toucherpro.key.getjar")) {
					proPkg = "com.sytadex.go.toucherpro.key.getjar";
				}
				AppLauncherUtils.openMarket(this, proPkg);
				break;
			case R.id.stay_in_notification_layout:
				if (stayInNotificationLayout != null) {
					stayInNotificationLayout.toggleChecked();
				}
				break;
			case R.id.back_button:
				finish();
				break;
		}
	}

	@Override
	public void onCheckedChanged(SettingItemView v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.unread_layout:
			// Checking without an unlocked key opens the upgrade screen and reverts the box with
			// setChecked, which does not call back here. Otherwise keep-alive is saved and a
			// statistics event is sent, with 0 for on and 1 for off.
			if (isChecked && !ProKeyChecker.isProKeyUnlocked(this.getApplicationContext())) {
				showUpdateDialog(this.getApplicationContext());
				if (unreadLayout != null) {
					unreadLayout.setChecked(false);
				}
			} else {
				SettingsManager mgr = SettingsManager.getInstance(this.getApplicationContext());
				mgr.setKeepAlive(isChecked);
				StatisticsAgent.sendMessage(3, this, 301, (isChecked ? 0 : 1));
			}
			break;
		case R.id.stay_in_notification_layout:
			// Only turning the option on is saved and broadcast right away.
			if (isChecked) {
				prefs.edit().putBoolean("prime_key_for_stay_in_notification", isChecked).commit();
				PrimePrefs.broadcastStayInNotification(isChecked);
			} else {
				showStayInNotificationDialog();
			}
			break;
		}
	}

	/**
	 * Records a prime statistics entry, then starts UpdateDialog with dialog type 2 and entrance
	 * id 113. NEW_TASK is required because an application context starts the activity.
	 */
	private void showUpdateDialog(Context context) {
		ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).uploadPrimeStatistics("g001", 1, "113");
		Intent i = new Intent(context, UpdateDialog.class);
		i.putExtra("dialog_type", 2);
		i.putExtra("entrance_id", "113");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * The dialog is created once and reused, with its buttons and listeners set again on each
	 * show. Cancelling or pressing the negative button re-checks the row without saving, while the
	 * positive button stores false and broadcasts it.
	 */
	private void showStayInNotificationDialog() {
		if (stayInNotificationDialog == null) {
			stayInNotificationDialog = new DefaultDialog(this);
		}

		stayInNotificationDialog.setTitle(R.string.setting_stay_in_notification_dialog_title);
		stayInNotificationDialog.setContentText(R.string.setting_stay_in_notification_dialog_msg_for_prime);
		stayInNotificationDialog.setPositiveButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != stayInNotificationLayout) {
					prefs.edit().putBoolean("prime_key_for_stay_in_notification", false).commit();
					PrimePrefs.broadcastStayInNotification(false);
				}
			}
		});
		stayInNotificationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != stayInNotificationLayout) {
					stayInNotificationLayout.setChecked(true);
				}
			}
		});
		stayInNotificationDialog.setNegativeVisibility(View.VISIBLE);
		stayInNotificationDialog.setNegativeButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != stayInNotificationLayout) {
					stayInNotificationLayout.setChecked(true);
				}
			}
		});

		stayInNotificationDialog.show();
	}

	/**
	 * Starts the feedback screen with entrance value 1. A failure to start it is logged rather
	 * than thrown.
	 */
	private void openFeedback() {
		try {
			Intent intent = new Intent(this, FeedbackActivity.class);
			intent.putExtra("entrance_for_feedback", 1);
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.logException("PrimeSettingActivity", e);
		}
	}
}
