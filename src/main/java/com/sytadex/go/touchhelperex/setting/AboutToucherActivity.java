/*
 * Shows an about screen with three rows: checking for an update, opening the user guide in a
 * browser, and sharing the app with an image. An update check opens a progress dialog and
 * registers a listener on the UpgradeManager singleton. Each listener callback posts message code
 * 0, 1 or 2 to updateHandler, which rewrites that same dialog from the stored upgrade info.
 * Sharing first makes sure a JPEG copy of a bundled drawable exists on external storage, then
 * hands its file URI to a chooser.
 */
package com.sytadex.go.touchhelperex.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeDownloadManager;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.upgrade.UpgradeInfo;
import com.sytadex.utils.upgrade.UpgradeManager;

import java.io.File;

public class AboutToucherActivity extends Activity implements OnClickListener {
	private RelativeLayout userGuideLayout;
	private SettingItemView checkUpdateLayout;
	private RelativeLayout shareUsLayout;

	/**
	 * Created anew on each update check and read later by updateHandler, which does nothing while
	 * it is null.
	 */
	private DefaultDialog updateDialog;
	private Handler updateHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_layout);

		// A Handler built without a Looper binds to the calling thread's looper, here the main
		// thread, so upgrade callbacks arriving on any thread become UI updates on it.
		this.updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (updateDialog != null) {
						UpgradeInfo info = UpgradeManager.getInstance().getUpgradeInfo();
						OnClickListener listener = null;
						String content = null;
						switch (msg.what) {
						// Codes 0 and 1 are handled alike. With no info, or with an equal version
						// code, the dialog reports no new version with an OK button that dismisses
						// it. Otherwise it shows the new version name and detail, and its button
						// opens the market page.
						case 0:
						case 1:
							if (info == null) {
								content = getString(R.string.ok);
								listener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										updateDialog.dismiss();
									}
								};
								updateDialog.setContentText(R.string.check_update_no_new_version);
								break;
							}
							int code = AppUtils2.getVersionCode(TouchHelperApplication.getAppContext(), TouchHelperApplication.getAppContext().getPackageName());
							// Only equality counts as up to date, so an installed code 12 against
							// an offered 11 still shows the new-version text.
							if (info.getVersionNumber() == code) {
								updateDialog.setContentText(R.string.check_update_no_new_version);
								content = getString(R.string.ok);
								listener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										updateDialog.dismiss();
									}
								};
							} else {
								String sb = getString(R.string.check_update_new_version, info.getVersionName());
								sb = sb + "\n" + info.getDetail();
								updateDialog.setContentText(sb);
								content = getString(R.string.check_update_title);
								listener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										AppLauncherUtils.openMarket(AboutToucherActivity.this, "market://details?id=" + "com.sytadex.go.toucherpro");
									}
								};
							}
							break;
						// Code 2 comes from onUpgradeError, and content and listener stay null on
						// this path.
						case 2:
							Toast.makeText(AboutToucherActivity.this, R.string.network_unstable, 0).show();
							updateDialog.dismiss();
						}
						// Runs for every code once a dialog exists, hiding the spinner set in
						// startCheckUpdate and installing the button chosen above.
						updateDialog.setProgressVisibility(View.GONE);
						updateDialog.setPositiveButton(content, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		checkUpdateLayout = (SettingItemView) findViewById(R.id.checkupdate_layout);
		checkUpdateLayout.setOnClickListener(this);
		// The long-press handler is attached only in debug mode, and the mode is checked again
		// when it fires. It then turns on stats, marks the app as paid and shows a long toast.
		if (DeviceUtils.isDebugMode(this)) {
			checkUpdateLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean handled = false;
					if (DeviceUtils.isDebugMode(TouchHelperApplication.getAppContext())) {
						handled = true;
						TouchHelperApplication app = TouchHelperApplication.getInstance();
						app.activateStats(true);
						ProKeyChecker.markPaidWithAppContext();
						Toast.makeText(app, "成功开启付费版！", Toast.LENGTH_LONG).show();
					}
					return handled;
				}

			});
		}
		checkUpdateLayout.setTipText("v" + AppUtils2.getVersionName(this, this.getPackageName()));

		userGuideLayout = (RelativeLayout) findViewById(R.id.userguide_layout);
		userGuideLayout.setOnClickListener(this);

		shareUsLayout = (RelativeLayout) findViewById(R.id.shareus_layout);
		shareUsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.checkupdate_layout:
				startCheckUpdate();
				break;
			case R.id.userguide_layout:
				AppUtils2.openUrl(this, "http://guide.example/?p=3265");
				break;
			case R.id.shareus_layout:
				shareApp();
				break;
		}
	}

	/**
	 * Resets the dialog to a titled spinner with empty text and no positive button until
	 * updateHandler fills it in.
	 */
	private void startCheckUpdate() {
		updateDialog = new DefaultDialog(this);
		updateDialog.show();
		updateDialog.setTitle(R.string.setting_check_update);
		updateDialog.setProgressVisibility(View.VISIBLE);
		updateDialog.setContentText("");
		updateDialog.setPositiveButton(null, null);

		UpgradeManager upManager = UpgradeManager.getInstance();
		upManager.setListener(new UpgradeManager.UpgradeListener() {
			@Override
			public void onUpgradeReady() {
				Message.obtain(updateHandler, 0).sendToTarget();
			}

			@Override
			public void onUpgradeCancelled() {
				Message.obtain(updateHandler, 1).sendToTarget();
			}

			@Override
			public void onUpgradeError() {
				Message.obtain(updateHandler, 2).sendToTarget();
			}
		});
		// The check is driven through ThemeDownloadManager.applyTheme with the UpgradeManager. A
		// result of -2 shows the network toast and closes the dialog at once.
		if (ThemeDownloadManager.getInstance(this).applyTheme(upManager) == -2) {
			Toast.makeText(this, R.string.network_unstable, 0).show();
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
		}
	}

	private void shareApp() {
		// If the image file cannot be provided, the share is abandoned and the unmounted-storage
		// message is shown.
		if (!prepareShareImage()) {
			Toast.makeText(this, getString(R.string.import_export_sdcard_unmounted), Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ExternalPaths.GoThemePaths.externalRoot + "/Toucher/icon/shareus.jpg")));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_share_us));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_toucher_content));
		intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(intent, getString(R.string.setting_share_us)));
	}
	
	/**
	 * Returns true when the file already exists, without rewriting it. Otherwise it takes the
	 * bundled drawable's bitmap and returns whether FileUtil.saveBitmap wrote it as a JPEG to that
	 * path.
	 */
	private boolean prepareShareImage() {
		boolean result = true;
		File shareImage = new File(ExternalPaths.GoThemePaths.externalRoot + "/Toucher/icon/shareus.jpg");
		if (!shareImage.exists()) {
			Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.drawable.shareus)).getBitmap();
			result = FileUtil.saveBitmap(image, ExternalPaths.GoThemePaths.externalRoot + "/Toucher/icon/shareus.jpg", Bitmap.CompressFormat.JPEG);
		}
		return result;
	}
}
