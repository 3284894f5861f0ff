/*
 * Lists the drinks of one category passed in through intent extras, and highlights a tapped row.
 * BindData sends the category id and title, joined as "value*title", through a handler round trip.
 * An Opcode.DRINKS_DETAIL message starts a VODThread, and a reply under the negated code stops it
 * and goes to showData. showData builds DrinkEntity rows for a new list adapter. The back button
 * and hardware back both finish the screen with a slide-down animation, and onDestroy recycles the
 * shared detail bitmaps on a background thread.
 */
package com.melmelia.vod.activity.drink;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.DrinksDetailAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.entity.DrinkEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮料详情Activity
 * 
 * 
 */
public class DrinksDetailActivity extends BaseActivity {

	private DrinksDetailActivity context;
	private Button back = null;
	private Button selected = null;
	private RelativeLayout body_progressbar;

	private VODThread myThread;
	private UDPService service;

	private DrinksDetailAdapter adapter;
	private ListView listView;

	/**
	 * Extras set by DrinksActivity: title_value is shown as the header, and value plus title form
	 * the request.
	 */
	private String title;
	private String title_value;
	private String value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drinks_detail_layout);
		title = this.getIntent().getStringExtra("title");
		title_value = this.getIntent().getStringExtra("title_value");
		value = this.getIntent().getStringExtra("value");
		context = this;

		// 初始化界面
		InitialView();

	}

	private void InitialView() {
		body_progressbar = (RelativeLayout) findViewById(R.id.list_progressBar);

		back = (Button) findViewById(R.id.backBtn);
		// 返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RedirectDrinks();
			}
		});

		selected = (Button) this.findViewById(R.id.drinks_selected_btn);
		selected.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Refresh re-runs the whole request and shows the progress bar again.
				BindData();
			}
		});

		TextView leftText = (TextView) findViewById(R.id.txtAppTitle);
		leftText.setText(title_value);

		// 初始化数据
		BindData();

		// listView is found right after BindData, but the reply is handled only on a later handler
		// pass, so listView is set by the time showData uses it.
		listView = (ListView) findViewById(R.id.drinks_detail_list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int postion, long arg3) {
				// The selection is kept in the shared Config.CLICK_POS rather than in this
				// activity, and the adapter is told to redraw.
				Config.CLICK_POS = postion;
				adapter.notifyDataSetChanged();
			}
		});

	}

	// send request
	private void sendMessage(String msg) {
		Message message = handler.obtainMessage();
		message.what = Opcode.DRINKS_DETAIL;
		message.obj = msg;
		message.sendToTarget();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.DRINKS_DETAIL:
				// 启动一个线程获取数据
				myThread = new VODThread(8811, handler);
				myThread.action = -Opcode.DRINKS_DETAIL;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.DRINKS_DETAIL:
				// 停止线程
				myThread.setLife(false);
				// 绑定数据
				showData(msg.obj.toString());
				break;
			}
		}
	};

	private void BindData() {
		body_progressbar.setVisibility(View.VISIBLE);
		// A new UDPService is created on each BindData call.
		service = new UDPService(context);
		// Example: value "7" and title "Tea" give the argument "7*Tea".
		sendMessage(service.getDrinkDetail(value+"*"+title));
	}

	private void showData(String values) {
		try {
			body_progressbar.setVisibility(View.GONE);
			// Null, empty or error replies leave the list unchanged.
			if (values == null || "".equals(values) || values.contains("ERROR")) {
				return;
			}

			if (values.contains("NOLICENSE")) {
				// Mac地址没有授权,提示获取授权
				Tools.showMacDialog(context);
			} else {
				// Same '#' layout as the category reply, with entries from field 3 shaped
				// "id*name!x!y". Example: "5*Cola!can!3" gives number "5", title "Cola" and
				// title_value "￥ 3 / can".
				String[] array = values.split("#");
				List<DrinkEntity> detail_list = new ArrayList<DrinkEntity>();
				if (array.length != 0) {
					if (array[1].equals("OK")) {

						int size = array.length;
						for (int i = 3; i < size; i++) {
							DrinkEntity entity = new DrinkEntity();

							String[] detail = array[i].split("\\*");
							// Entries that do not split into exactly two parts, and then exactly
							// three, are skipped without notice.
							if (detail.length == 2) {
								String[] arg = detail[1].split("\\!");
								if (arg.length == 3) {
									entity.number = detail[0];
									entity.title = arg[0];
									entity.title_value = "￥ " + arg[2] + " / "
											+ arg[1];
									entity.value = arg[0];
									detail_list.add(entity);
								}
							}
						}

						// Each successful reply replaces the adapter; it is also given the list
						// view.
						adapter = new DrinksDetailAdapter(context, detail_list,
								listView);
						listView.setAdapter(adapter);

					}
				}
			}
		} catch (Exception ex) {

		}
	}

	private void RedirectDrinks() {
		// overridePendingTransition follows finish so the exit uses the hold and slide-down pair.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, not key repeats; returning false does not consume the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			RedirectDrinks();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放内存
		final Thread recycleRun = new Thread() {
			public void run() {
				try {
					// Config.DRINK_DETAIL_BITMAPS is static and shared; bitmaps that are already
					// recycled are skipped.
					for(Bitmap bm:Config.DRINK_DETAIL_BITMAPS){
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
