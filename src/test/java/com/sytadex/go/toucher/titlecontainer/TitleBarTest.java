/*
 * Checks what each part of the panel's title bar starts when tapped, and what its call and SMS
 * counts show. Every test builds a fresh AppHost and resets PromptCounter, whose single instance
 * would otherwise carry counts, times and preferences over from earlier tests. Parts are tapped
 * through tapInPanel, which opens the panel first, and results are read from the last started
 * activity. A local content provider answers call log and SMS queries with row counts the test
 * sets.
 */
package com.sytadex.go.toucher.titlecontainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.core.PromptCounter;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.THImageView;
import com.sytadex.go.utils.PreferenceStore;
import com.sytadex.utils.components.dialog.RecommendDialogActivity;
import com.sytadex.utils.components.dialog.UpdateDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The panel's title bar: what its parts show and open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBarTest {
	/**
	 * Rebuilt before each test, so windows and started activities do not carry over between tests.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// The clock prompt's counter is a holder singleton: start it as a fresh process does.
		PromptCounter prompts = PromptCounter.getInstance();
		((int[]) AppHost.get(prompts, "mPromptCounts"))[0] = -1;
		((long[]) AppHost.get(prompts, "mPromptTimes"))[0] = -2L;
		// The preferences are swapped for a prompt_sp store opened now, through reflection because
		// the field is private.
		Field store = PromptCounter.class.getDeclaredField("mPrefs");
		store.setAccessible(true);
		store.set(prompts, PreferenceStore.open("prompt_sp"));
	}

	@Test
	public void theClockIsRecommendedOnceADayAndOtherwiseOpened() {
		// A clock package is installed, so the second tap has a DeskClock to open.
		install("com.android.deskclock", 1);
		host.tapIcon();

		tapInPanel(R.id.title_time);
		// The first tap of the day shows the recommendation and closes the panel.
		assertEquals(RecommendDialogActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertEquals(View.GONE, host.window(SuspendedContainer.class).getVisibility());

		tapInPanel(R.id.title_time);
		// The prompt is now spent, so the second tap opens the clock app's DeskClock.
		assertEquals("com.android.deskclock.DeskClock", lastStarted().getComponent().getClassName());
	}

	@Test
	public void theCallAndSmsIconsOfferPrimeOnceThenOpenTheDialerAndTheSmsApp() {
		host.tapIcon();

		tapInPanel(R.id.title_call_icon);
		Intent offer = lastStarted();
		assertEquals(UpdateDialog.class.getName(), offer.getComponent().getClassName());
		// The first tap on the call icon offers the upgrade dialog with entrance id 112; the next
		// tap dials.
		assertEquals("112", offer.getStringExtra("entrance_id"));

		tapInPanel(R.id.title_call_icon);
		assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());

		tapInPanel(R.id.title_sms_icon);
		// The SMS icon starts an intent typed for the messaging app.
		assertEquals("vnd.android-dir/mms-sms", lastStarted().getType());
	}

	@Test
	public void theBatteryOpensTheBatteryChooser() {
		host.tapIcon();

		tapInPanel(R.id.battery_view);

		Intent chooser = lastStarted();
		assertEquals(UpdateDialog.class.getName(), chooser.getComponent().getClassName());
		// The battery's chooser is the upgrade dialog with dialog type 3.
		assertEquals(3, chooser.getIntExtra("dialog_type", 0));
	}

	@Test
	public void theCountsStayHiddenWhileNoProKeyIsUnlocked() {
		// One provider class answers under both authorities; its static counts decide how many
		// rows each query returns.
		Robolectric.setupContentProvider(Phone.class, "call_log");
		Robolectric.setupContentProvider(Phone.class, "sms");
		Phone.missedCalls = 2;
		Phone.unreadSms = 3;
		// Keep-alive and stats are on and the providers hold 2 missed calls and 3 unread messages,
		// yet without an unlocked pro key both counts show as empty text.
		SettingsManager.getInstance(host.app).setKeepAlive(true);
		TouchHelperApplication.getInstance().activateStats(true);
		host.tapIcon();

		host.tap(host.window(THImageView.class));

		assertEquals("", text(R.id.title_call));
		assertEquals("", text(R.id.title_sms));
	}

	/** Opens the panel with a tap on the point, taps a part of the title, and waits for it. */
	private void tapInPanel(int id) {
		// The point is tapped every time, because a part's tap may close the panel, as the clock
		// test shows.
		host.tap(host.window(THImageView.class));
		host.tap(host.window(SuspendedContainer.class).findViewById(id));
		// The 1000 ms settle lets delayed starts happen before the caller reads them.
		host.settle(1000);
	}

	private String text(int id) {
		return ((TextView) host.window(SuspendedContainer.class).findViewById(id)).getText().toString();
	}

	private Intent lastStarted() {
		// Drains the started-activity queue and keeps only the last entry, so later calls see only
		// newer starts; returns null if nothing started.
		Intent last = null;
		for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.targetSdkVersion = 22;
		// dataDir sits beside the app's own data directory, where an installed package's would be.
		info.applicationInfo.dataDir = new File(host.app.getDataDir().getParentFile(), packageName).getPath();
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/** The phone's call log and SMS inbox: only the missed new calls and the unread messages. */
	public static class Phone extends ContentProvider {
		/**
		 * Static, so both registered instances share the counts and the test can set them without
		 * holding either instance.
		 */
		static int missedCalls;
		static int unreadSms;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows carry only an _id column; only the number of rows matters.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id" });
			// The authority picks the count: call_log gives missedCalls and any other authority
			// gives unreadSms; projection, selection and order are ignored.
			int count = "call_log".equals(uri.getAuthority()) ? missedCalls : unreadSms;
			for (int i = 0; i < count; i++) {
				rows.addRow(new Object[] { i });
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing and report that nothing was done.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
