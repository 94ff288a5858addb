/*
 * A bound service whose binder carries no methods; each bind returns a fresh, empty LocalBinder.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AssistService extends Service {

	/**
	 * 返回service与activity通信的对象
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class LocalBinder extends Binder{
	}

}
