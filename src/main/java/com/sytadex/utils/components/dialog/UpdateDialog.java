/*
 * Activity that exists only to show one dialog, chosen by the "dialog_type" extra. Type 1, the
 * default, asks the user to update through the market; type 2 offers the pro key; type 3 lets the
 * user pick a battery app. Each dialog ends the activity with finish() when a choice is made or
 * the dialog is cancelled. Any other type shows nothing and leaves the activity open.
 */
package com.sytadex.utils.components.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.framework.message.StatisticsAgent;

public class UpdateDialog extends Activity {
	private String entranceId;
	private int dialogType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogType = getIntent().getIntExtra("dialog_type", 1);
		if(dialogType == 2){
			// entranceId is read only for type 2 and falls back to "111" when absent. It is sent
			// with statistics and saved by the pro-key button.
			entranceId = getIntent().getStringExtra("entrance_id");
		}
		if(entranceId == null){
			entranceId = "111";
		}
		switch (dialogType) {
		case 1:
			showUpdateDialog();
			break;

		case 2:
			showNotificationDialog();
			break;
		case 3:
			showBatteryDialog();
			break;
		default:
			break;
		}
	}
	
	private void showBatteryDialog(){
		final ChoiceDialog dialog = new ChoiceDialog(this);
		Resources res = getResources();
		final String[] items = new String[] {
				res.getString(R.string.go_battery),
				res.getString(R.string.system_battery) };
		// items, iconDrawables and packages are parallel arrays: the index passed to the choice
		// listener picks the package to open.
		final Drawable[] iconDrawables = {res.getDrawable(R.drawable.go_battery),
				res.getDrawable(R.drawable.system_battery)};
		final String[] packages = {"com.sytadex.go.launcherex.gowidget.gopowermaster", "system.battery"};
		
		dialog.show();
		dialog.setTitle(R.string.select_battery_title);
		dialog.setItemsWithIcons(items, iconDrawables, -1, false);
		dialog.setOnChoiceListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dl, int which) {
						// Reports the chosen package, then opens it by name and ends the activity.
						StatisticsAgent.sendMessage(3, this, 302, -1,
								new Object[] { packages[which] });
						AndroidUtils.openAppByName(getApplicationContext(),
								packages[which]);
						finish();
					}
				});
		// Cancel and dismiss both call finish, so closing the dialog either way ends the activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();				
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	private void showUpdateDialog(){
		// DefaultDialog inflates its views in its constructor, so the title, text and button can
		// be set before show().
		final DefaultDialog dialog = new DefaultDialog(this);
		dialog.setTitle(R.string.update_dialog_title);
		dialog.setContentText(R.string.update_dialog_text);
		dialog.setPositiveButton(R.string.update_dialog_posbtn_text,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppLauncherUtils.openMarket(UpdateDialog.this,
								"market://details?id=" + "com.sytadex.go.toucherpro");
						dialog.dismiss();
						finish();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
	
	private void showNotificationDialog() {
		boolean needUpdate = false;
		// The update branch is offered only when the key is purchased but not yet unlocked.
		if (ProKeyChecker.isPurchased(getApplicationContext())
				&& !ProKeyChecker.isProKeyUnlocked(getApplicationContext())) {
			needUpdate = true;
		}

		final DefaultDialog dialog = new DefaultDialog(this);
		dialog.setTitle(R.string.notification_dialog_title);
		dialog.setContentText(R.string.notification_dialog_content);

		final boolean notifyUpdate = needUpdate;
		if (notifyUpdate) {
			dialog.setPositiveButton(R.string.notification_dialog_sure_for_update,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String proPkg = ProKeyChecker.getProKeyPackage();
							// A null package falls back to the standard key package; only the
							// getjar package gets its own market URL.
							if (proPkg == null)
								proPkg = "com.sytadex.go.toucherpro.key";
							String url = null;
							if (proPkg.equals("com.sytadex.go.toucherpro.key.getjar")) {
								url = "market://details?id=com.sytadex.go.toucherpro.key.getjar&referrer="
										+ "utm_source%3Dtoucherpro" + "%26utm_medium%3Dad"
										+ "%26utm_campaign%3Dunread";
							} else {
								url = "market://details?id=com.sytadex.go.toucherpro.key&referrer="
										+ "utm_source%3Dtoucherpro" + "%26utm_medium%3Dad"
										+ "%26utm_campaign%3Dunread";
							}
							if (url == null)
								url = "";
							AppLauncherUtils.openMarket(UpdateDialog.this, url);
							dialog.dismiss();
							finish();
						}
					});
		} else {
			dialog.setPositiveButton(R.string.notification_dialog_sure, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToucherStatisticsManager.getInstance(getApplicationContext()).uploadPrimeStatistics(
							"j000", 0, entranceId);
					
					String url = "market://details?id=" + "com.sytadex.go.toucherpro.key"
							+ "&referrer=" + "utm_source%3Dtoucherpro"
							+ "%26utm_medium%3Dad" + "%26utm_campaign%3Dunread";
					
					// If the key app is installed with an accepted version and not yet purchased,
					// its guide screen opens instead of the market. A failure to start that screen
					// is ignored.
					if(!ProKeyChecker.isPurchased(getApplicationContext())
							&& ProKeyChecker.isPackageInstalled(getApplicationContext(),
									"com.sytadex.go.toucherpro.key")
							&& ProKeyChecker.isPackageVersionOk(getApplicationContext(),
									"com.sytadex.go.toucherpro.key")){
						Intent intent = new Intent();
						intent.setClassName("com.sytadex.go.toucherpro.key", "com.sytadex.go.toucherpro.key.GuideMainActivity");
						try {
							startActivity(intent);
						} catch (Exception e) {}
					}else{
						if (url == null) {
							url = "";
						}
						AppLauncherUtils.openMarket(UpdateDialog.this, url);
					}
					// Runs on both paths, after the key app or the market has been opened.
					ProKeyChecker.saveEntranceId(entranceId);
					ProKeyChecker.recheckPaidStatus(UpdateDialog.this);
					dialog.dismiss();
					finish();
				}
			});
		}

		// Cancelling, for example with back, finishes the activity; the button handlers finish it
		// themselves.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

}
