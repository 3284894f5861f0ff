/*
 * Reads a room code either from a camera QR scan or from the text field, sends it as a bind
 * request over UDP, and on a valid reply stores the returned values and closes. Camera setup
 * follows the surface lifecycle: onResume or surfaceCreated opens the driver through initCamera
 * once a surface exists, and onPause closes it again. Both input paths meet in sendMessage, which
 * posts to handlerUdp; that handler starts one VODThread per request and routes the reply, tagged
 * with the negated opcode, to BindRoom. BindRoom parses the '#'-separated reply and writes Config,
 * UDPUtils and the "code-config" preferences, or shows a failure dialog.
 */
package com.melmelia.vod.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.web.UDPUtils;
import com.melmelia.vod.zxing.camera.CameraManager;
import com.melmelia.vod.zxing.decoding.CaptureActivityHandler;
import com.melmelia.vod.zxing.decoding.InactivityTimer;
import com.melmelia.vod.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class SettingBindActivity extends Activity implements SurfaceHolder.Callback {

	public static final int HISTORY_REQUEST_CODE = 47820;

	/**
	 * Created in initCamera only when the camera opened, and quit and cleared in onPause;
	 * getHandler hands it out, so it is null while paused or after a failed open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed unchanged to CaptureActivityHandler, as is
	 * characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer mode is not normal, which also stops initBeepSound from
	 * building a player.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private TextView txtResult;
	private TextView titleText;
	private Context context;
	private SurfaceView surfaceView;
	private Button back = null;
	private Button bindBtn;
	private EditText bindEdit;
	private String scanResult;

	private String reuslt = "";

	private UDPService service;
	/**
	 * Holds only the most recently started request thread; each BIND or BIND_OPEN message replaces
	 * it.
	 */
	public VODThread myThread;

	private ProgressDialog progressdialog;
	private static final long VIBRATE_DURATION = 200L;

	private Handler cHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.setting_bind_layout);

		// 初始化 CameraManager
		CameraManager.init(this);

		Install_View();
	}

	private void Install_View() {

		context = this;

		// Supplies the request strings that go through sendMessage: openUI for the opening request
		// and getKongCode for each bind.
		service = new UDPService(context);

		cHandler = new Handler();

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		progressdialog = new ProgressDialog(context);

		txtResult = (TextView) findViewById(R.id.txtResult);

		hasSurface = false;

		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(context.getString(R.string.lab_setting_bind_title));

		bindEdit = (EditText) findViewById(R.id.bindEdit);

		back = (Button) findViewById(R.id.backBtn);
		back.setText(context.getString(R.string.lab_setting_title));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SettingBindActivity.this,
						SettingActivity.class);

				SettingBindActivity.this.setResult(RESULT_CANCELED, intent);
				SettingBindActivity.this.finish();

				SettingBindActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);

			}
		});

		bindBtn = (Button) findViewById(R.id.bindBtn);
		bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = bindEdit.getText().toString();
				// An empty field only shows a toast; nothing is sent and no progress dialog
				// appears.
				if (code.equals("")) {
					ToastUtil
							.showToastAndCancel(
									context,
									context.getString(R.string.lab_setting_bind_null));
				} else {

					// Checked here as well as in sendMessage so the progress dialog is not shown
					// when nothing will be sent, since only a reply dismisses it.
					if (!Tools.networkIsAvailable(context)) {
						ToastUtil.showToastAndCancel(context,
								context.getString(R.string.sys_network_error));
					} else {
						progressdialog
								.setMessage(context
										.getString(R.string.lab_dialog_2code_bindingRoom));

						// Touches outside cannot close the dialog; it stays until BindRoom
						// dismisses it when a reply arrives.
						progressdialog.setCanceledOnTouchOutside(false);

						progressdialog.show();

						sendMessage(Opcode.BIND, service.getKongCode(code));

					}
				}
			}
		});

		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);

		PreferenceManager.setDefaultValues(this, R.xml.preference, false);

		// Sent once per creation; its reply comes back as -Opcode.BIND_OPEN, which handlerUdp
		// ignores.
		sendMessage(Opcode.BIND_OPEN, service.openUI());

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// getBoolean returns false when the key is missing, so any extras bundle without
			// "isSetting" set to true also relabels the back button.
			if (!bundle.getBoolean("isSetting")) {
				back.setText(context.getString(R.string.com_btn_back));
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer mode turns the beep off until the next resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			// Dropped so the next initCamera builds a fresh handler for the reopened camera.
			handler = null;
		}
		CameraManager.get().closeDriver();
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// Without a surface the callback was added in onResume; removing it here lets the next
			// onResume add it again.
			surfaceHolder.removeCallback(this);
		}
		// A surface that exists outlives the pause, so onResume opens the camera directly;
		// surfaceDestroyed sets hasSurface back to false if it goes away.

	}

	@Override
	protected void onDestroy() {
		// Releases the player built by initBeepSound, which is kept across pauses and freed only
		// here.
		inactivityTimer.shutdown();
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Scanned text is shown in txtResult and then goes through the same bind request as a typed
	 * code.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		playBeepSoundAndVibrate();
		scanResult = result.getText().toString();
		txtResult.setText(context
				.getString(R.string.lab_dialog_2code_result_message) + ":"
				+ result.getText() + "\n");

		String code = result.getText();

		sendMessage(Opcode.BIND, service.getKongCode(code));
		// Offline, sendMessage only toasts and no reply will dismiss the dialog.
		if (!Tools.networkIsAvailable(context))
			return;

		progressdialog.setMessage(context
				.getString(R.string.lab_dialog_2code_bindingRoom));

		progressdialog.setCanceledOnTouchOutside(false);

		progressdialog.show();

	}

	/**
	 * Built as a field, so it runs on the main thread that creates the activity and may touch the
	 * UI; positive opcodes start a request thread, and the negated opcode marks that thread's
	 * reply.
	 */
	private Handler handlerUdp = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Stops the request thread held in myThread, then hands the reply text to BindRoom;
			// msg.obj must be non-null here or toString throws.
			case -Opcode.BIND:
				myThread.setLife(false);
				BindRoom(msg.obj.toString());
				break;
			case Opcode.BIND:
				// 获取绑定房间码
				myThread = new VODThread(8801, handlerUdp);
				myThread.action = -Opcode.BIND;
				myThread.obj = (String) msg.obj;
				myThread.start();

				break;
			// The reply to the opening request needs no action.
			case -Opcode.BIND_OPEN:
				break;
			case Opcode.BIND_OPEN:
				myThread = new VODThread(8801, handlerUdp);
				myThread.action = -Opcode.BIND_OPEN;
				myThread.obj = (String) msg.obj;
				myThread.start();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void sendMessage(int handlerID, String msg) {
		// Offline, nothing is posted and only a toast appears; online, the request is posted to
		// handlerUdp, whose handleMessage starts the network thread.
		if (!Tools.networkIsAvailable(context)) {
			ToastUtil.showToastAndCancel(context,
					context.getString(R.string.sys_network_error));
		} else {
			Message message = handlerUdp.obtainMessage();
			message.what = handlerID;
			message.obj = msg;
			message.sendToTarget();
		}
	}

	private void BindRoom(String values) {

		// Runs first so the progress dialog closes on every reply, whether it succeeds or not.
		if (progressdialog != null) {
			// 隐藏更新progress
			if (progressdialog.isShowing())
				progressdialog.dismiss();
		}
		// The "ERROR" check comes before the "NOLICENSE" check, so a reply containing both gets
		// the not-found dialog.
		if (values == null || "".equals(values) || values.contains("ERROR")) {

			showDialog();
		} else {
			if (values.contains("NOLICENSE")) {
				Tools.showMacDialog(context);
			} else {

				// Example: "a#b#c" splits into three parts; part 0 is not used, "b" becomes
				// Config.SCAN_IP and UDPUtils.C_SERVER, and "c" becomes Config.SCAN_MAC. "a#b" has
				// only two parts and takes the dialog path below.
				String[] results = values.split("#");

				if (results.length < 3) {
					showDialog();
					return;
				}

				Config.IS_BIND = true;

				Config.SCAN_IP = results[1];

				UDPUtils.C_SERVER = results[1];

				Config.SCAN_MAC = results[2];

				// Stores the same two values under "code-ip" and "code-mac" so they outlast this
				// process; commit writes them synchronously.
				SharedPreferences spf = context.getSharedPreferences(
						"code-config", context.MODE_PRIVATE);

				SharedPreferences.Editor editor = spf.edit();
				editor.putString("code-ip", results[1]);
				editor.putString("code-mac", results[2]);
				editor.commit();

				Toast.makeText(
						context,
						context.getString(R.string.lab_dialog_2code_bindRoomSuccess),
						Toast.LENGTH_SHORT).show();

				// A successful bind returns RESULT_CANCELED, the same code that the back button
				// and the back key return.
				this.setResult(RESULT_CANCELED);
				this.finish();
			}

		}

	}

	/**
	 * Shown for empty, error or too-short replies; both buttons finish the activity, yes with
	 * RESULT_OK and no with RESULT_CANCELED.
	 */
	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle(context.getString(R.string.lab_dialog_2code))
				.setMessage(context.getString(R.string.lab_dialog_2code_notroom))
				.setPositiveButton(context.getString(R.string.lab_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								SettingBindActivity.this.setResult(RESULT_OK);
								SettingBindActivity.this.finish();
							}
						})
				.setNegativeButton(context.getString(R.string.lab_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SettingBindActivity.this
										.setResult(RESULT_CANCELED);
								SettingBindActivity.this.finish();
							}
						})
				.create().show();

	}

	/**
	 * The yes button opens the system wireless settings and leaves this screen open; no finishes
	 * with RESULT_CANCELED.
	 */
	private void showIPDialog() {

		new AlertDialog.Builder(this)
				.setTitle(context.getString(R.string.lab_dialog_2code))
				.setMessage(context.getString(R.string.lab_dialog_2code_ip))
				.setPositiveButton(context.getString(R.string.lab_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton(context.getString(R.string.lab_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SettingBindActivity.this
										.setResult(RESULT_CANCELED);
								SettingBindActivity.this.finish();
							}
						})
				.create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with RESULT_CANCELED, and the key event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initBeepSound() {
		// Built at most once and reused on later resumes; a failed load leaves it null, and
		// playBeepSoundAndVibrate then plays no sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set true on every resume, so each decode vibrates for VIBRATE_DURATION
		// milliseconds.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Either failure returns with handler still null, so no decoding starts until a later
		// resume or surface creation tries again.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The null check keeps a single handler even if both onResume and surfaceCreated reach
		// this point.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Resizes the preview to the camera's aspect ratio while keeping the screen's longer side.
		// Example: a 1080x1920 portrait screen with a 1920x1080 camera resolution gives pre =
		// 1080/1920 = 0.5625 and width = (int)(1920 × 0.5625) = 1080.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

		int sHeight = localDisplayMetrics.heightPixels;
		int sWidth = localDisplayMetrics.widthPixels;
		Point localPoint = CameraManager.get().getCameraResolution();
		float pre = (float) localPoint.y / localPoint.x;
		if (sWidth < sHeight) {
			sWidth = (int) (sHeight * pre);
		} else {
			sHeight = (int) (sWidth * pre);
		}

		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(

		sWidth, sHeight);
		surfaceView.setLayoutParams(localLayoutParams);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated instead of opening the camera directly.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
