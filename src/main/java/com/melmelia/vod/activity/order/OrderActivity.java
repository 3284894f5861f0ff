/*
 * Shows the songs currently ordered on the bound device and reloads them on resume or when the
 * refresh button is pressed. A request string from UDPService goes through sendMessage to the
 * handler, which starts a VODThread on port 8801; the reply returns to the same handler, which
 * stops the thread and passes the text to showData. showData stores the reply in values and starts
 * a PageTask, whose background step parses it with GetDataSource and whose post-execute step swaps
 * in a new OrderSongAdapter. listSong, adapter, pageTask and Config.ORDER_SONG_SIZE are shared
 * between these steps, and all view changes are posted to handlers on the main thread.
 */
package com.melmelia.vod.activity.order;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.OrderSongAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class OrderActivity extends BaseActivity {

	private Button orderRefreshBtn, backBtn;
	/**
	 * Replaced on each ORDERD message and stopped with setLife(false) once its reply arrives.
	 */
	public VODThread myThread;
	private TextView titleText;
	public Context context;
	public ListView listView;
	public RelativeLayout body_progressBar;
	public TextView tvFooterMore;// 下拉更多友情提示文字
	public ProgressBar list_footer_progress;// 加载更多的显示进度条
	private Timer mTimer;
	private Handler cHandler;
	private OrderSongAdapter adapter;
	/**
	 * Set by showData so that GetDataSource, running on the task's worker thread, parses the
	 * latest reply.
	 */
	private String values;// UDP返回数据
	private UDPService service;
	/**
	 * Backs the current adapter; item clicks change its isMore flags, results replace it, and
	 * onDestroy clears it and sets it to null.
	 */
	List<SongEntity> listSong = new ArrayList<SongEntity>();
	int pageIndex = 0;// 页面索引
	public Resources res;
	/**
	 * Holds the latest task; tasks test this field, not themselves, for cancellation, so an older
	 * task sees the newer task's state.
	 */
	private PageTask pageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		// Any exception from InitialView is discarded, so setup stops at the failing step and the
		// layout still shows.
		try {
			InitialView();
		} catch (Exception e) {

		}
	}

	private void InitialView() {
		context = this;
		cHandler = new Handler();
		mTimer = new Timer();
		service = new UDPService(context);
		listView = (ListView) findViewById(R.id.order_list);
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		body_progressBar.setVisibility(View.GONE);
		orderRefreshBtn = (Button) findViewById(R.id.order_refresh_btn);
		orderRefreshBtn.setVisibility(View.VISIBLE);
		orderRefreshBtn.setOnClickListener(onClickListener);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(context.getString(R.string.lab_order_bar_title));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只展开所点击的歌曲
				for (SongEntity data : listSong) {
					data.isMore = false;
				}
				// position indexes listSong directly, so it must match the adapter's order;
				// exactly one song ends up expanded.
				listSong.get(position).isMore = true;
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * When offline it only shows a toast and sends nothing; otherwise it shows the progress bar
	 * and hands msg to the handler as ORDERD, which starts the network thread.
	 */
	private void sendMessage(String msg) {
		if (!Tools.networkIsAvailable(context)) {
			ToastUtil.showToastAndCancel(context,
					context.getString(R.string.sys_network_error));
		} else {
			body_progressBar.setVisibility(View.VISIBLE);
			Message m = handler.obtainMessage();
			m.what = Opcode.ORDERD;
			m.obj = msg;
			m.sendToTarget();
		}
	}

	/**
	 * Returns null unless the reply is non-empty, has no ERROR, and its field at index 1 is not
	 * "0"; for example "a#3#x" looks up getSongById("x"), while "a#0#x" returns null.
	 */
	private List<SongEntity> GetDataSource() {
		List<SongEntity> _list = null;
		List<SongEntity> list = new ArrayList<SongEntity>();
		try {
			if (values != null && !"".equals(values)
					&& !values.contains("ERROR")) {
				String[] str = values.split("#");
				// A reply with fewer than three '#' fields throws here, and the catch makes the
				// method return null.
				if (!str[1].equals("0")) {
					SongDal dal = new SongDal(this);
					list = dal.getSongById(str[2]);
					_list = list;
				}
			}
		} catch (Exception e) {

		}
		return _list;
	}

	private void showData(String values) {
		if (values != null && !"".equals(values) && !values.contains("ERROR")) {
			this.values = values;
			// Only one load runs at a time; cancel(true) may interrupt the old task's background
			// work.
			if (pageTask != null
					&& pageTask.getStatus() == AsyncTask.Status.RUNNING) {
				pageTask.cancel(true);
			}
			// Page 0 takes the full-replace path in onPostExecute; refresh true skips the footer
			// label.
			pageTask = new PageTask(0, true);
			pageTask.execute();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case Opcode.ORDERD:
				// The thread gets this handler and the action -ORDERD, which the next case
				// handles.
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.ORDERD;
				myThread.obj = (String) m.obj;
				myThread.start();
				break;
			case -Opcode.ORDERD:
				myThread.setLife(false);
				body_progressBar.setVisibility(View.GONE);
				showData(m.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.order_refresh_btn) {
				// 做刷新
				if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.com_btn_notbind));
				} else {
					// Unlike onResume, the button path keeps the old rows on screen until the new
					// result replaces them.
					String msg = service.getPlayList();
					sendMessage(msg);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!Tools.networkIsAvailable(context)) {
				ToastUtil.showToastAndCancel(context,
						context.getString(R.string.sys_network_error));
			} else {
				if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.com_btn_notbind));
				} else {
					// 再次显示时清理旧数据
					if (adapter != null) {
						adapter.GetData().clear();
						Config.ORDER_SONG_SIZE = 0;
						adapter.notifyDataSetChanged();
					}
					String msg = service.getPlayList();
					sendMessage(msg);
				}
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs on its own thread; it recycles every bitmap in the shared Config list and
		// swallows any exception.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					for (Bitmap temp : Config.ORDER_SONG_BITMAPS) {
						if (temp != null && !temp.isRecycled()) {
							temp.recycle();
						}
					}
					System.gc();
					listSong.clear();
					listSong = null;
					System.gc();
					context = null;
					System.gc();
				} catch (Exception ex) {

				}
			}
		};
		thread.start();
	}

	/**
	 * 异步加载已点歌曲列表.
	 */

	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {
		boolean isRefresh = false;// 是否刷新任务
		/**
		 * -1 inserts, 0 replaces the list, 1 merges with it, and any other value appends.
		 */
		int curPageIndex = 0;// 任务所加载的页码
		/**
		 * Created with the task, which showData builds on the main thread, so its posted runnables
		 * may touch views.
		 */
		Handler handler = new Handler();

		public PageTask(int i, boolean isRef) {
			curPageIndex = i;
			isRefresh = isRef;
		}

		protected List<SongEntity> doInBackground(String... params) {
			List<SongEntity> listListNew = null;
			int _pageIndex = curPageIndex;
			if (pageTask.isCancelled()) {
				return null;
			}
			// Posted because doInBackground runs off the main thread, where views must not be
			// changed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					body_progressBar.setVisibility(View.VISIBLE);
				}
			});
			listListNew = GetDataSource();
			switch (curPageIndex) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				// start refresh
				List<SongEntity> listTmp = new ArrayList<SongEntity>();
				if (listSong != null && listListNew != null
						&& listListNew.size() > 0) {
					int _size = listListNew.size();
					if (listSong.size() > 0) {
						for (int i = 0; i < listSong.size(); i++) {
							boolean isExists = false;
							int index = 0;
							// With duplicate IDs in the new list, the last match wins.
							for (int j = 0; j < _size; j++) {
								if (listListNew.get(j).SONG_ID
										.equals(listSong.get(i).SONG_ID)) {
									isExists = true;
									index = j;
								}
							}
							if (!isExists) {
								listTmp.add(listSong.get(i));
							} else {
								listTmp.add(listListNew.get(index));
							}
						}
					} else {
						return listListNew;
					}
				}
				// If either list is null or the new one is empty, this is empty, and onPostExecute
				// then leaves the shown list as it is.
				return listTmp;
			default:
				break;
			}
			return listListNew;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<SongEntity> result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							body_progressBar.setVisibility(View.GONE);
						}
					});
					// A null or empty result, such as from a "0" reply, changes nothing on screen.
					if (!pageTask.isCancelled()) {
						if (result != null && result.size() != 0) {
							if (curPageIndex == -1) {
								// 更新查询
								adapter.InsertData(result);
							} else if (curPageIndex == 0) {
								listSong = result;
								body_progressBar.setVisibility(View.GONE);
								if (adapter != null) {
									// 清理旧数据
									adapter.GetData().clear();
									Config.ORDER_SONG_SIZE = 0;
									adapter.notifyDataSetChanged();
								}
								// Keeps the shared song count equal to the new list's size.
								Config.ORDER_SONG_SIZE = listSong.size();
								adapter = new OrderSongAdapter(context,
										listSong, listView);
								listView.setAdapter(adapter);

							} else if (curPageIndex == 1) {
								// 顶部刷新
								try {
									listSong = result;
									Config.ORDER_SONG_SIZE = listSong.size();
									adapter = new OrderSongAdapter(context,
											listSong, listView);
									listView.setAdapter(adapter);
								} catch (Exception ex) {
									Log.e("OrderActivity", ex.getMessage());
								}
							} else {
								// 加载更多
								adapter.AddMoreData(result);
							}
						}
					}
				}
			});
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is shown here only while the list is still empty.
			if (listView.getCount() == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						body_progressBar.setVisibility(View.VISIBLE);
					}
				});
			}
			if (!pageTask.isCancelled()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only non-refresh tasks show the footer "refreshing" label and progress.
						if (!isRefresh) {
							tvFooterMore
									.setText(R.string.pull_to_refresh_refreshing_label);
							tvFooterMore.setVisibility(View.VISIBLE);
							list_footer_progress.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (pageTask.isCancelled()) {
			}
		}
	}
}
