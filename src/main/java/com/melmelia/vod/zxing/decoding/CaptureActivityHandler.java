/*
 * Runs the scan loop between the camera, a decode thread, and this handler on the thread that
 * built it. Each round asks the camera for one preview frame, which goes to the decode thread; the
 * result comes back here. Here it either ends the loop by passing the result to the activity or
 * asks for the next frame. The running flag makes the first success final and lets
 * quitSynchronously stop the loop. CameraManager must be initialised with the driver open before
 * construction, since the constructor asks for the first frame.
 */
package com.melmelia.vod.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melmelia.vod.R;
import com.melmelia.vod.activity.setting.SettingBindActivity;
import com.melmelia.vod.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描流程: 预览帧在解码线程中用 zxing 解码,成功时在UI线程调用 activity.handleDecode,失败时再取下一帧
 */
public final class CaptureActivityHandler extends Handler {

	private final SettingBindActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private boolean running = true;

	public CaptureActivityHandler(SettingBindActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		// Every message to this handler is treated as a frame whatever its what, since only the
		// camera's frame callback posts here.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		// The overlay is redrawn each time a new frame is asked for.
		activity.drawViewfinder();
	}

	/**
	 * 在解码线程中解码一帧 YUV 预览数据
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Decodes the whole frame, taking the first width × height bytes of the preview data
			// as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码
		} finally {
			// Resetting after every frame, found or not, keeps state from this frame out of the
			// next decodeWithState.
			reader.reset();
		}
		if (result != null) {
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} else {
			obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		// After a success or a quit, late results from the decode thread are ignored, so
		// handleDecode runs at most once.
		if (!running) {
			return;
		}
		if (message.what == R.id.decode_succeeded) {
			// The flag is cleared before the activity is called, so a failure message already
			// queued cannot restart the loop.
			running = false;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			requestFrame();
		}
	}

	/**
	 * 停止解码并结束解码线程
	 */
	public void quitSynchronously() {
		running = false;
		decodeThread.quit();
		try {
			// Waits at most half a second for the decode thread to finish its current frame;
			// messages it posted meanwhile are removed below.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
