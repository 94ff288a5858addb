/*
 * Builds the theme screen from an inflated DrawerLayout, with a ThemeManageView as content and the
 * layout's ThemeMenuView as the drawer. Construction shows a one-time notice overlay and registers
 * a broadcast receiver for purchase and uninstall actions; each action refreshes the prime button
 * and the VIP state. Scan callbacks set and clear the static menuAnimating flag, which onClick
 * reads to decide between opening and closing the menu, and the next layout pass clears it. Call
 * onDestroy to unregister the receiver and release the manage view.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.utils.ScreenUtils;

public class ThemeSettingView extends RelativeLayout implements View.OnClickListener, ThemeScanCallback {

	private LayoutInflater inflater;

	private LinearLayout drawerToggle;

	private RelativeLayout settingsContainer;

	/**
	 * Ignores a null caller; otherwise starts the settings activity from the given context.
	 */
	public static void openSettings(Context caller) {
		if (caller != null) {
			caller.startActivity(new Intent(caller, TouchHelperSettingActivity.class));
		}
	}

	/**
	 * Static, so every instance shares it; onScanStart sets it, and onScanStop or the next layout
	 * pass clears it.
	 */
	private static boolean menuAnimating;

	private int topOffset;
	private static int menuWidth;
	private ThemeManageView manageView;
	private RectF menuBounds;
	private ThemeSettingNoticeView noticeView;
	private ImageView primeIcon;
	private ImageView settingsIcon;
	private ImageView badgeView;
	private BroadcastReceiver refreshReceiver;
	private ImageView arrowIcon;
	/**
	 * The receiver is registered on this constructor context, and onDestroy unregisters it from
	 * the same context.
	 */
	private Context appContext;

	public ThemeSettingView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		appContext = context;

		// initViews runs first so that manageView exists before any broadcast reaches
		// updatePrimeButton, which dereferences it.
		initViews();
		registerRefreshReceiver();
	}

	private void initViews() {
		inflateLayout();
		SharedPreferences sp = getContext().getSharedPreferences("config_file", Context.MODE_MULTI_PROCESS);
		// The flag is cleared as soon as the notice is added, so later constructions skip it even
		// if it was never dismissed.
		if (sp.getBoolean("theme_menu_notice_need_show", true)) {
			noticeView = new ThemeSettingNoticeView(getContext());
			noticeView.setOnClickListener(this);
			LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Added after the drawer layout, so it is drawn on top of it.
			this.addView(noticeView, rl);
			sp.edit().putBoolean("theme_menu_notice_need_show", false).commit();
		}
		menuWidth = getResources().getDimensionPixelSize(R.dimen.theme_menu_width);
		// The bounds span the menu width from topOffset down to the screen height.
		menuBounds = new RectF(0, topOffset, getMenuWidth(), ScreenUtils.getScreenHeight());
	}

	private void inflateLayout() {
		// Inflated with a null root, so the size is given explicitly when it is added below.
		final DrawerLayout drawerLayout = (DrawerLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.theme_main_activity_layout, null);
		final FrameLayout content = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		manageView = new ThemeManageView(getContext(), 0);
		manageView.setMenuCallback(this);
		manageView.setmDrawerLayout(drawerLayout);
		// The cast requires the menu view to be the drawer layout's second child.
		ThemeMenuView menuView = (ThemeMenuView) drawerLayout.getChildAt(1);
		menuView.setmDrawerLayout(drawerLayout);
		content.addView(manageView, contentParams);
		addView(drawerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void registerRefreshReceiver() {
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Uninstall turns stats off. A paid broadcast turns them on only if the purchase
				// check passes. The button is refreshed in both cases.
				if ("com.sytadex.go.touchhelperex.theme.ref_key_uninstall.action".equals(action)) {
					TouchHelperApplication.getInstance().deactivateStats();
					updatePrimeButton();
				} else if ("com.sytadex.go.touchhelperex.theme.ref_key_paid.action".equals(action)) {
					if (ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) {
						TouchHelperApplication.getInstance().activateStats(true);
					}
					updatePrimeButton();
				}

			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sytadex.go.touchhelperex.theme.ref_key_paid.action");
		intentFilter.addAction("com.sytadex.go.touchhelperex.theme.ref_key_uninstall.action");
		appContext.registerReceiver(refreshReceiver, intentFilter);

	}

	private void updatePrimeButton() {
		this.manageView.refreshVipState();
		// Unpaid shows a clickable prime icon that leads to payment; paid shows a non-clickable
		// one. A null icon is skipped.
		if (!ProKeyChecker.isPurchased(TouchHelperApplication.getAppContext())) {
			if (primeIcon != null) {
				primeIcon.setImageResource(R.drawable.prime_unpaid);
				primeIcon.setClickable(true);
			}
		} else {
			// has vip
			if (primeIcon != null) {
				primeIcon.setImageResource(R.drawable.prime_paid);
				primeIcon.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (drawerToggle == v) {
			// Opens the menu and hides the arrow when no scan is flagged; while one is flagged,
			// asks to close instead.
			if (!menuAnimating) {
				arrowIcon.setVisibility(INVISIBLE);
				manageView.setMenuOpen(true);
			} else {
				manageView.setMenuOpen(false);
			}
		} else if (v == settingsContainer || v == settingsIcon) {
			openSettings(getContext());
		} else if (v.getId() == R.id.theme_prime_image) {
			if (!ProKeyChecker.isPurchased(getContext())) {
				ProKeyChecker.openPayActivity(getContext(), 0, "101");
			}
		} else if (v == noticeView) {
			noticeView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Any layout pass clears the flag.
		if (menuAnimating) {
			menuAnimating = false;
		}
	}

	public void refresh() {
		if (badgeView != null) {
			// The badge shows only when paid themes exist; a null badge skips this and goes
			// straight to the button refresh.
			if (ThemeManager.getInstance().hasPaidThemes(appContext)) {
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setVisibility(View.INVISIBLE);
			}
		}
		updatePrimeButton();
		manageView.refreshVipState();
	}

	@Override
	public void onScanStart() {
		menuAnimating = true;
	}

	@Override
	public void onScanProgress() {
	}

	@Override
	public void onScanStop() {
		menuAnimating = false;
		// arrowIcon may be unset, so it is shown only when present.
		if (arrowIcon != null) {
			arrowIcon.setVisibility(VISIBLE);
		}
	}

	static int getMenuWidth() {
		return menuWidth;
	}

	public void onPause() {
	}

	public void setManagePosition(int pos) {
		if (manageView != null) {
			manageView.setCurrentTab(pos);
		}
	}

	public void onDestroy() {
		// Nulling the receiver makes a second onDestroy call skip the unregister.
		if (refreshReceiver != null && appContext != null) {
			appContext.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (manageView != null) {
			manageView.destroy();
		}
	}

	public void setEditMode(boolean edit) {
		if (manageView != null) {
			manageView.refreshFeaturedTab(edit);
		}
	}

	public void setTheme(PictureItem item) {
		if (manageView != null) {
			manageView.setHotThemeData(item);
		}
	}

}
