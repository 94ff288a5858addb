// Stand-in for the maker's jb.ga0 commerce utilities: a named alarm set with the system
// AlarmManager. Each alarm id's broadcast comes back to a receiver that this alarm registers, which
// calls the id's listener.
package com.jb.ga0.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

public class CustomAlarm {
	private final Context mContext;
	private final String mAction;
	private final SparseArray<OnAlarmListener> mListeners = new SparseArray<OnAlarmListener>();
	private BroadcastReceiver mReceiver;

	CustomAlarm(Context context, String name) {
		mContext = context;
		mAction = context.getPackageName() + ".custom_alarm." + name;
	}

	/**
	 * Fires alarm id after firstDelay ms (at once when it is not positive), then every interval ms.
	 */
	public synchronized void alarmRepeat(int id, long firstDelay, long interval, boolean wakeup,
			OnAlarmListener listener) {
		mListeners.put(id, listener);
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int alarmId = intent.getIntExtra("id", -1);
					OnAlarmListener l;
					synchronized (CustomAlarm.this) {
						l = mListeners.get(alarmId);
					}
					if (l != null) {
						l.onAlarm(alarmId);
					}
				}
			};
			IntentFilter filter = new IntentFilter(mAction);
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mReceiver, filter);
			}
		}
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
				System.currentTimeMillis() + Math.max(0, firstDelay), interval, pendingIntent(id));
	}

	/** Cancels every alarm of this name. */
	public synchronized void clear() {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < mListeners.size(); i++) {
			am.cancel(pendingIntent(mListeners.keyAt(i)));
		}
		mListeners.clear();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private PendingIntent pendingIntent(int id) {
		Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra("id", id);
		return PendingIntent.getBroadcast(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public interface OnAlarmListener {
		void onAlarm(int id);
	}
}
