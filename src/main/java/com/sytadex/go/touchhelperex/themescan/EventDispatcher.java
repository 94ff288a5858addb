/*
 * Lets listeners register once each and then receive every dispatched event in the order they were
 * added. Registration and dispatch share one lock on the dispatcher.
 */
package com.sytadex.go.touchhelperex.themescan;

import java.util.ArrayList;

public class EventDispatcher {
	private ArrayList listeners;

	public interface Listener {
		public void onEvent(int whichEvent, int status, Object param, Object desc);
	}

	/**
	 * Null listeners are ignored, and a listener already in the list (by equals) is not added
	 * again.
	 */
	public synchronized void addListener(Listener l) {
		if (l == null) {
			return;
		}

		if (listeners == null) {
			listeners = new ArrayList();
		}

		try {
			if (listeners.indexOf(l) < 0) {
				listeners.add(l);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	public synchronized void dispatch(int whichEvent, int status, Object param, Object desc) {
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			Listener listener = (Listener) listeners.get(i);

			if (listener != null) {
				listener.onEvent(whichEvent, status, param, desc);
			}
		}
	}
}
