/*
 * Process-wide singleton that turns connectivity-change broadcasts into callbacks for registered
 * listeners. The receiver registered in the constructor compares each broadcast's active network
 * with the last connected type. It calls the available, Wi-Fi, mobile or lost callbacks only on
 * transitions. currentType and previousType are shared between the receiver and
 * isNetworkAvailable. Until the first broadcast arrives, availability is asked directly from
 * ConnectivityManager.
 */
package com.sytadex.go.toucher.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sytadex.go.utils.LogUtil;

import java.util.ArrayList;

/**
 * 网络状态监控类
 */
public class NetworkMonitor {

	private static NetworkMonitor instance;
	/**
	 * Only gates the "network down" info log; the debug logs through LogUtil are written
	 * regardless.
	 */
	public static boolean debug = true;
	private Context context;
	private ArrayList listeners;
	// -2: 尚未收到网络广播; -1: 无网络
	private int previousType = -2;
	private int currentType = previousType;

	private NetworkMonitor(Context context) {
		this.context = context;
		listeners = new ArrayList();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.context.registerReceiver(new ConnectivityReceiver(), filter);
	}

	/**
	 * The context of the first call is kept and receives the broadcast registration; later calls
	 * ignore their argument.
	 */
	public synchronized static NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	/**
	 * A listener already in the list is not added again, and false is returned.
	 */
	public synchronized boolean addListener(NetworkListener listener) {
		if (listeners.contains(listener)) {
			return false;
		}
		return listeners.add(listener);
	}

	/**
	 * Listeners are called in the order they were added, on the main thread, where broadcasts
	 * registered without a handler arrive.
	 */
	private void notifyWifiConnected() {
		for (int i = 0; i < listeners.size(); i++) {
			((NetworkListener) listeners.get(i)).onWifiConnected();
		}
	}

	private void notifyMobileConnected() {
		for (int i = 0; i < listeners.size(); i++) {
			((NetworkListener) listeners.get(i)).onMobileConnected();
		}
	}

	private void notifyNetworkAvailable() {
		for (int i = 0; i < listeners.size(); i++) {
			((NetworkListener) listeners.get(i)).onNetworkAvailable();
		}
	}

	private void notifyNetworkLost() {
		for (int i = 0; i < listeners.size(); i++) {
			((NetworkListener) listeners.get(i)).onNetworkLost();
		}
	}

	public boolean isNetworkAvailable() {
        
        // Before any broadcast the cached type says nothing, so the system is queried instead.
        if(currentType==-2){
            ConnectivityManager  connMgr = (ConnectivityManager)context
                   .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mActiveNetwork = connMgr.getActiveNetworkInfo();
            
            return mActiveNetwork!=null&&mActiveNetwork.isAvailable()&&mActiveNetwork.isConnected();
        }else {
            
            // Any active network counts, connected or not, because the receiver stores its type
            // before checking isConnected.
            return currentType!=-1;
        }
    }

	/**
	 * Asks ConnectivityManager directly: true when the active network is a connected Wi-Fi one.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	
	class ConnectivityReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The first broadcast turns the start state into -1 for both fields, so a first
			// connected broadcast fires onNetworkAvailable and a first down broadcast fires
			// nothing.
			if (currentType == -2) {
				currentType = -1;
				previousType = -1;
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();

			if (activeNetworkInfo != null) {
				LogUtil.logDebugMessage("NetworkMonitorManager",
						("active info : " + activeNetworkInfo.getTypeName()
								+ "/" + activeNetworkInfo.isConnected() + "/" + activeNetworkInfo
								.getDetailedState()));

				currentType = activeNetworkInfo.getType();

				if (activeNetworkInfo.isAvailable()
						&& activeNetworkInfo.isConnected()) {
					if (previousType == -1) {
						notifyNetworkAvailable();
					}
					// After being down, a Wi-Fi connection fires available (previousType -1) and
					// then Wi-Fi. A later switch to mobile fires only mobile, since previousType
					// is then Wi-Fi, not -1.
					if (currentType != previousType) {
						switch (currentType) {
						case ConnectivityManager.TYPE_MOBILE:
							notifyMobileConnected();
							break;
						case ConnectivityManager.TYPE_WIFI:
							notifyWifiConnected();
							break;
						default:
							break;
						}
					}
					// Recorded only once connected, so a later connected event after a
					// connecting one still fires its listeners.
					previousType = currentType;
				}
			} else {
				currentType = -1;
				if (debug) {
					Log.i("NetworkMonitorManager",
							"active info : network down");
				}
				// Only the first down broadcast after a connected one fires onNetworkLost;
				// repeated down broadcasts find previousType already -1.
				if (previousType == -1) {
				} else {
					notifyNetworkLost();
					previousType = -1;
				}
			}
		}
	}

	public interface NetworkListener {
		void onWifiConnected();
		void onMobileConnected();
		void onNetworkAvailable();
		void onNetworkLost();
	}
}
