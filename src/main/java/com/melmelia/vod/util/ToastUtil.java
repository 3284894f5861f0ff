/*
 * Shows a centred short toast and, unless its text equals the not-bound string resource, cancels
 * it after one second so it disappears sooner than LENGTH_SHORT.
 */
package com.melmelia.vod.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.melmelia.vod.R;

/**
 * 自定义提示信息
 * 
 */
public class ToastUtil {

	/**
	 * 1S自动消失
	 * 
	 * @param context
	 * @param toastText
	 */
	public static void showToastAndCancel(Context context, String toastText) {

		final Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		// 绑定未连接的信息不自动消失
		if (!toastText.equals(context.getString(R.string.com_btn_notbind))) {
			// Binds to the calling thread's Looper, so the method must be called from a thread
			// that has one, normally the UI thread.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			};
			handler.postDelayed(runnable, 1000);
		}
	}
}
