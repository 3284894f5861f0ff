/*
 * Finishes the given activity five minutes after construction unless shutdown is called first; the
 * delay is started only once, when the timer is built.
 */
package com.melmelia.vod.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫描界面一段时间(5分钟)没有扫描结果时关闭界面
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		// Removes the pending finish, after which the timer has no effect.
		handler.removeCallbacks(finisher);
	}
}
