package com.sytadex.go.toucher.process_security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the second keep-alive process (":processSecurity") that TouchHelperApplication
 * names in its daemon config.
 */
public class Service2 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
