/*
 * Runs the theme screen end to end under Robolectric. AppHost launches the app, a click opens
 * ThemeManageActivity, and the tests drive its featured, installed and points tabs, the theme
 * detail screen, the DIY point crop flow and the theme notification. Installed themes come from
 * ThemePackages and featured ones from a LocalServer holding one theme with its icon and previews.
 * Success is judged by what SettingsManager stores and by the centre colour of the drawn touch
 * point and panel frame. Singletons are cleared before each test, and packages, server and
 * property after it.
 */
package com.sytadex.go.touchhelperex.themescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytadex.go.toucher.diypoint.CropImageActivity;
import com.sytadex.go.toucher.diypoint2.DiyPointManager;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.theme.ThemeStoreLoader;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.utils.Md5Utils;
import com.sytadex.utils.components.dialog.UpdateDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the theme screen (ThemeManageActivity), reached as a user reaches them: the app
 * starts, its settings screen opens the theme screen, whose tabs list the featured themes (from
 * the theme store, here the local stand-in), the installed ones and the touch points.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {

	/** A theme app (src/test/resources/themes/example): its point, its panel skin, a preview. */
	private static final String THEME = "com.sytadex.go.touchhelperex.theme.example";
	/** A theme app made for a newer host (themes/newer). */
	private static final String NEWER = "com.sytadex.go.touchhelperex.theme.newer";
	/**
	 * The theme current when none has been applied; the installed tab lists it first.
	 */
	private static final String UI3 = "com.sytadex.go.touchhelperex.theme.ui3";
	/** The theme in the store, not installed. */
	private static final String STORE_THEME = "com.example.theme.blue";
	/**
	 * The icon's cache file is named by the MD5 of this address, which is how startTheStore and
	 * the featured test find that file.
	 */
	private static final String ICON = "http://themes.example/icon/blue.png";
	/** The colours of the themes' art. */
	private static final int THEME_POINT = 0xFFC62828;
	private static final int THEME_PANEL = 0xFF2E7D32;
	private static final int THEME_PREVIEW = 0xFF1565C0;
	private static final int STORE_ICON = 0xFF1E88E5;
	private static final int STORE_PREVIEW = 0xFF0D47A1;

	private AppHost host;
	private ThemeManageActivity screen;
	private LocalServer server;
	private LocalServer.Data store;

	@Before
	public void freshSingletons() throws Exception {
		// Those of the theme screen that AppHost leaves; each keeps the context of its first user.
		reset(ThemeScanManager.class, "instance");
		reset(ThemeListManager.class, "instance");
		reset(ThemeStoreLoader.class, "instance");
		reset(DiyPointManager.class, "manager");
	}

	@After
	public void cleanUp() {
		// Both theme packages are removed, and the server property cleared, whether or not the
		// test used them.
		ThemePackages.uninstall(THEME);
		ThemePackages.uninstall(NEWER);
		System.clearProperty("toucher.server");
		// server is null when the test never started the store, or when it already stopped the
		// server and cleared the field.
		if (server != null) {
			server.stop();
		}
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
		// Drains every activity that the launch and the click started, and starts only
		// ThemeManageActivity. The queue is empty afterwards, so later getNextStartedActivity
		// calls see only what the test itself causes.
		for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null;) {
			if (ThemeManageActivity.class.getName().equals(next.getComponent().getClassName())) {
				screen = (ThemeManageActivity) host.start(next);
			}
		}
		host.settle(100);
	}

	/** The page of a tab (featuredContainer, installedContainer or hotContainer, the points). */
	private ThemeContainer page(String container) {
		// The tab pages are private fields of the ThemeManageView found in the window, read by
		// name through AppHost.get.
		return (ThemeContainer) AppHost.get(AppHost.find(screen.getWindow().getDecorView(), ThemeManageView.class), container);
	}

	private ThemeContainer openTab(int tabText, String container) {
		screen.findViewById(tabText).performClick();
		host.settle(300);
		return page(container);
	}

	/** The cells that the page's grid shows. */
	private static List<ItemThemeView> cells(ThemeContainer page) {
		// Only the cells the RecyclerView has laid out as children are returned, not every adapter
		// item; pointKeys reads the adapter's list when the whole order matters.
		RecyclerView grid = (RecyclerView) page.findViewById(R.id.theme_recyclerview);
		List<ItemThemeView> cells = new ArrayList<ItemThemeView>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add((ItemThemeView) grid.getChildAt(i));
		}
		return cells;
	}

	private static List<String> packages(ThemeContainer page) {
		List<String> packages = new ArrayList<String>();
		for (ItemThemeView cell : cells(page)) {
			packages.add(cell.getThemeData().packageName);
		}
		return packages;
	}

	private static ItemThemeView cell(ThemeContainer page, String packageName) {
		for (ItemThemeView cell : cells(page)) {
			if (packageName.equals(cell.getThemeData().packageName)) {
				return cell;
			}
		}
		// Fails the test with the package name when no visible cell shows it.
		throw new AssertionError("no cell for " + packageName);
	}

	/** The keys of all that the points page lists, in its order. */
	private static List<String> pointKeys(ThemeContainer page) {
		List<String> keys = new ArrayList<String>();
		// Reads the adapter's private themes list, so items scrolled out of the grid are included,
		// in adapter order.
		for (Object item : (List) AppHost.get(AppHost.get(page, "adapter"), "themes")) {
			keys.add(((PictureItem) item).key);
		}
		return keys;
	}

	private static ItemThemeView pointCell(ThemeContainer page, String key) {
		for (ItemThemeView cell : cells(page)) {
			if (key.equals(((PictureItem) cell.getThemeData()).key)) {
				return cell;
			}
		}
		throw new AssertionError("no cell for " + key);
	}

	/** The colour in the middle of what the drawable shows. */
	private static int colour(Drawable drawable) {
		// Takes the centre pixel of a solid picture; a drawable that is not a BitmapDrawable
		// throws ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static boolean shows(ImageView view, int colour) {
		// The instanceof check makes an image that is still loading count as not showing the
		// colour, instead of throwing.
		return view.getDrawable() instanceof BitmapDrawable && colour(view.getDrawable()) == colour;
	}

	/** The colour of the touch point that the service shows. */
	private int pointColour() {
		// THImageView is found among the windows that the touch point service added.
		return colour(host.window(THImageView.class).getDrawable());
	}

	/** The colour of the panel's frame, which a theme's panel.xml background skins. */
	private int panelColour() {
		return colour(((View) AppHost.get(host.window(SuspendedContainer.class), "mainView")).getBackground());
	}

	/** Runs the app until the condition holds (the store answers on other threads). */
	private void until(String what, Callable<Boolean> condition) throws Exception {
		// Runs at most 100 rounds of a 50 ms sleep, which lets the store's threads work, and a 50
		// ms settle, which lets the main thread deliver their results; that is about 10 seconds at
		// most. The final call asserts with the given description.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			host.settle(50);
		}
		assertTrue(what, condition.call());
	}

	/** The theme store with one theme, its icon and its two previews. */
	private void startTheStore() throws Exception {
		store = new LocalServer.Data();
		// images holds two preview addresses joined by "##"; the detail test expects them to
		// become two screens.
		store.themes.add(new JSONObject().put("mapid", 7).put("name", "Blue glass").put("pkgname", STORE_THEME)
				.put("versionNumber", "5").put("versionName", "1.5").put("icon", ICON)
				.put("images", "http://themes.example/preview/blue_1.png##http://themes.example/preview/blue_2.png")
				.put("downurl", "market://details?id=" + STORE_THEME).put("developer", "Glassworks")
				.put("summary", "Blue glass buttons"));
		// Each served path matches the path part of an address in the theme record.
		store.files.put("/icon/blue.png", png(STORE_ICON));
		store.files.put("/preview/blue_1.png", png(STORE_PREVIEW));
		store.files.put("/preview/blue_2.png", png(STORE_PREVIEW));
		server = LocalServer.start(store);
		System.setProperty("toucher.server", server.getUrl());
		// what an earlier test may have left in the cache folder
		new File(ExternalPaths.GoThemePaths.goThemeDir, "hot_theme.xml").delete();
		new File(ExternalPaths.GoThemePaths.goThemeDir + "icon/", Md5Utils.md5(ICON)).delete();
	}

	private static byte[] png(int argb) throws Exception {
		// A 16 by 16 PNG filled with one colour, so the centre pixel that colour reads equals
		// argb.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private ThemeContainer featuredPageListing(final String packageName) throws Exception {
		final ThemeContainer featured = page("featuredContainer");
		// Polls until the featured page's visible cells include the package, because the list
		// arrives from the store's threads.
		until(packageName + " listed", new Callable<Boolean>() {
			public Boolean call() {
				return packages(featured).contains(packageName);
			}
		});
		return featured;
	}

	@Test
	public void anInstalledThemeIsListedAndAppliedFromItsTab() throws Exception {
		ThemePackages.install("example", THEME);
		openThemeScreen();
		ThemeContainer installed = openTab(R.id.installed_theme_text, "installedContainer");
		// The installed tab lists UI3, then the default theme, then the installed theme, in that
		// order.
		assertEquals(Arrays.asList(UI3, "com.sytadex.go.touchhelperex.theme.default", THEME), packages(installed));

		// imgbtn_get on an installed cell applies that theme.
		cell(installed, THEME).findViewById(R.id.imgbtn_get).performClick();
		host.settle(300);

		assertEquals(THEME, SettingsManager.getInstance(host.app).getCurrentTheme());
		// The point skin key is the theme package joined by an underscore to its point's name,
		// Knob.
		assertEquals(THEME + "_Knob", SettingsManager.getInstance(host.app).getPointSkin());
		assertEquals(THEME_POINT, pointColour());
		assertEquals("knobs_bg", ThemeManager.getInstance().getPointStyle().label);
		// The panel frame now shows the background from the theme's panel.xml.
		assertEquals(THEME_PANEL, panelColour());
		assertTrue(cell(installed, THEME).getThemeData().enabled);
	}

	@Test
	public void theApplyCommandOfAThemeAppAppliesIt() throws Exception {
		ThemePackages.install("example", THEME);
		openThemeScreen();
		ThemeContainer installed = openTab(R.id.installed_theme_text, "installedContainer");

		// A theme app asks to be applied through this broadcast, naming its package in
		// current_package; no click on the screen is involved.
		host.app.sendBroadcast(new Intent("com.sytadex.go.toucherpro.requst_apply_theme").putExtra("current_package", THEME));
		host.settle(300);

		assertEquals(THEME, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertEquals(THEME_POINT, pointColour());
		assertEquals(THEME_PANEL, panelColour());
		// enabled is checked on the installed tab's existing cell, so the tab marks the applied
		// theme without being reopened.
		assertTrue(cell(installed, THEME).getThemeData().enabled);
	}

	@Test
	public void anInstalledThemeOpensItsDetailAndIsAppliedFromIt() throws Exception {
		ThemePackages.install("example", THEME);
		openThemeScreen();
		cell(openTab(R.id.installed_theme_text, "installedContainer"), THEME).performClick();
		// The click records an intent for ThemeDetailActivity, and host.start creates the activity
		// from it.
		ThemeDetailActivity detail = (ThemeDetailActivity) host.start(shadowOf(host.app).getNextStartedActivity());
		host.settle(100);

		ThemeDetailScan previews = (ThemeDetailScan) detail.findViewById(R.id.theme_detail_image);
		// The example theme has one preview, drawn from the package's own art.
		assertEquals(1, previews.getScreenCount());
		assertTrue(shows((ImageView) previews.getChildAt(0).findViewById(R.id.image), THEME_PREVIEW));

		detail.findViewById(R.id.theme_update).performClick();
		// For an installed theme, theme_update opens the theme's settings activity: its package
		// plus ".Settings".
		assertEquals(THEME + ".Settings", shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.theme_apply).performClick();
		host.settle(300);
		// Applying from the detail screen finishes it once the theme is current.
		assertTrue(detail.isFinishing());
		assertEquals(THEME, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertEquals(THEME_POINT, pointColour());
		assertEquals(THEME_PANEL, panelColour());
	}

	@Test
	public void aThemeForANewerHostIsNotAppliedFromItsDetail() throws Exception {
		ThemePackages.install("newer", NEWER);
		openThemeScreen();
		cell(openTab(R.id.installed_theme_text, "installedContainer"), NEWER).performClick();
		ThemeDetailActivity detail = (ThemeDetailActivity) host.start(shadowOf(host.app).getNextStartedActivity());

		detail.findViewById(R.id.theme_apply).performClick();
		host.settle(300);

		// The newer theme starts UpdateDialog instead, keeps UI3 current and leaves the detail
		// open.
		assertEquals(UpdateDialog.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(UI3, SettingsManager.getInstance(host.app).getCurrentTheme());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void installingOrRemovingAThemeRefreshesTheInstalledTab() throws Exception {
		openThemeScreen();
		ThemeContainer installed = openTab(R.id.installed_theme_text, "installedContainer");
		assertFalse(packages(installed).contains(THEME));

		ThemePackages.install("example", THEME);
		// The install alone does not change the tab; the tab refreshes on this package-added
		// broadcast carrying the package name, and likewise on package-removed.
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + THEME)));
		host.settle(300);
		assertTrue(packages(installed).contains(THEME));

		ThemePackages.uninstall(THEME);
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME)));
		host.settle(300);
		assertFalse(packages(installed).contains(THEME));
	}

	@Test
	public void theFeaturedTabListsTheStoreThemesAndReadsThemBackFromTheCache() throws Exception {
		startTheStore();
		openThemeScreen();
		final ThemeContainer featured = featuredPageListing(STORE_THEME);
		until("the icon downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return shows((ImageView) cell(featured, STORE_THEME).findViewById(R.id.image), STORE_ICON);
			}
		});
		// The downloaded icon is cached under the icon folder with the MD5 of its address as the
		// file name, and the listing is cached in hot_theme.xml.
		assertTrue(new File(ExternalPaths.GoThemePaths.goThemeDir + "icon/", Md5Utils.md5(ICON)).exists());
		File cache = new File(ExternalPaths.GoThemePaths.goThemeDir, "hot_theme.xml");
		assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("Blue glass"));

		// The screen opened again in a new process, with the store out of reach: the cache lists.
		server.stop();
		server = null;
		reset(ThemeListManager.class, "instance");
		screen = (ThemeManageActivity) host.start(screen.getIntent());
		assertEquals("Blue glass", cell(featuredPageListing(STORE_THEME), STORE_THEME).getThemeData().title);
	}

	@Test
	public void aFeaturedThemeOpensItsDetailFromTheStoreWithItsPreviewsAndGetButton() throws Exception {
		startTheStore();
		openThemeScreen();
		cell(featuredPageListing(STORE_THEME), STORE_THEME).performClick();
		ThemeDetailActivity detail = (ThemeDetailActivity) host.start(shadowOf(host.app).getNextStartedActivity());
		final ThemeDetailScan previews = (ThemeDetailScan) detail.findViewById(R.id.theme_detail_image);
		until("both previews downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return previews.getScreenCount() == 2
						&& shows((ImageView) previews.getChildAt(0).findViewById(R.id.image), STORE_PREVIEW)
						&& shows((ImageView) previews.getChildAt(1).findViewById(R.id.image), STORE_PREVIEW);
			}
		});
		// The detail text shows the store record's name.
		assertEquals("Blue glass", ((TextView) detail.findViewById(R.id.detail_text)).getText().toString());

		Button get = (Button) detail.findViewById(R.id.theme_apply);
		// For a theme that is not installed, the apply button carries the theme_detail_getnow
		// text. Clicking it starts an activity whose data is the record's downurl.
		assertEquals(detail.getString(R.string.theme_detail_getnow), get.getText().toString());
		get.performClick();
		assertEquals("market://details?id=" + STORE_THEME, shadowOf(host.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aThemeThatTheStoreNoLongerHasClosesItsDetailWithTheFailureToast() throws Exception {
		startTheStore();
		openThemeScreen();
		ThemeContainer featured = featuredPageListing(STORE_THEME);
		// The theme is removed from the store after it was listed, so the detail request caused by
		// the click finds nothing.
		store.themes.clear();

		cell(featured, STORE_THEME).performClick();
		final ThemeDetailActivity detail = (ThemeDetailActivity) host.start(shadowOf(host.app).getNextStartedActivity());
		until("the detail closed", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The detail screen finishes on its own and shows the theme_get_detailinfo_failed toast.
		assertEquals(detail.getString(R.string.theme_get_detailinfo_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are compared by colour
	public void thePointsTabListsThePointsAndChoosingOneChangesTheTouchPoint() throws Exception {
		ThemePackages.install("example", THEME);
		openThemeScreen();
		ThemeContainer points = openTab(R.id.hot_theme_text, "hotContainer");
		// Built-in point keys are this prefix followed by the point name.
		String own = "com.sytadex.go.toucherpro_";
		// first the entry that makes a DIY point, then the built-in points, then the theme's
		assertEquals(3, ((PictureItem) cells(points).get(0).getThemeData()).type);
		// The DIY entry's key is the prefix followed by "null", from joining a null name. Points 1
		// to 5 come next, and last the installed theme's Knob.
		assertEquals(Arrays.asList(own + null, own + "Point 1", own + "Point 2", own + "Point 3", own + "Point 4",
				own + "Point 5", THEME + "_Knob"), pointKeys(points));
		// each built-in point shows its picture
		int point2 = colour(host.app.getResources().getDrawable(R.drawable.default_point_2));
		assertTrue(shows((ImageView) pointCell(points, own + "Point 2").findViewById(R.id.point_icon), point2));

		// Choosing a built-in point stores its key as the point skin and redraws the service's
		// touch point with that picture.
		pointCell(points, own + "Point 2").findViewById(R.id.imgbtn_get).performClick();
		host.settle(300);

		assertEquals(own + "Point 2", SettingsManager.getInstance(host.app).getPointSkin());
		assertEquals(point2, pointColour());
		assertTrue(pointCell(points, own + "Point 2").getThemeData().enabled);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop and the point are drawn for real
	public void aPickedImageIsCroppedIntoADiyPointThatBecomesTheTouchPoint() throws Exception {
		openThemeScreen();
		final ThemeContainer points = openTab(R.id.hot_theme_text, "hotContainer");
		// The first cell is the DIY entry; the gallery choice in its dialog starts a pick for
		// result.
		cells(points).get(0).performClick();
		host.settle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_gallery).performClick();
		host.settle(300);
		// The picked image is a solid PNG in a temp file, returned as a file URI the way a gallery
		// would return it.
		File picked = File.createTempFile("picked", ".png");
		Files.write(picked.toPath(), png(0xFFFFB300));
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The pick result makes the screen start CropImageActivity for result.
		Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
		CropImageActivity crop = (CropImageActivity) host.start(cropping);
		// crop_next moves on to the step with two seek bars, which are set to 59 and 39. The
		// stored size of 60 and alpha of 40 show that one is added to each progress value.
		crop.findViewById(R.id.crop_next).performClick();
		((SeekBar) crop.findViewById(R.id.desk_setting_dialog_seekbar1)).setProgress(59);
		((SeekBar) crop.findViewById(R.id.desk_setting_dialog_seekbar2)).setProgress(39);
		crop.findViewById(R.id.preview_next).performClick();
		assertTrue(crop.isFinishing());
		// the result reaches the theme screen through the system, as a copy
		Parcel parcel = Parcel.obtain();
		// Because the result goes through a Parcel, the screen reads only the extras that survive
		// parcelling.
		shadowOf(crop).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent result = Intent.CREATOR.createFromParcel(parcel);
		shadowOf(screen).receiveResult(cropping, shadowOf(crop).getResultCode(), result);
		// The new point's key is "diypoint_" plus the point_id extra; -1 would show the extra is
		// missing.
		final String key = "diypoint_" + result.getIntExtra("point_id", -1);
		until("the DIY point listed", new Callable<Boolean>() {
			public Boolean call() {
				return pointKeys(points).contains(key);
			}
		});

		// Exactly one DIY point is saved, under the listed key, and that key became the point
		// skin.
		List<PictureItem> saved = DiyPointManager.getInstance(host.app).getAllDiyPoints();
		assertEquals(1, saved.size());
		assertEquals(key, saved.get(0).key);
		SettingsManager settings = SettingsManager.getInstance(host.app);
		assertEquals(key, settings.getPointSkin());
		assertEquals(60, settings.getPointSize());
		assertEquals(40, settings.getPointAlpha());
		// The touch point now shows the picked image's colour.
		assertEquals(0xFFFFB300, pointColour());
	}

	@Test
	public void theThemeNotificationOpensTheThemesMarketPage() throws Exception {
		host = AppHost.launch();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The broadcast is expected to cancel this notification, id 255, since the count must fall
		// to 0.
		notifications.notify(255, new Notification.Builder(host.app, "themes").setSmallIcon(R.drawable.ic_launcher).build());
		// Drains the activities started by the launch, so the next one recorded is the one the
		// broadcast opens.
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}

		host.app.sendBroadcast(new Intent("com.sytadex.go.touchhelperex.themenotify.action"));
		host.settle(100);

		assertEquals(0, shadowOf(notifications).size());
		Intent market = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The page opened is for the knobs theme package, which no install in this test set up.
		assertEquals("market://details?id=com.sytadex.go.touchhelperex.theme.knobs", market.getDataString());
	}
}
