/*
 * Shows the detail screen for one theme in one of two modes, chosen by the detailModel intent
 * extra. Mode 1 asks ThemeRecommendLoader for the item named by the appid extra, and resultHandler
 * then passes the returned DrawableItem to the detail view or shows a toast and finishes. Any
 * other mode looks up the item by package name in the theme manager's map. It also registers a
 * receiver that closes the screen when a matching theme package is removed. initDetail runs on
 * create, resume and restart but builds the view only once, and onDestroy releases the view and
 * the receiver.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeRecommendLoader;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.ScreenUtils;

import java.util.Map;

/**
 * 主题详情页
 */
public class ThemeDetailActivity extends Activity {

	private ThemeDetailView detailView;
	/**
	 * 1 means an item fetched through ThemeRecommendLoader; any other value, including the default
	 * 0, means a lookup in the local theme map.
	 */
	private int detailModel;
	private String pkgName;
	private String packageId;
	private String appId;
	private String themeTitle = "";
	/**
	 * Starts true; showDetail clears it and showLoading sets it. onConfigurationChanged re-shows
	 * the detail only while it is false.
	 */
	private boolean isLoading = true;
	private DrawableItem themeItem;
	private BroadcastReceiver packageReceiver;
	/**
	 * what 1 carries the loaded item in obj and what 2 reports a failure; other codes are ignored.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A missing result, or one that is not a DrawableItem, is handled like a failure:
				// a toast, then finish.
				if (null == msg.obj || !(msg.obj instanceof DrawableItem)) {
					Toast.makeText(ThemeDetailActivity.this,
							R.string.http_exception, 600).show();
					ThemeDetailActivity.this.finish();
					return;
				}
				showLoading();
				themeItem = (DrawableItem) msg.obj;
				if (null != detailView) {
					detailView.onThemeChanged(themeItem);
				}
				break;
			case 2:
				Toast.makeText(ThemeDetailActivity.this,
						R.string.theme_get_detailinfo_failed, 600).show();
				ThemeDetailActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 设置orientation
		 */
		updateOrientation();

		initDetail();
	}

	private void initDetail() {
		ScreenUtils.initIfNeeded(this);
		// Because of the null check, repeated calls from onResume and onRestart do nothing once
		// the view exists.
		if (null == detailView) {
			detailView = (ThemeDetailView) LayoutInflater.from(this).inflate(
					R.layout.theme_detail, null);
			setContentView(detailView);
			Intent intent = getIntent();
			detailModel = intent.getIntExtra("detailModel", 0);
			pkgName = intent.getStringExtra("pkgname");
			appId = intent.getStringExtra("appid");
			if (detailModel == 1) {
				themeTitle = intent.getStringExtra("themeTitle");

				DrawableItem detailItem = new DrawableItem();
				detailItem.packageName = pkgName;
				detailItem.imagePath = packageId;

				// The item arrives later through resultHandler, while the detail is shown at once
				// with the title from the intent.
				ThemeRecommendLoader.requestThemeDetail(this, appId,
						0, resultHandler);
				showDetail();
			} else {
				showLoading();
				registerPackageReceiver();
				ThemeManager theme = ThemeManager.getInstance();
				Map themeMap = theme.loadThemeMap(this);
				// The map is keyed by package name. A missing key leaves themeItem null, and the
				// null is passed to the view unchanged.
				themeItem = (DrawableItem) themeMap.get(pkgName);
				detailView.onThemeChanged(themeItem);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateOrientation();
		initDetail();
		if (detailView != null) {
			detailView.clearState();
		}

	}

	private void registerPackageReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		// Requests the highest receiver priority for these package broadcasts.
		intentFilter.setPriority(Integer.MAX_VALUE);
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					String app = intent.getDataString();
					// The data string has the form package:<name>, so this substring test matches
					// any removed package whose name contains the theme prefix.
					if (app.contains("com.sytadex.go.touchhelperex.theme")) {
						// 卸载
						finish();
						// Tells the manage screen to refresh its list after a theme package is
						// removed.
						ThemeManageActivity.needsRefresh = true;
					}
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				}
			}
		};
		// If registration throws, the receiver is unregistered and registered once more, and a
		// second failure is only logged.
		try {
			registerReceiver(packageReceiver, intentFilter);
		} catch (Throwable t) {
			try {
				unregisterReceiver(packageReceiver);
				registerReceiver(packageReceiver, intentFilter);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initDetail();
	}

	@Override
	protected void onDestroy() {
		if (null != detailView) {
			detailView.release();
			detailView = null;
		}
		// The receiver exists only in the local-theme mode, hence the null check.
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Recalculates the layout only when the static flag changes. Width not greater than height
	 * sets the flag true and runs the portrait calculation; otherwise the flag goes false and the
	 * landscape calculation runs.
	 */
	private void updateOrientation() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (dm.widthPixels <= dm.heightPixels) {
			if (!ThemeLayoutCalculator.isLandscape) {
				ThemeLayoutCalculator.setLandscape(true);
				ThemeLayoutCalculator.getInstance(this).calcPortraitLayout();
			}
		} else {
			if (ThemeLayoutCalculator.isLandscape) {
				ThemeLayoutCalculator.setLandscape(false);
				ThemeLayoutCalculator.getInstance(this).calcLandscapeLayout();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is forwarded to the detail view, and returning false leaves the key to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != detailView) {
				detailView.onBackPressed();
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateOrientation();

		if (!isLoading) {
			showDetail();
		}

		// After a configuration change the view goes back to its first screen and redraws the
		// current item.
		detailView.setCurrentScreen(0);
		detailView.onThemeChanged(themeItem);

	}

	private void showDetail() {
		isLoading = false;
		if (detailView != null) {
			detailView.findViewById(R.id.theme_detail_loading).setVisibility(
					View.GONE);
			detailView.findViewById(R.id.theme_detail).setVisibility(
					View.VISIBLE);
			detailView.showTitle(themeTitle, pkgName);
		}
	}

	private void showLoading() {
		isLoading = true;
		if (detailView != null) {
			detailView.findViewById(R.id.theme_detail_loading).setVisibility(
					View.GONE);
			detailView.findViewById(R.id.detail_buttons).setVisibility(
					View.VISIBLE);
			detailView.findViewById(R.id.theme_detail).setVisibility(
					View.VISIBLE);
		}
	}
}
