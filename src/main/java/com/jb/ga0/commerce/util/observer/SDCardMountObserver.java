/*
 * Turns SD card mounted and unmounted broadcasts into one availability flag that is passed to
 * registered listeners. The first registerListener call with a non-null listener registers an
 * SDCardMountReceiver. That receiver passes every action it gets to the instance. Under mLock, the
 * instance maps mounted to true and unmounted to false, and ignores anything else. No previous
 * state is cached, so each mount broadcast notifies again. isSDCardAvailable answers the current
 * state directly and does not depend on the receiver.
 */
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jb.ga0.commerce.util.Machine;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:SDCard挂载状态观察类
 * <br>功能详细描述:
 * <br>注意:How 如果内部广播接收者IS_DYNAMIC_REGISTER注册 必须在Application生命周期onDestroy方法中调用{@link #onDestroy()}
 * 
 */
public class SDCardMountObserver {
	/**是否动态注册广播接收者*/
	private static final boolean IS_DYNAMIC_REGISTER = true;
	private static SDCardMountObserver sInstance = null;
	private ArrayList mListeners = new ArrayList();
	private byte[] mLock = new byte[0];
	private SDCardMountReceiver mReceiver;
	private Context mContext;
	private SDCardMountObserver(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean isSDCardAvailable() {
		// Static, so it can be called without creating the observer or registering a receiver.
		return Machine.isSDCardExist();
	}

	/**
	 * 获取SDCardMountObserver对象
	 */
	public static SDCardMountObserver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SDCardMountObserver(context);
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
			mReceiver = new SDCardMountReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Media broadcasts carry the mount point as a file: URI, so the filter needs this
			// scheme to match them.
			intentFilter.addDataScheme("file");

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

	private List getListenersCopy() {
		synchronized (mLock) {
			// The copy lets listeners change registrations during dispatch without affecting the
			// loop in progress.
			return (ArrayList) mListeners.clone();
		}
	}

	private void notifySdCardAvailableChanged(boolean isAvailable) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnSdCardStatusChangedListener listener = (OnSdCardStatusChangedListener) item;
			if (listener != null) {
				listener.onSdCardAvailableChanged(isAvailable);
			}
		}
	}

	/**
	 * <br>功能简述:
	 * <br>功能详细描述:
	 * <br>注意:添加重复的listener会被过滤
	 * @param listener
	 */
	public void registerListener(OnSdCardStatusChangedListener listener) {
		if (listener != null) {
			// The receiver stays registered until onDestroy, whatever happens to the listener
			// list.
			registerReceiver();
			synchronized (mLock) {
				boolean isFind = false;
				for (Object temp : mListeners) {
					// Filtering is by reference identity.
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

	public void unregisterListener(OnSdCardStatusChangedListener listener) {
		if (listener != null) {
			synchronized (mLock) {
				mListeners.remove(listener);
			}
		}
	}

	private void onReceive(String action) {
		// The lock is held for the whole dispatch. Java monitors are reentrant, so
		// getListenersCopy can take mLock again on this thread, and a listener may register or
		// unregister from inside its callback.
		synchronized (mLock) {
			boolean isSDCardMounted = Intent.ACTION_MEDIA_MOUNTED.equals(action);
			boolean isSDCardUnMounted = Intent.ACTION_MEDIA_UNMOUNTED.equals(action);
			if (isSDCardMounted) {
				notifySdCardAvailableChanged(true);
			} else if (isSDCardUnMounted) {
				notifySdCardAvailableChanged(false);
			}
		}
	}

	// //////////////////内部广播接收器//////////////////////
	public static class SDCardMountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || sInstance == null) {
				return;
			}
			String action = intent.getAction();
			// The action is forwarded without filtering; onReceive(String) ignores any action
			// other than mounted or unmounted.
			sInstance.onReceive(action);
		}

	}

	/**
	 * <br>功能简述:SDCard状态变化监听器
	 * <br>功能详细描述:
	 * <br>注意:
	 * 
	 */
	public interface OnSdCardStatusChangedListener {
		/**
		 * <br>功能简述:
		 * <br>功能详细描述:
		 * <br>注意:
		 * @param isAvailable 表示当前sd是否可用
		 */
		public void onSdCardAvailableChanged(boolean isAvailable);
		
	}
}
