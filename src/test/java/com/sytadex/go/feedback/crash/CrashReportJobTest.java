/*
 * Drives a crash from start to finish. It waits until the app's start has installed CrashHandler
 * with the application as its context, then throws on a worker thread. It follows the posted
 * notification's intent into CrashReportDialog and confirms twice without typing a contact.
 * BackgroundHost.forget runs before the class and after each test, so singletons from other tests
 * do not carry over.
 */
package com.sytadex.go.feedback.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.BackgroundHost;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crash report from the app's start: CrashReporter.startCrashReport installs CrashHandler, an
 * uncaught exception writes the report and posts the crash notification, which opens
 * CrashReportDialog, and the dialog's two OKs send the report.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {

	@BeforeClass
	public static void freshSingletons() {
		BackgroundHost.forget();
	}

	@After
	public void forget() {
		BackgroundHost.forget();
	}

	/** Keeps the test's JVM alive when the handler ends the process (System.exit). */
	@SuppressWarnings("removal")
	private static void crashOnAThread(final RuntimeException crash) throws InterruptedException {
		// The handler may call System.exit. This manager turns that call into a SecurityException
		// on the worker thread and allows every other check, so the test JVM survives. It is
		// removed in finally, even if join is interrupted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread worker = new Thread("worker") {
				@Override
				public void run() {
					// Thrown uncaught, so the default handler receives it unless the thread has
					// its own handler.
					throw crash;
				}
			};
			worker.start();
			worker.join();
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void anUncaughtExceptionIsReportedThroughTheNotificationAndTheDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Polled through BackgroundHost.await, because the handler may be installed only after the
		// test has started.
		assertTrue("no crash handler", BackgroundHost.await(() -> {
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			return handler instanceof CrashHandler && AppHost.get(handler, "context") == app;
		}));

		crashOnAThread(new IllegalStateException("boom"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(CrashHandler.NOTIFICATION_ID);
		assertNotNull("no crash notification", notification);
		// The saved intent is the one the notification would open, and its file extra must name an
		// existing report file.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(new File(open.getStringExtra("extra_report_file_name")).isFile());

		StatisticsManager.records.clear();
		CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, open).setup().get();
		dialog.okButton.performClick();
		dialog.okButton.performClick();
		assertTrue(dialog.isFinishing());
		String report = null;
		// Other statistics records may also be present, so the last one starting with "41||" is
		// taken as the report.
		for (String record : StatisticsManager.records) {
			if (record.startsWith("41||")) {
				report = record;
			}
		}
		assertNotNull("no report in " + StatisticsManager.records, report);
		assertTrue(report, report.contains("||java.lang.IllegalStateException||1||"));
		assertTrue(report, report.contains("boom"));
	}
}
