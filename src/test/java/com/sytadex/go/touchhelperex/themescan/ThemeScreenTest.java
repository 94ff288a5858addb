package com.sytadex.go.touchhelperex.themescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytadex.go.toucher.diypoint2.DiyPointManager;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.theme.ThemeStoreLoader;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the theme screen (ThemeManageActivity), reached as a user reaches them: the app
 * starts, its settings screen opens the theme screen, whose tabs list the featured themes, the
 * installed ones and the touch points.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {

	private static final String KNOBS = "com.example.theme.knobs";

	private AppHost host;
	private ThemeManageActivity screen;

	@Before
	public void freshSingletons() throws Exception {
		// Those of the theme screen that AppHost leaves; each keeps the context of its first user.
		reset(ThemeScanManager.class, "instance");
		reset(ThemeListManager.class, "instance");
		reset(ThemeStoreLoader.class, "instance");
		reset(DiyPointManager.class, "manager");
	}

	@After
	public void uninstall() {
		ThemePackages.uninstall(KNOBS);
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The app started as a user starts it; its settings screen's back button opens the theme screen. */
	private void openThemeScreen() {
		host = AppHost.launch();
		host.activity.findViewById(R.id.back_button).performClick();
		host.settle(300);
		for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null;) {
			if (ThemeManageActivity.class.getName().equals(next.getComponent().getClassName())) {
				screen = (ThemeManageActivity) host.start(next);
			}
		}
		host.settle(100);
	}

	private ThemeContainer openTab(int tabText, String container) {
		screen.findViewById(tabText).performClick();
		host.settle(300);
		return (ThemeContainer) AppHost.get(find(screen.getWindow().getDecorView(), ThemeManageView.class), container);
	}

	/** The cells that the tab's grid shows. */
	private static List<ItemThemeView> cells(ThemeContainer tab) {
		RecyclerView grid = (RecyclerView) tab.findViewById(R.id.theme_recyclerview);
		List<ItemThemeView> cells = new ArrayList<ItemThemeView>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add((ItemThemeView) grid.getChildAt(i));
		}
		return cells;
	}

	private static ItemThemeView cell(ThemeContainer tab, String packageName) {
		for (ItemThemeView cell : cells(tab)) {
			if (packageName.equals(cell.getThemeData().packageName)) {
				return cell;
			}
		}
		throw new AssertionError("no cell for " + packageName);
	}

	private static List<String> packages(ThemeContainer tab) {
		List<String> packages = new ArrayList<String>();
		for (ItemThemeView cell : cells(tab)) {
			packages.add(cell.getThemeData().packageName);
		}
		return packages;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The colour in the middle of what the drawable shows. */
	private static int colour(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int pointColour() {
		return colour(host.window(THImageView.class).getDrawable());
	}

	/** The panel's frame, which the theme's panel.xml background skins. */
	private View panelFrame() {
		return (View) AppHost.get(host.window(SuspendedContainer.class), "mainView");
	}

	@Test
	public void anInstalledThemeIsListedAndAppliedFromItsTab() throws Exception {
		ThemePackages.install("knobs", KNOBS);
		openThemeScreen();
		ThemeContainer installed = openTab(R.id.installed_theme_text, "installedContainer");
		assertEquals(java.util.Arrays.asList("com.sytadex.go.touchhelperex.theme.ui3",
				"com.sytadex.go.touchhelperex.theme.default", KNOBS), packages(installed));

		cell(installed, KNOBS).findViewById(R.id.imgbtn_get).performClick();
		host.settle(300);

		assertEquals(KNOBS, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertEquals(KNOBS + "_Knob", SettingsManager.getInstance(host.app).getPointSkin());
		assertEquals(0xFFC62828, pointColour());
		assertEquals("knobs_bg", ThemeManager.getInstance().getPointStyle().label);
		assertEquals(0xFF2E7D32, colour(panelFrame().getBackground()));
		assertTrue(cell(installed, KNOBS).getThemeData().enabled);
	}

	@Test
	public void anInstalledThemeOpensItsDetailAndIsAppliedFromIt() throws Exception {
		ThemePackages.install("knobs", KNOBS);
		openThemeScreen();
		cell(openTab(R.id.installed_theme_text, "installedContainer"), KNOBS).performClick();
		ThemeDetailActivity detail = (ThemeDetailActivity) host.start(shadowOf(host.app).getNextStartedActivity());
		host.settle(100);

		ThemeDetailScan previews = (ThemeDetailScan) detail.findViewById(R.id.theme_detail_image);
		assertEquals(1, previews.getScreenCount());
		assertEquals(0xFF1565C0, colour(((ImageView) previews.getChildAt(0).findViewById(R.id.image)).getDrawable()));

		detail.findViewById(R.id.theme_update).performClick();
		assertEquals(KNOBS + ".Settings", shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.theme_apply).performClick();
		host.settle(300);
		assertTrue(detail.isFinishing());
		assertEquals(KNOBS, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertEquals(0xFFC62828, pointColour());
		assertEquals(0xFF2E7D32, colour(panelFrame().getBackground()));
	}

	@Test
	public void theApplyCommandOfAThemeAppAppliesIt() throws Exception {
		ThemePackages.install("knobs", KNOBS);
		openThemeScreen();
		ThemeContainer installed = openTab(R.id.installed_theme_text, "installedContainer");

		host.app.sendBroadcast(new Intent("com.sytadex.go.toucherpro.requst_apply_theme").putExtra("current_package", KNOBS));
		host.settle(300);

		assertEquals(KNOBS, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertEquals(0xFFC62828, pointColour());
		assertEquals(0xFF2E7D32, colour(panelFrame().getBackground()));
		assertTrue(cell(installed, KNOBS).getThemeData().enabled);
	}
}
