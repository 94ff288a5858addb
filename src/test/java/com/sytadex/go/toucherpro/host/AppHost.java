/*
 * Boots the app in Robolectric the way a user would and drives its overlay windows. The
 * constructor nulls the app's cached singletons and static service fields so each host sees a
 * fresh start. tapIcon follows the launcher intent to an activity, then to one more activity if
 * that one starts it, then to the first SuspendedService start the app queues; it creates that
 * service by hand and waits on its private initialized flag. Windows are found through the shadow
 * WindowManager. Gestures are MotionEvents in screen coordinates, shifted into each window's frame
 * and paced by settle, which advances the main clock and real time together.
 */
package com.sytadex.go.toucherpro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.PreferenceStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Host part for Robolectric: boots the app as a user does (the overlay permission granted as a
 * user grants it, a tap on the launcher icon, the screen and the service that it starts) and
 * finds and touches the windows that the service adds through WindowManager.
 */
public class AppHost {
	/** Static state of the start path and the panel that outlives a test in Robolectric's class loader. */
	private static final String[][] SINGLETONS = {
			{ "com.sytadex.go.touchhelperex.db.SettingsManager", "instance" },
			{ "com.sytadex.go.touchhelperex.theme.ThemeManager", "instance" },
			{ "com.sytadex.go.touchhelperex.themescan.ThemeScanner", "instance" },
			{ "com.sytadex.go.touchhelperex.themescan.PackageResourceLoader", "sInstance" },
			{ "com.sytadex.go.touchhelperex.gesture.GestureConfig", "instance" },
			{ "com.sytadex.go.touchhelperex.gesture.GestureActions", "instance" },
			{ "com.sytadex.go.touchhelperex.core.ThrottleGate", "instance" },
			{ "com.sytadex.go.touchhelperex.sidebar.SidebarManager", "instance" },
			{ "com.sytadex.go.touchhelperex.switcher.handler.SwitchHandlerFactory", "instance" },
			{ "com.sytadex.go.toucher.tab.TabManager", "instance" },
			{ "com.sytadex.go.toucher.folder2.FolderDataHandler", "mInstance" },
			{ "com.sytadex.go.toucher.notification.NotificationCounter", "instance" },
			{ "com.sytadex.go.toucher.weather.WeatherManager", "instance" },
			{ "com.sytadex.go.toucher.network.NetworkMonitor", "instance" },
			{ "com.sytadex.utils.components.effector.manager.EffectManager", "instance" },
			{ "com.syvato.notification.main.NotificationScheduler", "instance" },
			{ "com.syvato.notification.main.NotificationScheduler", "configAlarm" },
			{ "com.jb.ga0.commerce.util.CustomAlarmManager", "sInstance" } };

	public final Application app = RuntimeEnvironment.getApplication();
	public Activity activity;
	/**
	 * Set by startService and replaced on each restart; it stays null until a service start has
	 * been seen.
	 */
	public SuspendedService service;
	/**
	 * Kept so that restartService destroys the same instance that startService created.
	 */
	private ServiceController<SuspendedService> serviceController;

	/** A fresh app on a device where the user has granted the overlay permission. */
	public AppHost() {
		// Each row is a class name and its static field; nulling it makes the next access build a
		// new object instead of reusing one from an earlier test. A class or field that cannot be
		// found fails with an AssertionError.
		for (String[] singleton : SINGLETONS) {
			setStatic(singleton[0], singleton[1], null);
		}
		setStatic(SuspendedService.class.getName(), "handler", null);
		setStatic(SuspendedService.class.getName(), "suppressed", false);
		// Set before anything runs, so code that reads this static during the start finds the
		// current test's context.
		setStatic(TouchHelperApplication.class.getName(), "appContext", app.getBaseContext());
		((Map<?, ?>) getStatic(StatisticsAgent.class, "HANDLERS")).clear();
		((Map<?, ?>) getStatic(PreferenceStore.class, "cache")).clear();
		// Set before tapIcon, so any Settings.canDrawOverlays check made during the start already
		// answers true.
		ShadowSettings.setCanDrawOverlays(true);
		// A touch screen: windows are added in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** A tap on the launcher icon, followed through: see {@link #tapIcon()}. */
	public static AppHost launch() {
		AppHost host = new AppHost();
		host.tapIcon();
		return host;
	}

	/**
	 * Starts the launcher activity as the launcher does, then the activity it opens and the service
	 * it starts (also from its worker thread), and waits until the service has applied its theme.
	 */
	public AppHost tapIcon() {
		Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = start(icon);
		// Reading the next started activity removes it from the shadow's queue, and only one hop
		// is followed: a third activity in a chain is not started.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			activity = start(next);
		}
		// A null result means no service start was queued, or main-thread work arrived first; then
		// no service is created and service keeps its previous value.
		Intent started = awaitServiceStart();
		if (started != null) {
			startService(started);
		}
		// settle(0) runs the main-thread work already due without moving the clock.
		settle(0);
		return this;
	}

