/*
 * Runs the settings screen. Each row gets a click action, tablet icons are swapped in when
 * Config.IS_PAD is set, and the bind row is labelled from Config.IS_BIND. The four update rows
 * share one asynchronous path. A click shows a progress dialog and posts the request string built
 * by UDPService to the handler. The handler starts a VODThread on the download port, tagged with
 * the negated opcode. The negated-opcode cases stop that thread and pass msg.obj to showMessage,
 * which starts the matching update task. Other rows open sub-screens, unbind the room after
 * confirmation, or open the market page.
 */
package com.melmelia.vod.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.config.SkinEnum;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.util.UpdateClass;
import com.melmelia.vod.util.UpdatePic;
import com.melmelia.vod.util.UpdateSinger;
import com.melmelia.vod.util.UpdateSong;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.web.UDPUtils;

public class SettingActivity extends BaseActivity {
	private UDPService service;
	private UpdateSinger updateDB;
	private Context context;
	private Resources res;
	public int id;
	private TextView titleText;
	private Button backBtn;
	private Dialog dialog;
	private TextView sortText;
	private RelativeLayout settingBindRoomRela;
	private RelativeLayout settingUpdateSingerRela;
	private RelativeLayout settingUpdateSongRela;
	private RelativeLayout settingSkinRela;
	private RelativeLayout settingRateRela;
	private RelativeLayout settingNewVersionRela;
	private RelativeLayout settingAboutRela;
	private RelativeLayout settingFeedBackRela;
	private RelativeLayout settingTypeRela;
	private RelativeLayout settingUpdatePicRela;
	private RelativeLayout settingOrderRela;

	private ImageView bindImage;
	private ImageView singerImage;
	private ImageView songImage;
	private ImageView skinImage;
	private ImageView orderImage;
	private ImageView picImage;
	private ImageView typeImage;
	private ImageView feedImage;
	private ImageView rateImage;
	private ImageView newImage;
	private ImageView aboutImage;

	private TextView bindText;
	/**
	 * Holds only the most recently started worker. Each update request replaces it, and the reply
	 * cases stop whichever thread it points to at that moment.
	 */
	private VODThread myThread;

