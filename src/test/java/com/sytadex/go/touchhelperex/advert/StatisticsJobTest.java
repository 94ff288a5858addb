/*
 * Two Robolectric tests drive the app through AppHost and read the lines that reach the statistics
 * SDK from StatisticsManager.records. The first test clicks one settings row, which adds a count
 * to the toucher_statistics_data preferences. It then fires the scheduled update-check alarm and
 * checks that one upload carries that count and that the preferences end up empty. The second test
 * passes conversion data straight to the AppsFlyer listener and checks the fields of the last
 * record. BackgroundHost.forget runs before the class and after each test, so no test sees
 * another's host.
 */
package com.sytadex.go.touchhelperex.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.BackgroundHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The usage counters: a setting opened on the settings screen counts in toucher_statistics_data,
 * and the service's update-check alarm (ScheduleTaskHandler) uploads the count through the
 * statistics SDK and clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

	@BeforeClass
	public static void freshSingletons() {
		BackgroundHost.forget();
	}

	@After
	public void forget() {
		BackgroundHost.forget();
	}

	@Test
	public void theUpdateCheckUploadsAndClearsTheCounters() throws Exception {
		AppHost host = AppHost.launch();
		host.activity.findViewById(R.id.point_setting_layout).performClick();
		// The settle gives the click's handling 300 ms to write the counter before the preferences
		// are read.
		host.settle(300);
		SharedPreferences counters = host.app.getSharedPreferences("toucher_statistics_data", Context.MODE_PRIVATE);
		assertEquals(1, counters.getInt("point", 0));

		// Clearing first means any record matching below can only come from the alarm fired next.
		StatisticsManager.records.clear();
		// Only alarms whose saved intent carries the update-check action are sent, so other alarms
		// the app scheduled do not add records.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ("com.iubang.intent.action.go_touch.AUTO_CHECK_UPDATE"
					.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarm.operation.send();
			}
		}
		// The upload runs after the alarm's intent is handled, so 1100 ms pass before the records
		// are searched.
		host.settle(1100);
		String upload = null;
		// If several records match, the last one is kept.
		for (String record : StatisticsManager.records) {
			if (record.contains("||19||||point||")) {
				upload = record;
			}
		}
		// The message lists every record, so a failure shows what was uploaded instead.
		assertTrue("no upload in " + StatisticsManager.records, upload != null && upload.startsWith("20||"));
		assertTrue(upload, upload.contains("||19||||point||1||"));
		// An empty map proves that the counters were cleared after the upload.
		assertTrue(counters.getAll().isEmpty());
	}

	@Test
	public void anAgencyInstallIsReportedWithTheUserIdInItsOwnField() {
		StatisticsManager.records.clear();
		Map<String, String> conversion = new HashMap<String, String>();
		conversion.put("media_source", "googleadwords_int");
		conversion.put("campaign", "spring");
		conversion.put("agency", "agency7");
		AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(conversion);

		// The report is taken to be the newest record, appended by the listener call just above.
		String report = StatisticsManager.records.get(StatisticsManager.records.size() - 1);
		assertTrue(report, report.startsWith("45||"));
		// The media source "googleadwords_int" appears as utm_source=adwords with a banner medium,
		// and the campaign value passes through unchanged.
		assertTrue(report, report.contains("||utm_source=adwords&utm_medium=banner&utm_campaign=spring&"));
		assertTrue(report, report.endsWith("||agency7||0"));
	}
}
