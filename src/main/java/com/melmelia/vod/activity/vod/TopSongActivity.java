/*
 * Shows a paged list of songs for the category passed in the "popClass" intent extra, lets the
 * user filter it by keyword, and sends a tapped song as an order. PageTask reads song pages from
 * SongDal on a background thread. The page number lives in the shared pageIndex field, while
 * curPageIndex decides how onPostExecute merges the result: 0 builds a new adapter, 1 swaps the
 * data in place, and higher values append. Scrolling to the end and stopping advances pageIndex;
 * typing or the search button switches to keyword queries (id 6) and reloads from page 1. Tapping
 * a row passes the order string to handler, which sends it on a VODThread and toasts the reply.
 */
package com.melmelia.vod.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.TopSongAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.PopClassEntity;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.widget.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 热点歌曲列表
 * 
 */
public class TopSongActivity extends BaseActivity {
	/**
	 * Guards the pageIndex increment together with the start of the next-page task.
	 */
	private static Object DATA_LOCK = new Object();
	private Context context = null;
	private CustomListView listView;

	private RelativeLayout viewHeader;

	public RelativeLayout body_progressBar;
	public ProgressBar top_progressBar;
	private LinearLayout viewFooter;
	private TopSongAdapter adapter;
	/**
	 * Set in onScroll and compared with adapter.getCount() to detect that the end of the list is
	 * on screen.
	 */
	private int lastItem;
	private Handler cHandler;
	private PageTask pageTask;

	List<SongEntity> listSong = new ArrayList<SongEntity>();
	private Button back = null;

	/**
	 * Page number that GetDataSource reads; starts at 1, is reset to 1 by search and is raised by
	 * one per scroll-to-end load.
	 */
	int pageIndex = 1;

	private TextView tvFooterMore = null;
	private ProgressBar list_footer_progress = null;
	private SongDal dal;
	/**
	 * 6 selects the keyword query in GetDataSource; any other value lists by category. Only search
	 * sets it to 6.
	 */
	private int id = 0;
	public String keyword = null;
	public Resources res;

	EditText txtSearch = null;
	ImageButton searchBtn = null;
	private LinearLayout language_menu;

	private PopClassEntity entity;
	private TextView titleText;
	
