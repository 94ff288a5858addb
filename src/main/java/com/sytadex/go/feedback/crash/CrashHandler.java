/*
 * Installs itself as the process-wide default handler for uncaught exceptions and turns each crash
 * into a Properties report holding the trace, device data, custom data and any saved contact. By
 * default the report is written to a file and a notification is posted that opens
 * CrashReportDialog with that file's name. When SdkSettings.reportSilently is set, the report is
 * submitted straight away through CrashReporter instead. In every outcome the process is killed
 * afterwards. The app label and icon are read once at construction and reused by the notification.
 */
package com.sytadex.go.feedback.crash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.sytadex.go.feedback.common.ResourceLoader;
import com.sytadex.go.feedback.common.SdkSettings;
import com.sytadex.go.feedback.contact.ContactPrefs;
import com.sytadex.go.feedback.util.DeviceInfoCollector;
import com.sytadex.go.feedback.util.ReportFileWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Shared with CrashReportDialog, which cancels the notification posted under this id as soon
	 * as it opens.
	 */
	public static final int NOTIFICATION_ID = "CrashReport".hashCode();
	
	private Context context;
	private String appId;
	private String channel;

	private String appLabel;
	/**
	 * Both the label and the icon keep their defaults (null and 0) if the package lookup in the
	 * constructor throws.
	 */
	private int appIcon;

	public CrashHandler(Context context, String appId, String channel) {
		this.context = context;
		this.appId = appId;
		this.channel = channel;
		// Registration comes before the label lookup, so the handler is active even if that lookup
		// fails. Any earlier default handler is replaced and never called.
		Thread.setDefaultUncaughtExceptionHandler(this);
		try {
			PackageManager pm = this.context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(this.context.getPackageName(), 0);
			appIcon = appInfo.icon;
			appLabel = (String) pm.getApplicationLabel(appInfo);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The report message starts with the name of the crashing thread.
			Properties properties = buildReportProperties("run thread : " + thread.getName(), ex);

			if(!SdkSettings.reportSilently) {
				// Only the file name travels in the intent. The dialog reads the report back from
				// that file and submits it if the user agrees.
				String reportFileName = ReportFileWriter.write(properties);
				String notificationTitle = String.format(ResourceLoader.getString("crash_notif_title"), appLabel);
				String notificationContent = String.format(ResourceLoader.getString("crash_notif_ticker_text"), appLabel);
				String notificationTicker = ResourceLoader.getString("crash_notif_text");
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// appIcon is 0 when the lookup failed or the app has no icon, and the system error
				// icon is used instead.
				int iconId = appIcon > 0 ? appIcon : android.R.drawable.stat_notify_error;
				long time = System.currentTimeMillis();
				Notification notification = new Notification(iconId, notificationContent, time);
				Intent intent = new Intent(context, CrashReportDialog.class);
				intent.putExtra("extra_report_file_name", reportFileName);
				intent.putExtra("extra_report_channel", channel);
				intent.putExtra("extra_report_tag", ex.getClass().getName());
				intent.putExtra("extra_report_app_name", appLabel);
				// With FLAG_UPDATE_CURRENT, a later crash replaces the extras of an existing
				// pending intent with request code 0 rather than leaving the old report name in
				// place.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, notificationTitle, notificationTicker, contentIntent);
				nm.notify(NOTIFICATION_ID, notification);
			} else {
				// The silent path writes no file and shows no dialog; it sends the stored contact
				// and the whole Properties as text.
				String contactStr = ContactPrefs.getContact(context);
				// 此处提交日志
				CrashReporter.submitCrashReport(context, channel, ex.getClass().getName(), contactStr, properties.toString());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// This finally block runs whether or not reporting succeeded, so the trace is printed
			// and the process ends even when notification or submission throws.
			ex.printStackTrace();
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * Builds the report text from the caller's message and the exception. The exception text is
	 * its message, its printed trace, and then a separate trace for each cause in the chain. A
	 * non-empty msg is joined to it with '#': msg "run thread : main" gives "run thread :
	 * main#<message><traces>". An empty msg gives the exception text alone, and a null ex gives
	 * msg alone.
	 */
	public final Properties buildReportProperties(String msg, Throwable ex) {
		String exceptionStr = null;
		if (ex != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.append(ex.getMessage());
			ex.printStackTrace(pw);
			String stackStr = Log.getStackTraceString(ex);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			exceptionStr = sw.toString();
		}

		String stackTrace;
		if (!TextUtils.isEmpty(msg)) {
			if (exceptionStr != null) {
				msg += "#" + exceptionStr;
			}
			stackTrace = msg;
		} else {
			stackTrace = exceptionStr;
		}

		Properties props = new Properties();
		// devicesData is gathered from the context together with appId and channel.
		props.put("stack_trace_key", stackTrace);
		props.put("devicesData", DeviceInfoCollector.collect(context,
				appId, channel).toString());
		CrashConfig config = CrashConfig.getInstance();
		String customData = config.customData;
		// CustomData and contact are added only when non-empty, so a missing key means nothing was
		// set.
		if (!TextUtils.isEmpty(customData)) {
			props.put("CustomData", customData);
		}

		String contactStr = ContactPrefs.getContact(context);
		if (!TextUtils.isEmpty(contactStr)) {
			props.put("contact", contactStr);
		}
		return props;
	}
}
