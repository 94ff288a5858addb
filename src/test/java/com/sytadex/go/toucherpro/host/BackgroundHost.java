/*
 * Resets and waits on the app's background jobs between tests. forget nulls the static instance
 * field of each listed class and a few fields with other names, then clears one static cache map,
 * so the next app start builds them again; a class or field that cannot be found fails the test.
 * await polls a condition, running due main-thread work and sleeping 20 ms of real time between
 * checks.
 */
package com.sytadex.go.toucherpro.host;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Host part for the background jobs' tests. The app makes their singletons in
 * TouchHelperApplication.onCreate, which Robolectric runs before a test's @Before, and they outlive
 * a test in Robolectric's class loader: forget() drops them, from @BeforeClass and @After, so that
 * each test's app start makes its own. await() runs the main thread while the jobs' worker threads
 * and the local stand-in server answer.
 */
public final class BackgroundHost {
	/**
	 * Each class here keeps its object in a static field named instance; fields with other names
	 * are reset one by one in forget.
	 */
	private static final String[] SINGLETONS = {
			"com.sytadex.go.touchhelperex.core.ServerAbTestManager",
			"com.sytadex.go.touchhelperex.core.AlarmScheduler",
			"com.sytadex.go.touchhelperex.advert.AdManager",
			"com.sytadex.go.touchhelperex.advert.AdManager2",
			"com.sytadex.go.touchhelperex.advert.AdClickTracker",
			"com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager",
			"com.sytadex.go.touchhelperex.mc.message.net.MessageNotifier",
			"com.sytadex.go.touchhelperex.theme.ThemeDownloadManager",
			"com.sytadex.go.toucher.network.NetworkMonitor",
			"com.sytadex.go.feedback.FeedbackManager",
			"com.syvato.notification.main.NotificationScheduler",
			"com.syvato.notification.main.config.manager.ConfigManager",
			"com.syvato.notification.main.config.manager.ShowStateManager" };

	private BackgroundHost() {
	}

	public static void forget() {
		try {
			for (String name : SINGLETONS) {
				setStatic(name, "instance", null);
			}
			setStatic("com.syvato.notification.main.NotificationScheduler", "configAlarm", null);
			setStatic("com.jb.ga0.commerce.util.CustomAlarmManager", "sInstance", null);
			setStatic("com.sytadex.go.touchhelperex.messagecenter.MessageServiceController", "i", null);
			setStatic("com.sytadex.go.touchhelperex.mc.message.net.ServerApi", "requester", null);
			Field cache = Class.forName("com.sytadex.go.touchhelperex.abtest.AdAbTestConfig")
					.getDeclaredField("configCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread until the condition holds, for at most 10 seconds. */
	public static boolean await(BooleanSupplier condition) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			// Returns false rather than throwing, so the caller decides whether a timeout fails
			// the test.
			if (System.nanoTime() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// One more pass runs the main-thread work that became due with the condition, such as a
		// callback posted by the thread that made it true.
		ShadowLooper.idleMainLooper();
		return true;
	}

	private static void setStatic(String className, String field, Object value) throws ReflectiveOperationException {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