	public VODThread myThread;
	private UDPService service;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_song_layout);
		this.context = this;
		cHandler = new Handler();
		
		service = new UDPService(context);

		// InitialView reads entity.NAME, so this extra must be present before it runs.
		entity = (PopClassEntity) getIntent().getSerializableExtra("popClass");
		InitialView();
		BinView();
		// The first load is posted rather than run here. PageTask(0, true) creates the adapter
		// when it finishes, and the click and scroll listeners use that adapter.
		cHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageTask = new PageTask(0, true);
				pageTask.execute();
			}
		}, 20);
	}

	private void InitialView() {
		back = (Button) findViewById(R.id.backBtn);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(viewClickListener);
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(entity.NAME);

		listView = (CustomListView) findViewById(R.id.song_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row (0) and the footer row after the songs hold no song.
				if (position < 1 || position > listSong.size())
					return;
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else {
					if (!Config.IS_BIND) {
						ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
						
					}else{
						// position - 1 maps the list row to listSong; for example, row 3 is
						// listSong.get(2).
						sendMessage(service.appendSong(listSong.get(position - 1).SONG_ID));
						ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
					}
				}
				// Moves the expanded "more" flag from the row that held it to the tapped row, but
				// only when some row already holds it. This happens whether or not the order was
				// sent.
				if (adapter.getMorePos() != -1) {
					listSong.get(adapter.getMorePos()).isMore = false;
					listSong.get(position - 1).isMore = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		body_progressBar.setVisibility(View.VISIBLE);
		top_progressBar = (ProgressBar) findViewById(R.id.top_progressBar);
		top_progressBar.setVisibility(View.VISIBLE);

		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFooter = (LinearLayout) mInflater.inflate(R.layout.listview_footer, null, false);
		viewHeader = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_header, null, false);

		dal = new SongDal(context);
		listView.getHeaderViewsCount();

		tvFooterMore = (TextView) viewFooter.findViewById(R.id.tvFooterMore);
		list_footer_progress = (ProgressBar) viewFooter.findViewById(R.id.list_footer_progress);

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search, so each keystroke starts a fresh page-1 load.
				search();
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The switch and the following if are separate checks: one message starts the send,
			// and a later one with the negated code carries the reply.
			switch(msg.what){
				case Opcode.RANK_LIST_ORDER:
					// send the request on a worker thread; its reply comes back as -109
					myThread = new VODThread(8801, handler);
					myThread.action = -Opcode.RANK_LIST_ORDER;
					myThread.obj = (String)msg.obj;
					myThread.start();
					break;
			}
			
			if(msg.what == -Opcode.RANK_LIST_ORDER) {
				// Stops the sending thread once its reply has arrived, then shows the result.
				myThread.setLife(false);
				showMessage(msg.obj.toString());
			}
		}
		
	};
	
	/**
	 * Queues the order string on handler instead of sending it directly, so the send starts from
	 * handleMessage.
	 */
	private void sendMessage(String msg){
		Message message = handler.obtainMessage();
		message.what = Opcode.RANK_LIST_ORDER;
		message.obj = msg;
		message.sendToTarget();
	}
	
	private void showMessage(String values){
		// Only null, empty or text containing ERROR counts as failure. A reply that passes that
		// check but has no OK in any letter case shows no toast at all.
		if(values != null && !"".equals(values) && !values.contains("ERROR")){
			if(values.toUpperCase().contains("OK")){
				ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_success));
			}
		} else{
			ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_failed));
		}
	}

	private void BinView() {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped with the last row in view
				// and no task is running, so a single fling does not start two loads.
				if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (pageTask == null || pageTask.getStatus() != AsyncTask.Status.RUNNING) {
						cHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								synchronized (TopSongActivity.DATA_LOCK) {
									pageIndex += 1;
									pageTask = new PageTask(pageIndex, false);
									pageTask.execute();
								}
							}
						}, 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracting two leaves out the two rows beyond the songs. With firstVisibleItem
				// 10 and 12 rows visible, lastItem is 20, which equals an adapter holding 20
				// songs.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});

		back.setOnClickListener(viewClickListener);
	}

	/**
	 * Returns one page at pageIndex, not at the task's curPageIndex. Any exception is printed and
	 * yields null, which PageTask turns into an empty list. Rank order is requested when sort
	 * equals SortEnum.CLICK.
	 */
	private List<SongEntity> GetDataSource() {
		List<SongEntity> list = null;
		boolean isRank = false;
		try {
			if(sort.equals(SortEnum.CLICK.toString())){
				isRank = true;
			}
			// Keyword mode adds a filter for the current category. FLAG 1 matches its language;
			// FLAG 2 requires every bit of VALUE2 in CLASS, so VALUE2 4 keeps rows whose CLASS has
			// bit value 4 set. Other flags add no filter.
			if (id == 6) {
				String where = "";
				if(entity.FLAG.equals("1")) {
					where = " LANGUAGE = " + entity.VALUE1;
				} else if(entity.FLAG.equals("2")) {
					where = " (song.CLASS & " + entity.VALUE2+ ") = " + entity.VALUE2;
				}
				list = dal.getSongByKeywords(keyword, where, false, isRank, pageIndex, Config.LIST_PAGE_SIZE);
			} else {
				list = dal.getSongListByLanguageIdWithTop(entity, isRank, pageIndex, Config.LIST_PAGE_SIZE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Returns RESULT_OK to the caller, finishes, and plays the slide-down exit animation.
	 */
	public void RedirectLibaryActivity() {
		Intent redirect = new Intent(this, VODActivity.class);
		setResult(RESULT_OK, redirect);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press leaves the screen; the method returns false in
		// every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RedirectLibaryActivity();
		}
		return false;
	}

	View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backBtn) {
				RedirectLibaryActivity();
			} else if (v.getId() == R.id.search_btn) {
				search();
			}
		}
	};

	private void search() {
		String keyWord = txtSearch.getText().toString().trim();
		try {
			// Uses the result of Tools.getAlpha as the keyword unless it is empty, in which case
			// the trimmed text is kept. Empty text gives an empty keyword but still switches to
			// keyword mode.
			if (!keyWord.equals("")) {
				String first_word = Tools.getAlpha(keyWord);
				if(first_word.equals("")) {
					first_word = keyWord;
				}
				keyword = first_word;
			} else {
				keyword = "";
			}
			id = 6;
				
			body_progressBar.setVisibility(View.VISIBLE);
			top_progressBar.setVisibility(View.VISIBLE);
			
			// pageIndex is reset inside the posted runnable, together with the new task, so the
			// query restarts at page 1; PageTask(0, true) then replaces the adapter.
			cHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					pageTask = new PageTask(0, true);
					pageTask.execute();
				}
			}, 10);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pageTask != null)
			pageTask.cancel(true);

		// Recycles bitmaps and releases the list on a separate thread after the activity is
		// destroyed; any exception there is ignored.
		new Thread() {
			@Override
			public void run() {
				try {
					for (Bitmap b : Config.TOP_SONG_BITMAPS) {
						if (b != null && !b.isRecycled()) {
							b.recycle();
						}
					}
					System.gc();
					listSong.clear();
					listSong = null;
					System.gc();
					context = null;
					System.gc();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Loads one page off the UI thread. curPageIndex chooses how the result is merged: -1 inserts,
	 * 0 creates a new adapter, 1 replaces the data, and any other value appends. isRefresh decides
	 * whether the pull-to-refresh state is closed.
	 */
	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {

		/**
		 * Bound to the looper of the constructing thread. Tasks are built in runnables posted to
		 * cHandler, so these posts run on the UI thread.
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
			boolean isNetworkAvailable = true;
			listView.getHeaderViewsCount();
			int _pageIndex = curPageIndex;

			List<SongEntity> listSongLocal = GetDataSource();
			List<SongEntity> list = null;

			if (isNetworkAvailable) {
				list = listSongLocal;
				// Cases 0 and 1 pass the page through, turning null into an empty list. The
				// default case keeps only songs not already in listSong, judged by
				// SongEntity.equals, and returns an empty list when listSong or the page is empty.
				switch (curPageIndex) {
				case -1:

					List<SongEntity> listTmp = new ArrayList<SongEntity>();
					if (listSong != null && listSong.size() > 0 && list != null && list.size() > 0) {
						int size = list.size();
						for (int i = 0; i < listSong.size(); i++) {
							boolean isExists = false;
							for (int j = 0; j < size; j++) {
								if (list.get(j).SONG_ID.equals(listSong.get(i).SONG_ID)) {
									isExists = true;
								}
							}
							if (!isExists) {
								listTmp.add(list.get(i));
							}
						}
					}
					return listTmp;
				case 0:
				case 1:
					if (list == null || list.size() == 0)
						return new ArrayList<SongEntity>();
					return list;
				default:
					List<SongEntity> listT = new ArrayList<SongEntity>();
					if (listSong != null && listSong.size() > 0 && list != null && list.size() > 0) {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							if (!listSong.contains(list.get(i))) {
								listT.add(list.get(i));
							}
						}
					}
					return listT;
				}
			} else {
				if (curPageIndex == -1) {
					list = null;
				} else {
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
			handler.post(new Runnable() {
				@Override
				public void run() {
					top_progressBar.setVisibility(View.GONE);

					// A null or empty result ends the refresh indicator. The footer is added when
					// a full page arrives (for example, 20 songs with a page size of 20) and
					// removed only when nothing comes back, so a short page of 7 leaves it
					// unchanged.
					if (result == null || result.size() == 0) {
						listView.onRefreshComplete();
					}
					int size = result.size();
					if (size >= Config.LIST_PAGE_SIZE) {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(viewFooter);
						}
					} else if (size == 0 && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(viewFooter);
					}
					if (curPageIndex == -1) {
						adapter.InsertData(result);
					} else if (curPageIndex == 0) {
						// Page 0 rebinds: listSong is replaced, a new adapter is set, and the body
						// spinner is hidden.
						listSong = result;

						body_progressBar.setVisibility(View.GONE);
						adapter = new TopSongAdapter(context, listSong, listView);
						listView.setAdapter(adapter);
					} else if (curPageIndex == 1) {
						try {
							listSong = result;
							if (adapter != null && adapter.GetData() != null) {
								adapter.GetData().clear();
								adapter.AddMoreData(listSong);
							} else {
								if (result != null) {
									adapter = new TopSongAdapter(context, listSong, listView);
									listView.setAdapter(adapter);
								}
							}
						} catch (Exception ex) {
							Log.e("SongActivity", ex.getMessage());
						}
					} else {
						adapter.AddMoreData(result);
					}
					if (isRefresh == true) {
						listView.onRefreshComplete();
					}
					listView.getHeaderViewsCount();

				}
			});
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The body spinner shows only while the list has no rows. The footer loading label
			// shows only for loads that are not refreshes, which are the scroll-to-end pages.
			if (listView.getCount() == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						body_progressBar.setVisibility(View.VISIBLE);
					}
				});
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					top_progressBar.setVisibility(View.VISIBLE);
					if (!isRefresh) {
						tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
						tvFooterMore.setVisibility(View.VISIBLE);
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
