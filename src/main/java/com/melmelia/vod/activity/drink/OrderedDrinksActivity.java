/*
 * Lists the entries of the ordered-drinks reply for Config.SCAN_IP and Config.SCAN_MAC, with a
 * price total. BindData builds the request, and sendMessage posts an Opcode.ORDERED_DRINKS message
 * only when the network is up. The handler starts a VODThread for it, and a reply under the
 * negated code stops that thread and goes to ShowData. ShowData builds the rows, sums arg[2] times
 * arg[3] over them, and shows the rounded total. The back button and hardware back finish the
 * screen, and onDestroy recycles the shared bitmaps on a background thread.
 */
package com.melmelia.vod.activity.drink;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.OrderedDrinksAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.entity.DrinkEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.ArrayList;
import java.util.List;

/**
 * OrderedDrinksActivity
 * 
 * 
 */
public class OrderedDrinksActivity extends BaseActivity {

	private Context context;
	private Handler dHandler;
	private Button back = null;
	private RelativeLayout body_progressbar;

	private VODThread myThread;
	private UDPService service;

	private OrderedDrinksAdapter adapter;

	private ListView listView;

	private TextView priceText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordered_drinks_layout);
		Install_View();

	}

	private void Install_View() {
		context = this;
		body_progressbar = (RelativeLayout) findViewById(R.id.list_progressBar);
		dHandler = new Handler();

		listView = (ListView) this.findViewById(R.id.drinks_detail_list);
		back = (Button) findViewById(R.id.backBtn);
		priceText = (TextView) findViewById(R.id.priceText);

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RedirectDrinks();
			}
		});

		// Runs once from onCreate; this screen has no onResume refresh, so the list shows the
		// state when it opened.
		BindData();
	}

	// send request
	private void sendMessage(String msg) {
		// 判断网络
		if (!Tools.networkIsAvailable(context)) {
			// Unlike the other drink screens, the network check sits here, so without a network no
			// request is posted and the progress bar is hidden again.
			body_progressbar.setVisibility(View.GONE);
			ToastUtil.showToastAndCancel(OrderedDrinksActivity.this.context,
					context.getString(R.string.sys_network_error));
			return;
		} else {
			Message message = handler.obtainMessage();
			message.what = Opcode.ORDERED_DRINKS;
			message.obj = msg;
			message.sendToTarget();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.ORDERED_DRINKS:
				// 启动一个线程获取数据
				myThread = new VODThread(8811, handler);
				myThread.action = -Opcode.ORDERED_DRINKS;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.ORDERED_DRINKS:
				// 停止线程
				myThread.setLife(false);
				// 绑定数据
				ShowData(msg.obj.toString());
				break;
			}
		}
	};

	private void BindData() {
		body_progressbar.setVisibility(View.VISIBLE);
		service = new UDPService(context);
		// IP and MAC are joined with '#', the same separator the reply uses between fields.
		sendMessage(service.getOrderedDrinks(Config.SCAN_IP + "#"
				+ Config.SCAN_MAC));
	}

	private void ShowData(String values) {
		try {
			body_progressbar.setVisibility(View.GONE);
			// Null, empty or error replies leave both the list and the total unchanged.
			if (values == null || "".equals(values) || values.contains("ERROR")) {
				return;
			}

			if (values.contains("NOLICENSE")) {
				// Mac地址没有授权,提示获取授权
				Tools.showMacDialog(context);
			} else {
				// Entries from field 3 are "id*name!x!y!z", and only those with four parts after
				// '*' count. Example: "3*Beer!bottle!12.8!3" shows "￥ 12.8 / bottle X 3" and adds
				// 12.8 × 3 = 38.4 to price.
				String[] array = values.split("#");
				List<DrinkEntity> detail_list = new ArrayList<DrinkEntity>();
				if (array.length != 0) {
					if (array[1].equals("OK")) {

						double price = 0;
						int size = array.length;
						for (int i = 3; i < size; i++) {
							DrinkEntity entity = new DrinkEntity();

							String[] detail = array[i].split("\\*");
							if (detail.length == 2) {
								String[] arg = detail[1].split("\\!");
								if (arg.length == 4) {
									entity.number = detail[0];
									entity.title = arg[0];
									entity.title_value = "￥ " + arg[2] + " / "
											+ arg[1] + " X " + arg[3];
									entity.value = arg[0];

									// A non-numeric arg[2] or arg[3] throws, and the catch below
									// then skips both the total and the adapter for the whole
									// reply.
									price += Double.parseDouble(arg[2])
											* Double.parseDouble(arg[3]);
									detail_list.add(entity);
								}
							}
						}

						// The total, rounded to cents, is the double's plain string, such as
						// "￥7.0" or "￥38.4", and it reads "￥0.0" when no entry qualifies.
						priceText.setText("￥" + Math.round(price * 100) / 100.0);
						// Each successful reply replaces the adapter; it also receives the list
						// view.
						adapter = new OrderedDrinksAdapter(context, detail_list,
								listView);
						listView.setAdapter(adapter);

					}
				}
			}
		} catch (Exception ex) {

		}
	}

	private void RedirectDrinks() {
		finish();
		// Called after finish so the exit uses the hold and slide-down pair.
		overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			RedirectDrinks();
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放内存
		final Thread recycleRun = new Thread() {
			public void run() {
				try {
					// Config.ORDERED_DRINK_BITMAPS is static and shared; bitmaps that are already
					// recycled are skipped.
					for(Bitmap bm:Config.ORDERED_DRINK_BITMAPS){
						if(bm != null && !bm.isRecycled()){
							  bm.recycle();
						}
					}
					System.gc();
					context = null;
					System.gc();
				} catch (Exception e) {
				}
			}
		};

		recycleRun.start();
	}

}
