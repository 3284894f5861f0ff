/*
 * Keeps one process-wide camera controller. init must run once before get returns anything, and
 * openDriver must run before frames can be requested. Opening starts the preview on the given
 * surface and records the preview size. requestPreviewFrame then asks for exactly one frame, which
 * arrives as a handler message, so a caller that wants frames continuously must ask again after
 * each one.
 */
package com.melmelia.vod.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理: 打开摄像头预览,按需取一帧预览数据交给解码
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point cameraResolution;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	private CameraManager(Context context) {
		// Only the application context is kept, so the singleton does not hold on to the first
		// activity passed in.
		this.context = context.getApplicationContext();
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开摄像头,设置预览界面并开始预览;竖屏时预览转90度
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open does nothing and keeps the first surface.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Stores the long side as x whatever the camera reports: both 480 × 640 and 640 × 480
			// become (640, 480).
			cameraResolution = new Point(Math.max(size.width, size.height), Math.min(size.width, size.height));
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			}
			camera.startPreview();
		}
	}

	/**
	 * 关闭摄像头,未打开时什么也不做
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 摄像头分辨率,x为长边;打开后才有
	 */
	public Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * 取下一帧预览数据: 以 what=message、arg1=宽、arg2=高、obj=数据 发给 handler
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		// With no open camera the request is dropped and no message is ever sent, so a loop
		// waiting for frames stops.
		if (camera != null) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					// The size is read when the frame arrives, so arg1 and arg2 match the preview
					// settings in force at that moment.
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}
}
