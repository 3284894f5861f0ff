/*
 * Shows drink categories in a grid fetched over the network, and opens a detail screen for a
 * tapped category. Every fetch goes through sendMessage, which posts an Opcode.DRINKS message to
 * the handler. The handler starts a VODThread carrying the request string. A reply handled under
 * the negated code stops that thread, and ShowData parses it into map_list, which both the grid
 * adapter and the click listener read. A second button opens the ordered-drinks screen only when
 * the network is up and Config.IS_BIND is set. onDestroy clears the list and recycles the shared
 * category bitmaps on a background thread.
 */
package com.melmelia.vod.activity.drink;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.DrinkClassAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.entity.DrinkClassEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.ArrayList;

/**
 * 饮料Activity
 * 
 * 
 */
public class DrinksActivity extends BaseActivity {

	private DrinksActivity context;

	private Button selected = null;
	private Button orderedDrinksBtn;

	/**
	 * Rebuilt by each successful ShowData and handed to the adapter, so a grid position indexes
	 * the same entry here.
	 */
	private ArrayList<DrinkClassEntity> map_list = null;
	private GridView gridview;
	private DrinkClassAdapter adapter;

	private RelativeLayout body_progressbar;
	private VODThread myThread;
	private UDPService service;
	private Handler dHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drinks_layout);
		context = this;

		// 初始化界面
		InitialView();
	}

	private void InitialView() {
		service = new UDPService(context);
		dHandler = new Handler();

		body_progressbar = (RelativeLayout) this
				.findViewById(R.id.list_progressBar);
		selected = (Button) this.findViewById(R.id.drinks_selected_btn);
		
		orderedDrinksBtn  = (Button) this.findViewById(R.id.orderedDrinksBtn);
		// 初始化数据
		body_progressbar.setVisibility(View.VISIBLE);
		selected.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Re-requests the category list through the same handler round trip as startup.
				sendMessage(service.getDrinkClass());
			}
		});
		
		orderedDrinksBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//判断网络
				if(!Tools.networkIsAvailable(context)){
		      		ToastUtil.showToastAndCancel(DrinksActivity.this.context,DrinksActivity.this.context.getString(R.string.sys_network_error));
					return;
		      	}else{
		      		//判断绑定
		      		if(Config.IS_BIND){
		      			DrinksActivity.this.startActivity(new Intent(DrinksActivity.this, OrderedDrinksActivity.class));
		      		}else {
		      			ToastUtil.showToastAndCancel(DrinksActivity.this.context,DrinksActivity.this.context.getString(R.string.com_btn_notbind));
						return;
		      		}
		      	}
				
			}
		});

		// Without a network the startup request is skipped here, but onResume, which runs right
		// after onCreate, still sends one.
		gridview = (GridView) findViewById(R.id.drinks_list);
		// 判断网络
		if (!Tools.networkIsAvailable(context)) {
			ToastUtil.showToastAndCancel(DrinksActivity.this.context,
					context.getString(R.string.sys_network_error));
			return;
		} else {
			sendMessage(service.getDrinkClass());
		}

	}

	// send request
	private void sendMessage(String msg) {
		// Shown for every request; ShowData hides it again once a reply is handled.
		body_progressbar.setVisibility(View.VISIBLE);
		// Posting through the handler keeps thread creation and the later view updates on the
		// thread that created the handler, which is the UI thread for this activity.
		Message message = handler.obtainMessage();
		message.what = Opcode.DRINKS;
		message.obj = msg;
		message.sendToTarget();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.DRINKS:
				// 启动一个线程获取数据
				myThread = new VODThread(8811, handler);
				// The handler listens for the negated opcode, which is the action given to the
				// thread along with the request string in obj.
				myThread.action = -Opcode.DRINKS;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.DRINKS:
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
	}

	private void ShowData(String values) {
		body_progressbar.setVisibility(View.GONE);
		// Null, empty or error replies leave the grid as it was, with the progress bar already
		// hidden.
		if (values == null || "".equals(values) || values.contains("ERROR")) {
			return;
		}

		if (values.contains("NOLICENSE")) {
			// Mac地址没有授权,提示获取授权
			Tools.showMacDialog(context);
		} else {
			// The reply is '#'-separated: field 1 must be "OK" and entries start at field 3, each
			// "id*name". Example: "A#OK#B#7*Tea#9*Coffee" gives two entities, first item_value "7"
			// with title "Tea", then "9" with "Coffee".
			String[] array = values.split("#");
			if (array[1].equals("OK")) {
				map_list = new ArrayList<DrinkClassEntity>();
				int size = array.length;
				for (int i = 3; i < size; i++) {
					String[] detail = array[i].split("\\*");
					DrinkClassEntity entity = new DrinkClassEntity();
					// The name fills title, item_title_value and number alike; only detail[0]
					// differs, stored as item_value.
					entity.title = detail[1];
					entity.item_title_value = detail[1];
					entity.item_value = detail[0];
					entity.number = detail[1];
					map_list.add(entity);
				}

				// A new adapter and click listener are attached on each successful reply,
				// replacing the previous ones.
				adapter = new DrinkClassAdapter(context, map_list);

				gridview = (GridView) findViewById(R.id.drinks_list);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(onItemClickListener);

			}
		}
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {
	       public void onItemClick(AdapterView<?> adapter, View v,
	               int postion, long id) {
	           //判断网络
	    	  if(!Tools.networkIsAvailable(context)){
	      		ToastUtil.showToastAndCancel(DrinksActivity.this.context,DrinksActivity.this.context.getString(R.string.sys_network_error));
	      	  }else{
	      		// The entry's title, display title and id become the detail screen's intent
	      		// extras.
	      		String title = map_list.get(postion).title;
		 		String title_value = map_list.get(postion).item_title_value;
		 		String value = map_list.get(postion).item_value;
		 		RedirectDrinksDetailActivity(title,title_value,value);
	      	  }
	           
	       }
	   };

	   
	   private void RedirectDrinksDetailActivity(String title,String value_title,String value){
		   // The keys "title", "title_value" and "value" are the ones DrinksDetailActivity reads
		   // back in onCreate.
		   Intent intent = new Intent(this, DrinksDetailActivity.class);
		   Bundle b=new Bundle();
		   b.putString("title",title);
		   b.putString("title_value",value_title);
		   b.putString("value",value);
		   intent.putExtras(b);
		   overridePendingTransition(R.anim.slide_up_in, R.anim.hold);
		   startActivity(intent);
	   }
	   
	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches the categories each time the screen returns to the foreground, including
		// right after onCreate.
		sendMessage(service.getDrinkClass());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放内存
		final Thread recycleRun = new Thread() {
			public void run() {
				try {
					if (map_list != null) {
						map_list.clear();
						map_list = null;
						System.gc();
					}
					
					// Config.DRINK_CLASS_BITMAPS is shared static state; bitmaps that are already
					// recycled are skipped.
					for(Bitmap bm:Config.DRINK_CLASS_BITMAPS){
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
