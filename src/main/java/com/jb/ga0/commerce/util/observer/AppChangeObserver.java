/*
 * Relays app install, uninstall and replace broadcasts to registered listeners through one lazily
 * created instance bound to the application context. The first registerListener call with a
 * non-null listener registers an AppChangedReceiver for the package added, removed and replaced
 * actions. The static receiver reads the package name from the intent data and hands the action to
 * the current instance, which calls the matching method on a copy of the listener list. That list
 * is only touched while holding mLock. onDestroy unregisters the receiver, empties the list and
 * drops the instance, so the next getInstance starts fresh.
 */
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:App状态变化观察者
 * <br>功能详细描述:
 * <br>注意:How 如果内部广播接收者IS_DYNAMIC_REGISTER注册 必须在Application生命周期onDestroy方法中调用{@link #onDestroy()}
 * 
 */
public class AppChangeObserver {
	/**是否动态注册广播接收者*/
	private static final boolean IS_DYNAMIC_REGISTER = true;
	/**
	 * Null until the first getInstance call and again after onDestroy; the receiver reads it and
	 * ignores broadcasts while it is null.
	 */
	private static AppChangeObserver sInstance = null;
	/**
	 * Raw list of OnAppChangedListener objects, each held at most once by reference; every read or
	 * write goes through mLock.
	 */
	private ArrayList mListeners = new ArrayList();
	/**
	 * Zero-length array used only as a monitor object for synchronized blocks.
	 */
	private byte[] mLock = new byte[0];
	/**
	 * Non-null exactly while a receiver is registered, which keeps registerReceiver and
	 * unregisterReceiver from running twice.
	 */
	private AppChangedReceiver mReceiver;
	private Context mContext;
	private AppChangeObserver(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 获取AppChangeObserver单例对象
	 */
	public static AppChangeObserver getInstance(Context context) {
		// The context argument is used only when the instance is first created; later calls ignore
		// it.
		if (sInstance == null) {
			sInstance = new AppChangeObserver(context);
		}
		return sInstance;
	}

	public static void onDestroy() {
		if (sInstance != null) {
			sInstance.unregisterReceiver();
			sInstance.clearListeners();
			sInstance = null;
		}
	}

	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = new AppChangedReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry a package: URI as data, and an IntentFilter with no data
			// scheme matches only intents without data, so this line is needed for any of the
			// three actions to arrive.
			intentFilter.addDataScheme("package");

			mContext.registerReceiver(mReceiver, intentFilter);
		}
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public void clearListeners() {
		synchronized (mLock) {
			mListeners.clear();
		}
	}

	/**
	 * <br>功能简述:添加状态变化监听者
	 * <br>功能详细描述:
	 * <br>注意:添加重复的listener会被过滤
	 * 
	 * @param listener
	 */
	public void registerListener(OnAppChangedListener listener) {
		if (listener != null) {
			// The receiver is registered lazily here and stays registered even after every
			// listener is removed; only onDestroy unregisters it.
			registerReceiver();
			synchronized (mLock) {
				boolean isFind = false;
				for (Object temp : mListeners) {
					// Duplicates are detected by reference, so two distinct objects that are
					// equal() are both added.
					if (temp == listener) {
						isFind = true;
						break;
					}
				}
				if (!isFind) { // 不存在再添加
					mListeners.add(listener);
				}
			}
		}
	}

	public void unregisterListener(OnAppChangedListener listener) {
		if (listener != null) {
			synchronized (mLock) {
				// ArrayList.remove(Object) uses equals() and removes only the first match; an
				// unknown listener is a no-op.
				mListeners.remove(listener);
			}
		}
	}

	private List getListenersCopy() {
		synchronized (mLock) {
			// Callbacks iterate a shallow copy, so a listener that registers or unregisters during
			// a callback does not disturb the loop, and the lock is not held while listeners run.
			return (ArrayList) mListeners.clone();
		}
	}

	private void notifyAppUninstalled(String packageName) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnAppChangedListener listener = (OnAppChangedListener) item;
			if (listener != null) {
				listener.onAppUninstalled(packageName);
			}
		}
	}

	private void notifyAppReplaced(String packageName) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnAppChangedListener listener = (OnAppChangedListener) item;
			if (listener != null) {
				listener.onAppReplaced(packageName);
			}
		}
	}

	private void notifyAppInstalled(String packageName) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnAppChangedListener listener = (OnAppChangedListener) item;
			if (listener != null) {
				listener.onAppInstalled(packageName);
			}
		}
	}

	private void onReceive(String action, String packageName) {
		boolean isAppRemove = Intent.ACTION_PACKAGE_REMOVED.equals(action);
		boolean isAppReplace = Intent.ACTION_PACKAGE_REPLACED.equals(action);
		boolean isAppAdd = Intent.ACTION_PACKAGE_ADDED.equals(action);
		if (isAppRemove) {
			notifyAppUninstalled(packageName);
		} else if (isAppReplace) {
			notifyAppReplaced(packageName);
		} else if (isAppAdd) {
			notifyAppInstalled(packageName);
		}
	}

	// //////////////////内部广播接收器//////////////////////
	public static class AppChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || sInstance == null) {
				return;
			}
			String action = intent.getAction();
			// For data "package:com.example.app", getSchemeSpecificPart returns "com.example.app".
			String packageName = intent.getData().getSchemeSpecificPart();
			boolean isAppRemove = Intent.ACTION_PACKAGE_REMOVED.equals(action);
			boolean isAppReplace = Intent.ACTION_PACKAGE_REPLACED
					.equals(action);
			boolean isAppAdd = Intent.ACTION_PACKAGE_ADDED.equals(action);
			// Only the three filtered actions are forwarded, and onReceive(String, String) maps
			// each one to a single notify method.
			if (isAppRemove || isAppReplace || isAppAdd) {
				sInstance.onReceive(action, packageName);
			}
		}

	}

	/**
	 * <br>功能简述:App状态改变监听器
	 * <br>功能详细描述:
	 * <br>注意:
	 * 
	 */
	public interface OnAppChangedListener {
		public void onAppUninstalled(String packageName);

		public void onAppReplaced(String packageName);

		public void onAppInstalled(String packageName);
	}
}