	/** The activity that an intent names, resolved as the system resolves it, created and shown. */
	public Activity start(Intent intent) {
		try {
			String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			// setup() takes the activity through create, start, resume and becoming visible, so
			// its window exists when this returns.
			return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for the app to ask for SuspendedService (also from a worker thread) and returns that
	 * start; null if it asks for nothing, or the main thread gets work instead (a message to the
	 * running service).
	 */
	public Intent awaitServiceStart() {
		// The deadline is in real time because worker threads run on the real clock, while the
		// main clock stands still here.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		Intent started = nextServiceStart();
		// Waiting stops as soon as the main looper has work pending, so the caller can run that
		// work rather than wait ten seconds for a start that it blocks.
		while (started == null && shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
			pause();
			started = nextServiceStart();
		}
		return started;
	}

	/** The next start of SuspendedService that the app asked for (others' starts are passed over). */
	public Intent nextServiceStart() {
		// Each read removes an intent from the shadow's queue, so starts of other services are
		// dropped for good.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (SuspendedService.class.getName().equals(
					app.getPackageManager().resolveService(intent, 0).serviceInfo.name)) {
				return intent;
			}
		}
		return null;
	}

	/** Creates and starts the service that the intent names; waits for its theme to be applied. */
	public SuspendedService startService(Intent intent) {
		// buildService only constructs the service; neither lifecycle method has run when it
		// returns.
		serviceController = Robolectric.buildService(SuspendedService.class, intent);
		service = serviceController.get();
		// As the system does: the start follows the creation before the main thread runs on.
		service.onCreate();
		service.onStartCommand(intent, 0, 1);
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		// Polls the private initialized field every 10 ms of real time for up to ten seconds;
		// Boolean.TRUE.equals treats null as not yet set, and on timeout the service is returned
		// anyway.
		while (!Boolean.TRUE.equals(get(service, "initialized")) && System.nanoTime() < end) {
			pause();
		}
		settle(0);
		return service;
	}

	/** Stops the service as the system does; it restarts itself, and the new one is started. */
	public SuspendedService restartService() {
		// destroy runs onDestroy on the old instance; the start the app then queues is the one
		// nextServiceStart takes.
		serviceController.destroy();
		return startService(nextServiceStart());
	}

	/** The windows that the app added through WindowManager, activities' ones left out. */
	public List<View> windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = new ArrayList<View>();
		// Activities' decor views are also in this list; they carry TYPE_BASE_APPLICATION and are
		// filtered out.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type
					!= WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
				views.add(view);
			}
		}
		return views;
	}

	/** The added window of this type; fails if there is none. */
	public <T extends View> T window(Class<T> type) {
		// Returns the first match in the WindowManager's order, so with two windows of one type
		// the later one is never returned.
		for (View view : windows()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		throw new AssertionError("no window " + type.getSimpleName() + " in " + windows());
	}

	/** The first view of this type in a window's tree (the window itself included); fails if none. */
	public static <T extends View> T find(View root, Class<T> type) {
		T found = search(root, type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + root);
		}
		return found;
	}

	/**
	 * Depth-first in child order, a view before its children; it returns null rather than throwing
	 * so that find can name the root in its message.
	 */
	private static <T extends View> T search(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = search(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the main thread for this many milliseconds, drawing a frame each 16 ms. The app reads
	 * both of the device's clocks (the main thread's, which only moves here, and the wall clock,
	 * which Robolectric leaves running), so this keeps them together.
	 */
	public void settle(long millis) {
		// Worked example for settle(50): the loop draws at offsets 0, 16, 32 and 48 ms, takes a
		// last 2 ms step to 50, then runs what became due and returns.
		long start = SystemClock.uptimeMillis();
		long realStart = System.currentTimeMillis();
		while (true) {
			// Runs due tasks before the deadline check, so settle(0) still runs pending work once.
			ShadowLooper.idleMainLooper();
			if (SystemClock.uptimeMillis() - start >= millis) {
				return;
			}
			// Drawing each frame runs the views' draw code as a screen would; hidden windows and
			// windows not yet laid out are skipped.
			for (View view : windows()) {
				if (view.getVisibility() == View.VISIBLE && view.getWidth() > 0) {
					draw(view);
				}
			}
			long passed = SystemClock.uptimeMillis() - start;
			if (passed < millis) {
				// Steps to the next multiple of 16 ms from start, never past the deadline; the
				// modulo realigns a step that ended off that grid.
				ShadowLooper.idleMainLooper(Math.min(16 - passed % 16, millis - passed), TimeUnit.MILLISECONDS);
			}
			// ahead is how far the main clock has run past real time since the start; sleeping it
			// off keeps the wall clock at least level with uptime.
			long ahead = realStart + SystemClock.uptimeMillis() - start - System.currentTimeMillis();
			if (ahead > 0) {
				sleep(ahead);
			}
		}
	}

	/** A finger's tap at the middle of the view: down, up 50 ms later, then a second passes. */
	public void tap(View view) {
		int[] at = centre(view);
		tap(view.getRootView(), at[0], at[1]);
	}

	/** A tap at a point of the screen, on the given window; then a second passes. */
	public void tap(View window, int x, int y) {
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		settle(50);
		touch(window, MotionEvent.ACTION_UP, x, y);
		settle(1000);
	}

	/** Two taps at the middle of the view, 150 ms apart; then a second passes. */
	public void doubleTap(View view) {
		int[] at = centre(view);
		View window = view.getRootView();
		// The first tap is written out because tap settles a full second afterwards; here only 100
		// ms pass before the second down, 150 ms after the first.
		touch(window, MotionEvent.ACTION_DOWN, at[0], at[1]);
		settle(50);
		touch(window, MotionEvent.ACTION_UP, at[0], at[1]);
		settle(100);
		tap(window, at[0], at[1]);
	}

	/** Presses the view and holds it for this long, then lifts the finger. */
	public void press(View view, long millis) {
		int[] at = centre(view);
		touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0], at[1]);
		settle(millis);
		touch(view.getRootView(), MotionEvent.ACTION_UP, at[0], at[1]);
		settle(1000);
	}

	/** Drags the view's middle to a point of the screen in ten moves, holds it there and lifts. */
	public void drag(View view, int x, int y) {
		// Worked example: from (0, 0) to (100, 50), move 3 lands at (30, 15); multiplying before
		// dividing keeps the integer steps even, and move 10 lands on the target.
		int[] at = centre(view);
		View root = view.getRootView();
		touch(root, MotionEvent.ACTION_DOWN, at[0], at[1]);
		for (int i = 1; i <= 10; i++) {
			settle(16);
			touch(root, MotionEvent.ACTION_MOVE, at[0] + (x - at[0]) * i / 10, at[1] + (y - at[1]) * i / 10);
		}
		settle(200);
		touch(root, MotionEvent.ACTION_UP, x, y);
		settle(1000);
	}

	/** The back key pressed and released on a window. */
	public void back(View window) {
		// The events go straight to the window's view tree, so this reaches overlay windows that
		// belong to no activity.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(1000);
	}

	/** A touch event at a point of the screen, handed to the window's root view. */
	public void touch(View window, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Every event of a gesture carries its ACTION_DOWN's time from downTime; a move or up with
		// no down before it carries 0 or the previous gesture's time.
		MotionEvent event = MotionEvent.obtain(action == MotionEvent.ACTION_DOWN ? now : downTime, now, action, x, y, 0);
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		int[] origin = origin(window);
		// Screen coordinates minus the window's origin give coordinates in the root view's frame,
		// which dispatchTouchEvent expects.
		event.offsetLocation(-origin[0], -origin[1]);
		window.dispatchTouchEvent(event);
		// The event goes back to the platform's pool and must not be read after this.
		event.recycle();
	}

	/**
	 * Shared by every gesture of this host, so one finger is tracked at a time.
	 */
	private long downTime;

	/**
	 * The view drawn as the screen shows it. The screen's renderer draws again what asked for it
	 * while drawing; a bitmap canvas keeps layers' caches instead, so they are dropped first.
	 */
	public static Bitmap draw(View view) {
		// A view of zero size still gets a 1x1 bitmap, since Bitmap.createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		invalidate(view);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void invalidate(View view) {
		view.invalidate();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				invalidate(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The middle of the view on the screen. */
	public int[] centre(View view) {
		int[] at = new int[2];
		// Worked example: a 40x60 view at (10, 20) in a window at (100, 200) gives (130, 250);
		// touch subtracts the origin again, giving (30, 50).
		view.getLocationInWindow(at);
		int[] origin = origin(view.getRootView());
		return new int[] { origin[0] + at[0] + view.getWidth() / 2, origin[1] + at[1] + view.getHeight() / 2 };
	}

	/** Where a window's top left corner is on the screen (windows placed from the top left). */
	private static int[] origin(View window) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
		// Both the LEFT and TOP bits must be set; any other gravity is read as origin (0, 0).
		if ((lp.gravity & Gravity.LEFT) == Gravity.LEFT && (lp.gravity & Gravity.TOP) == Gravity.TOP) {
			return new int[] { lp.x, lp.y };
		}
		return new int[2];
	}

	private static void pause() {
		ShadowLooper.idleMainLooper();
		sleep(10);
	}

	/** Real time passes (Robolectric's SystemClock.sleep only moves the main thread's clock). */
	private static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early, and the flag is set again so callers can see it.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A private field of the app's object, as it is now. */
	public static Object get(Object target, String field) {
		try {
			// getDeclaredField searches only the object's own runtime class, so a field declared
			// in a superclass is not found and the call fails.
			Field f = target.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object getStatic(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(String className, String field, Object value) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			// Field.set on a static final field throws IllegalAccessException even after
			// setAccessible, which surfaces here as an AssertionError.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
