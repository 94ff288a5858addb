/*
 * Writes a small report file and opens CrashReportDialog on it with the report extras. It then
 * walks both OK steps, typing a contact between them. It checks that the dialog finishes and that
 * exactly one statistics record is made, carrying the contact, the exception tag and the report
 * text. It also checks that the contact is saved in the feedback preferences.
 */
package com.sytadex.go.feedback.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sytadex.go.gostaticsdk.StatisticsManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The crash report's two steps: the notice, then the contact; the second OK sends the report file
 * with the contact and keeps the contact for next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReportDialogTest {

	@Test
	public void secondConfirmationSendsTheReportWithTheContact() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		File report = new File(app.getCacheDir(), "crash.txt");
		FileOutputStream out = new FileOutputStream(report);
		// The tab and the newline in this text both come back as '#' in the record, as the
		// endsWith check shows: "boom#at Main#line two".
		out.write("boom\tat Main\nline two".getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(app, CrashReportDialog.class).putExtra("extra_report_file_name", report.getPath())
				.putExtra("extra_report_channel", "200").putExtra("extra_report_tag", "java.lang.IllegalStateException")
				.putExtra("extra_report_app_name", "Toucher");
		CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, intent).setup().get();
		// Cleared after setup, so records made while the dialog starts do not count towards the
		// single expected one.
		StatisticsManager.records.clear();

		dialog.okButton.performClick();
		// Looked up after the first OK, once the contact step is showing.
		EditText contact = (EditText) dialog.findViewByTag("edit_title");
		contact.setText("me@example.com");
		dialog.okButton.performClick();

		assertTrue(dialog.isFinishing());
		assertEquals(1, StatisticsManager.records.size());
		String record = StatisticsManager.records.get(0);
		assertTrue(record, record.startsWith("41||"));
		assertTrue(record, record.contains("||me@example.com||java.lang.IllegalStateException||1||"));
		assertTrue(record, record.endsWith("boom#at Main#line two"));
		// Read straight from the preferences, so the contact is checked as persisted, not only as
		// sent.
		assertEquals("me@example.com", app.getSharedPreferences("GoFeedbackSDKConf", Context.MODE_PRIVATE)
				.getString("contact", null));
	}
}
