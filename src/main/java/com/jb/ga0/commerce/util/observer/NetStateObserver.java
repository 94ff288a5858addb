/*
 * Watches overall network availability and the Wi-Fi connection, and calls listeners only when one
 * of these two flags actually changes. The constructor seeds both cached flags from
 * NetworkMonitor, so a broadcast that matches the state at creation time produces no callback. The
 * first registerListener call with a non-null listener registers a NetStateReceiver for the Wi-Fi
 * network-state and connectivity actions. The receiver sends the Wi-Fi broadcast's connected flag
 * to setWifiState, and for a connectivity broadcast it asks NetworkMonitor again and passes the
 * result to setNetState. Listeners are stored under mLock and copied before each dispatch.
 * onDestroy tears everything down.
 */
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sytadex.go.toucher.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>功能简述:网络变化状态观察者
 * <br>功能详细描述:
 * <br>注意:How 如果内部广播接收者IS_DYNAMIC_REGISTER注册 必须在Application生命周期onDestroy方法中调用{@link #onDestroy()}
 * 
 */
public class NetStateObserver {
	/**是否监听网络连接状态*/
	private static final boolean IS_OBSERVER_GENERAL_NETSTATE = true;
	/**是否动态注册广播接收者*/
	private static final boolean IS_DYNAMIC_REGISTER = true;
	/**
	 * Cleared by onDestroy; while it is null the receiver drops every broadcast.
	 */
	private static NetStateObserver sInstance = null;
	/**
	 * Holds OnNetStateChangeListener objects, unique by reference, and is accessed only inside
	 * mLock.
	 */
	private ArrayList mListeners = new ArrayList();
	private byte[] mLock = new byte[0];
	/**记录网络状态，防止多次触发*/
	private boolean mIsNetAvailable;
	/**记录wifi状态，防止多次触发*/
	private boolean mIsWifiConnected;
	private NetStateReceiver mReceiver;
	private Context mContext;
	private NetStateObserver(Context context) {
		mContext = context.getApplicationContext();
		// Seeding the flags gives later comparisons a baseline: if Wi-Fi is connected when the
		// instance is created, a later "connected" broadcast changes nothing and notifies no one.
		mIsNetAvailable = NetworkMonitor.getInstance(mContext).isNetworkAvailable();
		mIsWifiConnected = NetworkMonitor.getInstance(mContext).isWifiConnected();
	}

	/**
	 * 获取NetStateObserver单例对象
	 */
	public static NetStateObserver getInstance(Context context) {
		// A context passed after the instance exists is ignored.
		if (sInstance == null) {
			sInstance = new NetStateObserver(context);
		}
		return sInstance;
	}

	public static void onDestroy() {
		if (sInstance != null) {
			// The receiver is unregistered before the instance is dropped, so nothing is left
			// registered against the application context.
			sInstance.unregisterReceiver();
			sInstance.clearListeners();
			sInstance = null;
		}
	}

	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = new NetStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// 添加wifi状态变化Action
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// 添加网络状态变化Action
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mReceiver, intentFilter);
		}
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * <br>功能简述:添加状态变化监听者
	 * <br>功能详细描述:
	 * <br>注意:添加重复的listener会被过滤
	 * @param listener
	 */
	public void registerListener(OnNetStateChangeListener listener) {
		if (listener != null) {
			// The receiver is registered only on demand, and unregisterListener never unregisters
			// it, even when the list becomes empty.
			registerReceiver();
			synchronized (mLock) {
				boolean isFind = false;
				for (Object temp : mListeners) {
					// Identity comparison, so distinct but equal() listeners are both kept.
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

	public void unregisterListener(OnNetStateChangeListener listener) {
		if (listener != null) {
			synchronized (mLock) {
				mListeners.remove(listener);
			}
		}
	}

	public void clearListeners() {
		synchronized (mLock) {
			mListeners.clear();
		}
	}

	private List getListenersCopy() {
		synchronized (mLock) {
			// Dispatch runs over this shallow copy outside the lock, so callbacks may change the
			// registered set safely.
			return (ArrayList) mListeners.clone();
		}
	}

	private void notifyNetStateChanged(boolean isNetAvailable) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnNetStateChangeListener listener = (OnNetStateChangeListener) item;
			if (listener != null) {
				listener.onNetStateChanged(isNetAvailable);
			}
		}
	}

	private void notifyWifiStateChanged(boolean isWifiConnected) {
		List listeners = getListenersCopy();
		for (Object item : listeners) {
			OnNetStateChangeListener listener = (OnNetStateChangeListener) item;
			if (listener != null) {
				listener.onWifiStateChanged(isWifiConnected);
			}
		}
	}

	private void setNetState(boolean isAvailable) {
		// Edge-triggered: with a cached true, a false broadcast stores false and notifies once,
		// and a second false broadcast does nothing.
		if (mIsNetAvailable != isAvailable) {
			mIsNetAvailable = isAvailable;
			notifyNetStateChanged(mIsNetAvailable);
		}
	}

	private void setWifiState(boolean isConnected) {
		// Works the same way as setNetState, but for the Wi-Fi flag, so repeated Wi-Fi broadcasts
		// with the same connected value collapse into one callback.
		if (mIsWifiConnected != isConnected) {
			mIsWifiConnected = isConnected;
			notifyWifiStateChanged(mIsWifiConnected);
		}
	}

	// //////////////////内部广播接收器//////////////////////
	public static class NetStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || sInstance == null) {
				return;
			}
			String action = intent.getAction();
			// For the Wi-Fi action the state comes from the NetworkInfo extra; when that extra is
			// null, the cached Wi-Fi flag is left unchanged.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					boolean isConnected = info.isConnected(); // 是否链接到 Wifi
					sInstance.setWifiState(isConnected);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// For the connectivity action the extras are not read; the current availability is
				// queried from NetworkMonitor instead.
				boolean isAvailable = NetworkMonitor.getInstance(context.getApplicationContext()).isNetworkAvailable(); // 是否连接网络
				sInstance.setNetState(isAvailable);
			}
		}
	}

	/**
	 * <br>功能简述:watch网络/wifi状态改变监听器
	 * <br>功能详细描述:
	 * <br>注意:
	 * 
	 */
	public interface OnNetStateChangeListener {

		/**
		 * <br>功能简述:网络可用状态改变时回调
		 * <br>功能详细描述:
		 * <br>注意:
		 * @param isAvailable
		 */
		public void onNetStateChanged(boolean isAvailable);

		/**
		 * <br>功能简述:wifi连接状态改变时回调
		 * <br>功能详细描述:
		 * <br>注意:
		 * @param isConnected
		 */
		public void onWifiStateChanged(boolean isConnected);
	}
}
