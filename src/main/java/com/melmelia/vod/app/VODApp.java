/*
 * Creates one screen-bright wake lock when the process starts and keeps it in a static field, so
 * every screen can acquire and release the same lock without owning it.
 */
package com.melmelia.vod.app;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

/**
 * 应用程序: 创建屏幕常亮锁,各界面在 onResume 获取、onPause 释放
 */
public class VODApp extends Application {

	public static PowerManager.WakeLock wakelock;

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "vod:screen");
		// 不计数: 多次获取只需一次释放
		wakelock.setReferenceCounted(false);
	}
}
