// Stand-in for the maker's keep-alive (daemon) library: the helper service that apps subclass. A
// plain service that binds to nothing.
package com.evrotia.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationAssistService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
