/*
 * On each start command, a background thread writes IsOver = "T" into the private "updateData"
 * preferences and stops the service. If that throws, it writes "F" instead and the service keeps
 * running. Binding is not supported, because onBind returns null.
 */
package com.melmelia.vod.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		new Thread() {

			@Override
			public void run() {
				try {
					SharedPreferences mySharePreferences = getSharedPreferences("updateData", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharePreferences.edit();
					editor.putString("IsOver", "T");
					// commit writes synchronously, so it runs on the worker thread rather than the
					// thread that called onStartCommand.
					editor.commit();
					stopSelf();
				} catch (Exception e) {
					SharedPreferences mySharePreferences = getSharedPreferences("updateData", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharePreferences.edit();
					editor.putString("IsOver", "F");
					editor.commit();
				}
			}

		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

}
