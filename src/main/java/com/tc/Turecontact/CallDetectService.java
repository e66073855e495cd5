/*
 * Ties a CallHelper to the service's lifetime: it is built and started in onCreate and stopped in
 * onDestroy.
 */
package com.tc.Turecontact;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs a CallHelper while the caller name switch is on. Started and stopped by MainActivity and
 * the settings screen; it stays a started, sticky service.
 */
public class CallDetectService extends Service {

	CallHelper callHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		callHelper = new CallHelper(this);
		callHelper.start();
	}

	@Override
	public void onDestroy() {
		callHelper.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only through startService and
		// stopService.
		return null;
	}
}
