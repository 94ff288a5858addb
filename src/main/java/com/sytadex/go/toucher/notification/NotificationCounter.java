package com.sytadex.go.toucher.notification;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts missed calls and unread SMS from the call log and SMS providers while a listener is
 * registered, and tells the listeners when a count changes.
 */
public class NotificationCounter {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static NotificationCounter instance;

	private final List<CountListener> listeners = new ArrayList<CountListener>();
	private final ContentObserver callObserver;
	private final ContentObserver smsObserver;
	private int callCount;
	private int smsCount;

	private NotificationCounter() {
		Handler handler = new Handler(Looper.getMainLooper());
		callObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				int count = queryCallCount();
				if (count != callCount) {
					callCount = count;
					for (CountListener listener : new ArrayList<CountListener>(listeners)) {
						listener.onMissedCallCountChanged(count);
					}
				}
			}
		};
		smsObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				int count = querySmsCount();
				if (count != smsCount) {
					smsCount = count;
					for (CountListener listener : new ArrayList<CountListener>(listeners)) {
						listener.onSmsCountChanged(count);
					}
				}
			}
		};
	}

	public static synchronized NotificationCounter getInstance() {
		if (instance == null) {
			instance = new NotificationCounter();
		}
		return instance;
	}

	/** The first listener starts the counting; one with the same id replaces the old one. */
	public void addListener(CountListener listener) {
		if (listener == null) {
			return;
		}
		removeById(listener.getNotificationListernerId());
		listeners.add(listener);
		if (listeners.size() == 1) {
			ContentResolver resolver = resolver();
			try {
				resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
				resolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
			} catch (SecurityException e) {
			}
			callCount = queryCallCount();
			smsCount = querySmsCount();
		}
	}

	/** The last listener removed stops the counting. */
	public void removeListener(CountListener listener) {
		if (listener != null && removeById(listener.getNotificationListernerId())
				&& listeners.isEmpty()) {
			resolver().unregisterContentObserver(callObserver);
			resolver().unregisterContentObserver(smsObserver);
			callCount = 0;
			smsCount = 0;
		}
	}

	public int getCallCount() {
		return callCount;
	}

	public int getSmsCount() {
		return smsCount;
	}

	private boolean removeById(long id) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			if (listeners.get(i).getNotificationListernerId() == id) {
				listeners.remove(i);
				return true;
			}
		}
		return false;
	}

	private ContentResolver resolver() {
		return TouchHelperApplication.getAppContext().getContentResolver();
	}

	private int queryCallCount() {
		return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW
				+ "=?", new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
	}

	private int querySmsCount() {
		return count(SMS_INBOX, "read=?", new String[] { "0" });
	}

	/** A provider that is missing or not readable counts 0. */
	private int count(Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = resolver().query(uri, new String[] { "_id" }, selection, args, null);
			return cursor != null ? cursor.getCount() : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Told when the number of missed calls or unread SMS changes. */
	public interface CountListener {
		void onSmsCountChanged(int count);

		void onMissedCallCountChanged(int count);

		long getNotificationListernerId();
	}
}
