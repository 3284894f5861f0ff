/*
 * Loads the user's favorite songs from a local FavoriteDal store into a list, lets the user filter
 * them by keyword, and sends one song or the whole list as an order. onCreate wires the views and
 * starts a PageTask. Its background step reads the store through GetDataSource, and its post step
 * replaces or extends listSong and the FavoriteAdapter on the UI thread. Searching sets id and
 * keyword, which the next PageTask reads. Orders pass through sendMessage to the inner handler,
 * which starts a VODThread and, when the reply message arrives, stops it and toasts the outcome.
 */
package com.melmelia.vod.activity.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.FavoriteAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.dal.FavoriteDal;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 喜爱歌曲列表
 */
public class FavoriteActivity extends BaseActivity {
	/*** 点播列表 ***/
	List<SongEntity> listSong = new ArrayList<SongEntity>();
	private Context context;
	private UDPService service;
	private Handler cHandler;
	private Button back = null;
	/** 显示更过全部歌曲的TextView */
	public TextView tvFooterMore;

	private int lastItem;
	int pageIndex = 1;
	private FavoriteDal dal = null;

	EditText txtSearch = null;
	ImageButton searchBtn = null;
	/** 按钮来源 */
	private int id=0;

	/** 列表进度条 **/
	public RelativeLayout body_progressBar;
	public ProgressBar list_footer_progress;