	/**
	 * Shown by an update click and dismissed in showMessage once the handler's reply case runs.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Request codes passed to startActivityForResult for the skin, display and bind screens.
	 */
	private final static int SKINACTIVITY = 1;
	private final static int DISPLAYACTIVITY = 2;
	private final static int BINDROOMACTIVITY = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		res = this.getResources();
		context = this;
		initView();
	}

	/**
	 * Looks up the views and binds the shared listener. It is called from onCreate and again from
	 * every onResume, so any step added here runs each time the screen returns to the front.
	 */
	public void initView() {
		// A new UDPService is built on each run; the update clicks read their request strings from
		// it.
		service = new UDPService(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.lab_setting_get_uip));
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setVisibility(View.INVISIBLE);
		bindText = (TextView) findViewById(R.id.bindText);
		titleText.setText(context.getString(R.string.lab_setting_title));

		settingBindRoomRela = (RelativeLayout) findViewById(R.id.settingBindRoomRela);
		settingUpdateSingerRela = (RelativeLayout) findViewById(R.id.settingUpdateSingerRela);
		settingUpdateSongRela = (RelativeLayout) findViewById(R.id.settingUpdateSongRela);
		settingSkinRela = (RelativeLayout) findViewById(R.id.settingSkinRela);
		settingRateRela = (RelativeLayout) findViewById(R.id.settingRateRela);
		settingNewVersionRela = (RelativeLayout) findViewById(R.id.settingNewVersionRela);
		settingAboutRela = (RelativeLayout) findViewById(R.id.settingAboutRela);
		settingFeedBackRela = (RelativeLayout) findViewById(R.id.settingFeedBackRela);
		settingTypeRela = (RelativeLayout) findViewById(R.id.settingTypeRela);
		settingUpdatePicRela = (RelativeLayout) findViewById(R.id.settingUpdatePicRela);
		settingOrderRela = (RelativeLayout) findViewById(R.id.settingOrderRela);

		bindImage = (ImageView) findViewById(R.id.bindImage);
		singerImage = (ImageView) findViewById(R.id.singerImage);
		songImage = (ImageView) findViewById(R.id.songImage);
		typeImage = (ImageView) findViewById(R.id.typeImage);
		skinImage = (ImageView) findViewById(R.id.skinImage);
		orderImage = (ImageView) findViewById(R.id.orderImage);
		picImage = (ImageView) findViewById(R.id.picImage);
		feedImage = (ImageView) findViewById(R.id.feedImage);
		rateImage = (ImageView) findViewById(R.id.rateImage);
		newImage = (ImageView) findViewById(R.id.newImage);
		aboutImage = (ImageView) findViewById(R.id.aboutImgae);

		// On tablets each row icon is replaced with its _tablet drawable; phones keep the images
		// set in the layout.
		if (Config.IS_PAD) {
			bindImage.setImageResource(R.drawable.s_1_tablet);
			singerImage.setImageResource(R.drawable.s_2_tablet);
			songImage.setImageResource(R.drawable.s_3_tablet);
			skinImage.setImageResource(R.drawable.s_4_tablet);
			orderImage.setImageResource(R.drawable.s_5_tablet);
			picImage.setImageResource(R.drawable.s_6_tablet);
			feedImage.setImageResource(R.drawable.s_7_tablet);
			rateImage.setImageResource(R.drawable.s_8_tablet);
			newImage.setImageResource(R.drawable.s_9_tablet);
			aboutImage.setImageResource(R.drawable.s_10_tablet);

			typeImage.setImageResource(R.drawable.s_11_tablet);
		}

		sortText = (TextView) findViewById(R.id.sortText);

		settingBindRoomRela.setOnClickListener(viewClickListener);
		settingUpdateSingerRela.setOnClickListener(viewClickListener);
		settingUpdateSongRela.setOnClickListener(viewClickListener);
		settingSkinRela.setOnClickListener(viewClickListener);
		settingNewVersionRela.setOnClickListener(viewClickListener);
		settingAboutRela.setOnClickListener(viewClickListener);
		settingFeedBackRela.setOnClickListener(viewClickListener);
		settingRateRela.setOnClickListener(viewClickListener);
		settingTypeRela.setOnClickListener(viewClickListener);
		settingUpdatePicRela.setOnClickListener(viewClickListener);
		settingOrderRela.setOnClickListener(viewClickListener);

		String sTmp = res.getString(R.string.lab_setting_skin_a);
		if (skin == SkinEnum.SKIN_A.toString())
			sTmp = res.getString(R.string.lab_setting_skin_a);
		else if (skin == SkinEnum.SKIN_B.toString())
			sTmp = res.getString(R.string.lab_setting_skin_b);
		else if (skin == SkinEnum.SKIN_C.toString())
			sTmp = res.getString(R.string.lab_setting_skin_c);
		else if (skin == SkinEnum.SKIN_D.toString())
			sTmp = res.getString(R.string.lab_setting_skin_d);
		else if (skin == SkinEnum.SKIN_E.toString())
			sTmp = res.getString(R.string.lab_setting_skin_e);
		else if (skin == SkinEnum.SKIN_F.toString())
			sTmp = res.getString(R.string.lab_setting_skin_f);

		// The bind row offers the opposite of the current state: unbind while bound, bind
		// otherwise.
		if (Config.IS_BIND)
			bindText.setText(context.getString(R.string.lab_setting_unbind_room));
		else
			bindText.setText(context.getString(R.string.lab_setting_bind_room));
	}

	/**
	 * Posts a message to the handler with what set to the opcode and obj set to the request
	 * string; the handler runs it on the main thread. With no network it shows an error toast and
	 * posts nothing.
	 */
	private void sendMessage(int handlerID, String msg) {
		if (!Tools.networkIsAvailable(context)) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
		} else {
			Message m = handler.obtainMessage();
			m.what = handlerID;
			m.obj = msg;
			m.sendToTarget();
		}
	}

	/**
	 * Ends an update request by dismissing the progress dialog, then classifies the reply text.
	 */
	private void showMessage(int handlerID, String values) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// A null, empty or "ERROR"-containing reply gives the IP toast. This is checked before
		// "NOLICENSE", so a reply holding both words shows the toast, not the licence dialog.
		if (values == null || "".equals(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_setting_update_ip));
			return;
		} else if (values.contains("NOLICENSE")) {
			Tools.showMacDialog(context);
			return;
		} else {
			// Only the second field is used. For example "X#Y" splits to ["X","Y"] and "Y" goes to
			// the updater, so a successful reply needs at least one '#'.
			String[] result = values.split("#");
			// 更新歌星
			if (handlerID == Opcode.GET_SINGER_SQL) {
				UpdateSinger us = new UpdateSinger(context);
				us.execute(new String[] { result[1] });
			} else if (handlerID == Opcode.GET_SONG_SQL) {
				UpdateSong us = new UpdateSong(context);
				us.execute(new String[] { result[1] });
			} else if (handlerID == Opcode.GET_TYPE_SQL) {
				UpdateClass ut = new UpdateClass(context);
				ut.execute(new String[] { result[1] });
			} else if (handlerID == Opcode.GET_PIC_URL) {
				UpdatePic up = new UpdatePic(context);
				up.execute(new String[] { result[1] });
			}
		}
	}

	/**
	 * Created as a field on the activity's thread, so every case runs on the main thread. Positive
	 * opcodes start a worker. Negative opcodes are the action codes handed to those workers, and
	 * their cases treat msg.obj as the reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Opcode.GET_TYPE_SQL:
				// Each request gets a fresh VODThread on UDPUtils.DOWNLOAD_PORT with the handler
				// attached. Action is the negated opcode, e.g. GET_TYPE_SQL becomes -GET_TYPE_SQL,
				// which selects the matching reply case below; obj carries the request string.
				myThread = new VODThread(UDPUtils.DOWNLOAD_PORT, handler);
				myThread.action = -Opcode.GET_TYPE_SQL;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case Opcode.GET_PIC_URL:
				myThread = new VODThread(UDPUtils.DOWNLOAD_PORT, handler);
				myThread.action = -Opcode.GET_PIC_URL;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case Opcode.GET_SINGER_SQL:
				myThread = new VODThread(UDPUtils.DOWNLOAD_PORT, handler);
				myThread.action = -Opcode.GET_SINGER_SQL;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case Opcode.GET_SONG_SQL:
				myThread = new VODThread(UDPUtils.DOWNLOAD_PORT, handler);
				myThread.action = -Opcode.GET_SONG_SQL;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			// 停止线程，同时取消进度条
			case -Opcode.GET_TYPE_SQL:
				// Stops the current worker before handing the reply text to showMessage with the
				// positive opcode, which chooses the updater.
				myThread.setLife(false);
				showMessage(Opcode.GET_TYPE_SQL, msg.obj.toString());
				break;
			case -Opcode.GET_PIC_URL:
				myThread.setLife(false);
				showMessage(Opcode.GET_PIC_URL, msg.obj.toString());
				break;
			case -Opcode.GET_SINGER_SQL:
				myThread.setLife(false);
				showMessage(Opcode.GET_SINGER_SQL, msg.obj.toString());
				break;
			case -Opcode.GET_SONG_SQL:
				myThread.setLife(false);
				showMessage(Opcode.GET_SONG_SQL, msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Dispatches on the clicked view's id. Each of the four update rows checks the network and
	 * shows the progress dialog before calling sendMessage, which checks the network again. The
	 * remaining rows navigate or open dialogs.
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.settingBindRoomRela) {
				RedirectBindActivity();
			} else if (v.getId() == R.id.settingUpdateSingerRela) {
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else {
					// The dialog is shown before the request is posted so it is visible while the
					// worker runs.
					progressDialog.show();
					// 歌星
					sendMessage(Opcode.GET_SINGER_SQL, service.getSingerSql());
				}
			} else if (v.getId() == R.id.settingUpdateSongRela) {
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else {
					progressDialog.show();
					// 歌曲
					sendMessage(Opcode.GET_SONG_SQL, service.getSongSql());
				}
			} else if (v.getId() == R.id.settingTypeRela) {
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else {
					progressDialog.show();
					// 歌种
					sendMessage(Opcode.GET_TYPE_SQL, service.getTypeSql());
				}
			} else if (v.getId() == R.id.settingUpdatePicRela) {
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else {
					progressDialog.show();
					// 点歌背景图等文件
					sendMessage(Opcode.GET_PIC_URL, service.getPicUrl());
				}
			} else if (v.getId() == R.id.settingSkinRela) {
				RedirectSkinActivity(0);
			} else if (v.getId() == R.id.settingNewVersionRela) {

			} else if (v.getId() == R.id.settingAboutRela) {
				RedirectAboutActivity();
			} else if (v.getId() == R.id.settingFeedBackRela) {
				RedirectFeedbackActivity();
			} else if (v.getId() == R.id.settingRateRela) {
				GotoMarket();
			} else if (v.getId() == R.id.settingOrderRela) {
				// The order row starts SettingDisplayActivity directly, with no extras and no
				// request code.
				startActivity(new Intent(SettingActivity.this, SettingDisplayActivity.class));
			}
		}
	};

	/**
	 * When bound, asks for confirmation and unbinds on yes; "no" just closes the dialog. When not
	 * bound, opens SettingBindActivity for a result under BINDROOMACTIVITY.
	 */
	private void RedirectBindActivity() {
		if (Config.IS_BIND) {
			new AlertDialog.Builder(this)
					.setTitle(context.getString(R.string.lab_setting_unbind_room))
					.setMessage(context.getString(R.string.lab_setting_unbind_room_message))
					.setPositiveButton(context.getString(R.string.lab_dialog_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									try {
										// The flag is cleared before the preferences write, so it
										// stays false even if the write throws and the failure
										// toast shows.
										Config.IS_BIND = false;
										SharedPreferences sp = context.getSharedPreferences(
												"code-config", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										// clear() removes every key in the "code-config" file, not
										// only the room entry. commit() writes synchronously
										// before the toast.
										editor.clear();
										editor.commit();
										ToastUtil.showToastAndCancel(context, context
												.getString(R.string.lab_setting_unbind_room_success));
									} catch (Exception ex) {
										ToastUtil.showToastAndCancel(context, context
												.getString(R.string.lab_setting_unbind_room_failed));
									} finally {
										// Runs in both outcomes. onResume re-runs initView, which
										// relabels the bind row from the now-false Config.IS_BIND.
										onResume();
									}
								}
							})
					.setNegativeButton(context.getString(R.string.lab_dialog_no), null)
					// 显示
					.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, SettingBindActivity.class);
			SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			SettingActivity.this.startActivityForResult(intent, BINDROOMACTIVITY);
		}
	}

	private void RedirectAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(context, SettingAboutActivity.class);
		SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Started for a result with request code 0 rather than one of the named constants.
		SettingActivity.this.startActivityForResult(intent, 0);
	}

	private void RedirectFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClass(context, SettingFeedbackActivity.class);
		SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Feedback is started without a result, unlike the about, skin and bind screens.
		SettingActivity.this.startActivity(intent);
	}

	/**
	 * Opens the market URL from the string resources with ACTION_VIEW. The catch covers
	 * startActivity throwing ActivityNotFoundException when no app handles the URI, so the user
	 * gets a toast instead of a crash.
	 */
	private void GotoMarket() {
		try {
			Uri blogUri = Uri.parse(res.getString(R.string.app_market_url));
			Intent it = new Intent(Intent.ACTION_VIEW, blogUri);
			startActivity(it);
		} catch (Exception e) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_setting_mark));
		}
	}

	private void RedirectSkinActivity(int skinId) {
		Intent intent = new Intent();
		intent.setClass(context, SettingSkinActivity.class);
		SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		Bundle extras = new Bundle();
		// The skin id travels under the "id" extra; the only caller here passes 0.
		extras.putInt("id", skinId);
		intent.putExtras(extras);
		SettingActivity.this.startActivityForResult(intent, SKINACTIVITY);
	}

	private void RedirectDisplayActivity(int displayId, String title) {
		Intent intent = new Intent();
		intent.setClass(context, SettingDisplayActivity.class);
		SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		// Sends displayId and title as the "id" and "title" extras, and the screen is started
		// under DISPLAYACTIVITY.
		Bundle extras = new Bundle();
		extras.putInt("id", displayId);
		extras.putString("title", title);
		intent.putExtras(extras);
		SettingActivity.this.startActivityForResult(intent, DISPLAYACTIVITY);
	}

	public Handler getHandler() {
		return null;
	}

	/**
	 * Refreshes the screen whenever it comes to the front, including right after onCreate, so
	 * initView runs twice on first launch.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView();
		// Shows the click-sort label only when sort equals SortEnum.CLICK's string, and the
		// default label for any other value.
		if (sort.equals(SortEnum.CLICK.toString()))
			sortText.setText(context.getString(R.string.lab_setting_sort_click));
		else
			sortText.setText(context.getString(R.string.lab_setting_sort_default));
	}
}