	/**
	 * Holds the most recently started order thread; each reply case stops whichever thread this
	 * field points to when the reply is handled.
	 */
	public VODThread myThread;
	/**
	 * 全部点歌
	 */
	private Button drinksSynchroBtn;
	/**
	 * Created as a field initializer, so it runs on the UI thread's looper; sendMessage posts to
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.FAVORIT_ALL_ORDER:
				// A positive opcode starts a new VODThread whose action is the negated opcode, the
				// same code the reply cases below handle.
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.FAVORIT_ALL_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case Opcode.FAVORIT_LIST_ORDER:
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.FAVORIT_LIST_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.FAVORIT_LIST_ORDER:

				// Reply for a single-song order: stop the thread, then toast success or failure
				// from the reply text.
				myThread.setLife(false);
				showMessage(msg.obj.toString());
				break;
			case -Opcode.FAVORIT_ALL_ORDER:
				myThread.setLife(false);
				showMessage(msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Inflated with a null parent; onPostExecute removes it from the list only when the list
	 * reports a footer.
	 */
	private LinearLayout viewFooter;

	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search_btn) {
				search();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.favorite_layout);
		InstallView();
		BindControls();
		new PageTask(0, true).execute();
	}

	public ListView listView;

	/**
	 * Install View By Load style
	 */
	private void InstallView() {
		context = this;
		service = new UDPService(context);
		cHandler = new Handler();
		back = (Button) this.findViewById(R.id.backBtn);
		drinksSynchroBtn = (Button) this.findViewById(R.id.drinks_synchro_btn);
		drinksSynchroBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole list is sent only when bound; an unbound device or an empty list just
				// shows a toast.
				if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
				} else {
					if (listSong.size() > 0) {
						ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
						// The payload is the song count, '#', then comma-separated SONG_IDs; with
						// songs 5 and 9 the loop builds "2#5,9,".
						String numbers = "";
						numbers += listSong.size() + "#";
						for (SongEntity song : listSong) {
							numbers += song.SONG_ID + ",";
						}
						// Drops the trailing comma, giving "2#5,9"; the list is non-empty here, so
						// at least one comma exists.
						numbers = numbers.substring(0, numbers.length() - 1);
						sendMessage(Opcode.FAVORIT_ALL_ORDER, service.favAll(numbers));
					}else {
						ToastUtil.showToastAndCancel(context, context.getString(R.string.fav_not_data));
					}
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteActivity.this, VODActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		listView = (ListView) this.findViewById(R.id.song_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A song is ordered only when the network is up and the device is bound;
					// otherwise a toast explains why.
					if (!Tools.networkIsAvailable(context)) {
						ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
					} else {
						if (!Config.IS_BIND) {
							ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
						}else {
							// arg2, the clicked position, is used directly as an index into
							// listSong, the list the adapter was built from.
							sendMessage(Opcode.FAVORIT_LIST_ORDER, service.appendSong(listSong.get(arg2).SONG_ID));
							ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
							adapter.notifyDataSetChanged();
						}
					}
				// Moves the isMore flag from the row at getMorePos to the tapped row; this runs
				// even when the order was refused.
				if (adapter.getMorePos() != -1) {
					listSong.get(adapter.getMorePos()).isMore = false;
					listSong.get(arg2).isMore = true;
				}
				adapter.notifyDataSetChanged();

			}
		});

		// 进度条
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		body_progressBar.setVisibility(View.VISIBLE);
		/**底部显示更多**/
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the footer is not attached to any view here.
		viewFooter = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
		dal = new FavoriteDal(this);

		txtSearch = (EditText) this.findViewById(R.id.txtSearch);
		searchBtn = (ImageButton) this.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(viewClickListener);
		// Search runs after every edit, so deleting the last character triggers the empty-keyword
		// toast.
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
	}
	
	/**
	 * Queues the order string on the inner handler under handlerID; handleMessage picks it up
	 * later on the UI thread.
	 */
	private void sendMessage(int handlerID, String msg) {
		Message message = handler.obtainMessage();
		message.what = handlerID;
		message.obj = msg;
		message.sendToTarget();
	}

	private void search() {

		String keyWord = txtSearch.getText().toString().trim();
		// A blank or whitespace-only keyword stops the search before the keyboard is hidden or a
		// load starts.
		if (keyWord.equals("")) {
			ToastUtil.showToastAndCancel(FavoriteActivity.this, context.getString(R.string.lab_search_song_message));
			return;
		}

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(FavoriteActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (!keyWord.equals("")) {

				// getAlpha may throw UnsupportedEncodingException, caught below; when it returns
				// "", the raw keyword is used as the query.
				String first_word = Tools.getAlpha(keyWord);
				if (first_word.equals("")) {
					first_word = keyWord;
				}

				keyword = first_word;
			} else {
				keyword = "";
			}
			// id 6 switches GetDataSource to the keyword query and stays set for every later load.
			id = 6;// 关键字查询
			body_progressBar.setVisibility(View.VISIBLE);
			new PageTask(0, true).execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void showMessage(String values) {
		// "ERROR" is checked first and case-sensitively, so "ERROR OK" shows failure; "OK" matches
		// in any case; any other text shows no toast.
		if (values == null || "".equals(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_failed));
		}else if (values.toUpperCase().contains("OK")) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_success));
		}
	}

	public String keyword = null;
	private FavoriteAdapter adapter;

	/**
	 * Get View Use DataSource
	 */
	private List<SongEntity> GetDataSource() {
		// Runs on the PageTask worker thread; id 6 queries by keyword, anything else loads every
		// favorite; any exception yields null, which onPostExecute treats as no change.
		List<SongEntity> list = null;

		try {
			List<SongEntity> listEntity;
			if (id == 6) {
				listEntity = dal.getFavoriteSongsByKeyWord(keyword);
			} else {
				listEntity = dal.getAllFavoriteSongs();
			}
			list = listEntity;
		} catch (Exception ex) {
			list = null;
		}

		return list;
	}

	/**
	 * Bind Control Event
	 */
	private void BindControls() {
		// Called after InstallView, so this replaces its back listener: back now just closes with
		// the slide animation and sets no result.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedirectTypeActivity();

			}
		});
		final Handler handler = new Handler();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
	}

	/**
	 * Close this screen with the slide-out animation
	 */
	private void RedirectTypeActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen; held-key repeats are ignored.
		int repCnt = event.getRepeatCount();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (repCnt == 0) {
				RedirectTypeActivity();
			}
			break;
		}
		// Returns false for every key, so the event is reported as unhandled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling and clearing run on a separate thread after super.onDestroy; any exception
		// there is swallowed.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Config.FAVORITE_BITMAPS is static; null or already recycled bitmaps are
					// skipped.
					for (Bitmap bmp : Config.FAVORITE_BITMAPS) {
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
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
	 * curPageIndex decides how a result is merged: -1 inserts only new rows, 0 builds a new
	 * adapter, 1 reloads the existing adapter, and any other value appends. isRefresh false shows
	 * the footer loading label.
	 */
	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {
		/**
		 * Created when the task is constructed; onCreate and search do that on the UI thread, so
		 * posted runnables run there.
		 */
		Handler handler = new Handler();
		boolean isRefresh = false;
		int curPageIndex = 0;

		public PageTask(int page, boolean isRefresh) {
			curPageIndex = page;
			this.isRefresh = isRefresh;
		}

		@Override
		protected List<SongEntity> doInBackground(String... params) {
			List<SongEntity> list = null;
			List<SongEntity> listListNew;
			boolean isNetworkAvailable = true;
			int _pageIndex = curPageIndex;

			// Reads the store through GetDataSource, which uses the current id and keyword.
			List<SongEntity> listSongLocal = GetDataSource();
			// 本地有数据+本地没有有数据没有网络时,如果启动后第一次，都显示无网络，否则显示本地数据并提示下面按钮无网络
			if (isNetworkAvailable) {
				listListNew = listSongLocal;
				List<SongEntity> listT = null;
				switch (curPageIndex) {
				// 刷新完成后最新数据
				case -1:
					listT = new ArrayList<SongEntity>();

					// Keeps only rows not already in listSong, using SongEntity's equals: with
					// listSong [A,B] and store [A,B,C] the result is [C]. It stays empty when
					// either list is empty.
					if (listSong != null && listSong.size() > 0 && listListNew != null && listListNew.size() > 0) {
						int size2 = listListNew.size();
						for (int i = 0; i < size2; i++) {
							if (!listSong.contains(listListNew.get(i))) {
								listT.add(listListNew.get(i));
							}
						}
					}
					list = listT;
					break;
				// 第一页，初始化第一页数据
				case 0:
				case 1:
					// An empty first page is handed on too, so that it empties the list.
					if (listListNew != null) {
						list = listListNew;
					}
					break;
				// 后续页，正常处理
				default:
					listT = new ArrayList<SongEntity>();

					if (listSong != null && listSong.size() > 0 && listListNew != null && listListNew.size() > 0) {
						int size2 = listListNew.size();
						for (int i = 0; i < size2; i++) {
							if (!listSong.contains(listListNew.get(i))) {
								listT.add(listListNew.get(i));
							}
						}
					}
					list = listT;
					break;
				}
			} else {
				if (curPageIndex != -1) {
					list = listSongLocal;
				}

			}

			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final List<SongEntity> result) {
			// The UI update is posted to the task's own handler rather than applied directly.
			handler.post(new Runnable() {

				public void run() {
					body_progressBar.setVisibility(View.GONE);
					// A null result, or an empty one past the first page, leaves the current rows,
					// adapter and LIKE_SONG_SIZE untouched; an empty first page empties the list.
					if (result != null && (result.size() != 0 || curPageIndex == 0)) {
						int size = result.size();
						// Receives the size of this result, which for -1 and later pages counts
						// only the new rows.
						Config.LIKE_SONG_SIZE = size;
						try {
							// Removing the footer is best effort; any exception is ignored.
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(viewFooter);
							}
						} catch (Exception ex) {

						}

						if (curPageIndex == -1) {
							adapter.InsertData(result);
						} else if (curPageIndex == 0) {
							// The first page replaces listSong by reference and binds a new
							// adapter, so later inserts and appends go to this list.
							listSong = result;
							body_progressBar.setVisibility(View.GONE);
							adapter = new FavoriteAdapter(FavoriteActivity.this, listSong,listView);
							listView.setAdapter(adapter);
						} else if (curPageIndex == 1) {
							try {

								// Reloads into the existing adapter by clearing its data and
								// adding the new rows; a new adapter is bound only when there is
								// none yet.
								listSong = result;
								if (adapter != null && adapter.GetData() != null) {
									adapter.GetData().clear();
									adapter.AddMoreData(listSong);
								} else {
									if (result != null) {
										adapter = new FavoriteAdapter(FavoriteActivity.this, listSong,listView);
										listView.setAdapter(adapter);
									}

								}
							} catch (Exception e) {
								Log.e("SongActivity", e.getMessage());
							}
						} else {
							// Later pages append rows to the current adapter.
							adapter.AddMoreData(result);
						}
					}

				}
			});
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The full-screen progress bar is shown only while the list has no rows.
			if (listView.getCount() == 0) {
				handler.post(new Runnable() {

					public void run() {
						body_progressBar.setVisibility(View.VISIBLE);
					}
				});

			}

			handler.post(new Runnable() {

				public void run() {

					// A refresh shows nothing more; otherwise the footer label and spinner are
					// looked up by id in the activity layout and shown.
					if (isRefresh) {
					} else {
						TextView tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
						tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
						tvFooterMore.setVisibility(View.VISIBLE);
						ProgressBar list_footer_progress = (ProgressBar) findViewById(R.id.list_footer_progress);
						list_footer_progress.setVisibility(View.VISIBLE);

					}

				}
			});
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

}
