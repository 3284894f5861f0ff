/*
 * Shows a paged, searchable list of songs for the category passed in the intent extra "newClass",
 * and sends a tapped song as an order. Each load runs through PageTask: GetDataSource queries
 * SongDal off the UI thread, and onPostExecute replaces or extends listSong and the adapter
 * according to curPageIndex. Scrolling to the end raises pageIndex and starts the next page, and a
 * search resets the paging and reloads. An order goes through handler in two steps:
 * SONG_LIST_ORDER starts a VODThread, and the negated opcode carries its reply, which ends the
 * thread and shows a toast.
 */
package com.melmelia.vod.activity.vod;

import android.content.Context;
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
import android.view.inputmethod.EditorInfo;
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
import com.melmelia.vod.adapter.NewSongAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.NewClassEntity;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.widget.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NewSongActivity extends BaseActivity {

	public Resources res;
	public Context context;
	public ProgressBar list_footer_progress;
	private LinearLayout viewFooter;
	private RelativeLayout viewHeader;
	private UDPService service;
	public NewClassEntity entity;
	private TextView titleText;
	/**
	 * Songs on screen; list row N (N ≥ 1) is listSong index N - 1, since row 0 is the header.
	 */
	List<SongEntity> listSong = new ArrayList<SongEntity>();
	private SongDal dal;
	private Handler cHandler;
	private NewSongAdapter adapter;
	private Button back = null;
	/**
	 * Page number that GetDataSource sends to SongDal; search resets it to 1 and the scroll
	 * listener raises it. A task's curPageIndex only picks how its result is merged.
	 */
	int pageIndex = 1;
	private int lastItem;
	EditText txtSearch = null;
	ImageButton searchBtn = null;
	RelativeLayout rl_search;
	private TextView txtMsg;
	/**
	 * Stays 0 until search sets it to 6, which switches GetDataSource from the top-num query to
	 * the keyword query.
	 */
	private int id = 0;
	public String keyword = null;
	private RelativeLayout  search_bg;
	public RelativeLayout  body_progressBar;
	public ProgressBar top_progressBar;
	public VODThread myThread;
	public TextView tvFooterMore;
	/**
	 * The SONG_LIST_ORDER case starts an order, and the -SONG_LIST_ORDER case handles the reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.SONG_LIST_ORDER:
				// Each order makes a new VODThread and overwrites myThread, so the reply case ends
				// the latest one.
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.SONG_LIST_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.SONG_LIST_ORDER:
				myThread.setLife(false);
				showMessage(msg.obj.toString());

				break;
			}
		}
	};
	private PageTask pageTask;
	/**
	 * Static, so it is shared by every instance; it guards the pageIndex increment and the task
	 * start on scroll.
	 */
	private static Object DATA_LOCK = new Object();

	public CustomListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_song_layout);
		context = this;
		service = new UDPService(context);
		res = getResources();
		cHandler = new Handler();
		// InitialView reads entity.NAME straight away, so a missing extra throws a
		// NullPointerException there.
		entity = (NewClassEntity) getIntent().getSerializableExtra("newClass");
		InitialView();
		BindControls();
		if (pageTask != null && pageTask.getStatus() == AsyncTask.Status.RUNNING) {
			pageTask.cancel(true);
		}
		// PageTask(0, true) loads the first page after a 50 ms delay: it replaces listSong, builds
		// a new adapter and ends the pull-to-refresh state.
		cHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageTask = new PageTask(0, true);
				pageTask.execute();
			}
		}, 50);
		// These footer views belong to viewFooter, inflated in InitialView; onPreExecute uses them
		// for loads that are not refreshes.
		tvFooterMore = (TextView) viewFooter.findViewById(R.id.tvFooterMore);
		list_footer_progress = (ProgressBar) viewFooter
				.findViewById(R.id.list_footer_progress);
	}

	private void InitialView() {
		TextView title = (TextView) findViewById(R.id.txtAppTitle);
		title.setText(entity.NAME);
		listView = (CustomListView) findViewById(R.id.song_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The header row (0) and the footer row after the songs hold no song.
				if (arg2 < 1 || arg2 > listSong.size())
					return;
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil
							.showToastAndCancel(
									context,
									context.getString(R.string.sys_network_error));
				} else {
					if (!Config.IS_BIND) {
						ToastUtil
								.showToastAndCancel(
										context,
										context.getString(R.string.com_btn_notbind));
					} else {
						// appendSong builds the order string for the tapped song (row arg2 maps to
						// index arg2 - 1), and sendMessage hands it to handler.
						sendMessage(service.appendSong(listSong.get(arg2 - 1).SONG_ID));
						ToastUtil
								.showToastAndCancel(
										context,
										context.getString(R.string.lab_like_order));
					}
				}
				// When a song is marked as expanded (getMorePos is not -1), the mark moves to the
				// tapped song.
				if (adapter.getMorePos() != -1) {
					listSong.get(adapter.getMorePos()).isMore = false;
					listSong.get((arg2 - 1)).isMore = true;
				}
				adapter.notifyDataSetChanged();
			}
		});

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					android.view.KeyEvent event) {
				// Returning false keeps the default Done handling after the search starts.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					search();
				}
				return false;
			}
		});
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		search_bg = (RelativeLayout) findViewById(R.id.search_bg);
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		// 刚进入页面时，显示进度条
		body_progressBar.setVisibility(View.VISIBLE);
		top_progressBar = (ProgressBar) findViewById(R.id.top_progressBar);
		top_progressBar.setVisibility(View.VISIBLE);
		txtSearch.setOnClickListener(onClickListener);
		searchBtn.setOnClickListener(onClickListener);
		rl_search = (RelativeLayout) findViewById(R.id.search_bg);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFooter = (LinearLayout) mInflater.inflate(R.layout.listview_footer,
				null, false);
		viewHeader = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_header, null, false);
		viewHeader = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_header, null, false);
		back = (Button) findViewById(R.id.backBtn);
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		dal = new SongDal(context);
		listView.getHeaderViewsCount();
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every text change runs search, so each keystroke starts a fresh page-0 load.
				search();
			}
		});

	}

	private void sendMessage(String msg) {
		Message message = handler.obtainMessage();
		message.what = Opcode.SONG_LIST_ORDER;
		message.obj = msg;
		message.sendToTarget();
	}

	/**
	 * A null reply, an empty one, or one containing "ERROR" shows the failure toast. Otherwise the
	 * success toast shows only if the upper-cased reply contains "OK", so any other reply shows
	 * nothing.
	 */
	private void showMessage(String values) {

		if (values == null || "".endsWith(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lab_order_failed));
		} else {
			if (values.toUpperCase().contains("OK")) {
				ToastUtil.showToastAndCancel(this,
						getString(R.string.lab_order_success));
			}
		}
	}

	/**
	 * Returns null when the query throws, because the exception is swallowed; the page-0 and
	 * page-1 paths in PageTask turn that null into an empty list.
	 */
	private List<SongEntity> GetDataSource() {
		List<SongEntity> list = null;
		try {
			boolean isRank = false;
			if (sort.equals(SortEnum.CLICK.toString()))
				isRank = true;
			// After a search, only new songs are queried with the keyword. FLAG "1" also narrows
			// by LANGUAGE equal to VALUE1, and FLAG "2" requires every bit of VALUE2 in CLASS:
			// with VALUE2 = 12, CLASS 13 passes (13 & 12 = 12) and CLASS 8 fails.
			if (id == 6) {
				String where = " IS_NEW = '1'";
				if (entity.FLAG.equals("1")) {
					where = " LANGUAGE = " + toSqlNumber(entity.VALUE1)
							+ " and IS_NEW = '1'";
				} else if (entity.FLAG.equals("2")) {
					String classValue = toSqlNumber(entity.VALUE2);
					where = " ( SONG.CLASS & " + classValue + ") = "
							+ classValue + " and  IS_NEW = '1'";
				}
				list = dal.getSongByKeywords(keyword, where, false, isRank,
						pageIndex, Config.LIST_PAGE_SIZE);
			} else {
				list = dal.getSongListByTopNum(isRank, pageIndex, Config.LIST_PAGE_SIZE, entity);
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Round-trips through long, so only a plain integer reaches the SQL text: " 42 " becomes "42",
	 * while "4a" throws NumberFormatException, which GetDataSource catches.
	 */
	private static String toSqlNumber(Object value) {
		return Long.toString(Long.parseLong(String.valueOf(value).trim()));
	}

	/**
	 * curPageIndex picks the merge in onPostExecute: -1 inserts, 0 replaces with a new adapter, 1
	 * reloads the adapter data, and any other value appends.
	 */
	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {
		Handler handler = new Handler();
		boolean isRefresh = false;
		int curPageIndex = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		public PageTask(int page, boolean isRefresh) {
			curPageIndex = page;
			this.isRefresh = isRefresh;
		}

		@Override
		protected List<SongEntity> doInBackground(String... params) {
			boolean isNetworkAvailable = true;
			int _pageIndex = curPageIndex;
			List<SongEntity> list = new ArrayList<SongEntity>();
			// Checks the activity's pageTask field, which points at the most recently created
			// task, rather than this instance.
			if (pageTask.isCancelled()) {
				return null;
			}
			List<SongEntity> listSongLocal = GetDataSource();
			if (!isNetworkAvailable) {
				// 如果没有网络，那么只显示本地的数据
				if (curPageIndex == -1) {
					return null;
				} else {
					list = listSongLocal;
				}

			} else {
				list = listSongLocal;
				switch (curPageIndex) {
				case -1:
					// Builds listTmp by comparing SONG_ID values between listSong and the fresh
					// result; if either list is empty, the result is an empty list.
					List<SongEntity> listTmp = new ArrayList<SongEntity>();
					if (listSong != null && listSong.size() > 0
							&& list != null && list.size() > 0) {
						int count = list.size();
						for (int i = 0; i < listSong.size(); i++) {
							boolean isExists = false;
							for (int j = 0; j < count; j++) {
								if (list.get(j).SONG_ID
										.equals(listSong.get(i).SONG_ID)) {
									isExists = true;
								}
							}
							if (!isExists) {
								listTmp.add(list.get(i));
							}
						}
					}
					list = listTmp;
					break;
				// Pages 0 and 1 pass the query result through and turn null or empty into a new
				// empty list.
				case 0:
				case 1:
					if (list == null || list.size() <= 0) {
						list = new ArrayList<SongEntity>();
					}
					break;
				default:
					// Later pages keep only songs that listSong does not already contain (by
					// equals), so an overlapping page adds no duplicate rows; an empty list on
					// either side yields an empty page.
					List<SongEntity> listT = new ArrayList<SongEntity>();
					if (pageTask.isCancelled()) {
						list = null;
					} else {
						if (listSong != null && listSong.size() > 0
								&& list != null && list.size() > 0) {
							int count = list.size();
							for (int i = 0; i < count; i++) {
								if (!listSong.contains(list.get(i))) {
									listT.add(list.get(i));
								}
							}
						}
						list = listT;
					}
					break;
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<SongEntity> result) {
			// Footer rule: a full page (size ≥ LIST_PAGE_SIZE) adds the footer if none is
			// attached, and a shorter page removes it. With a size of 20, a 20-song page adds it
			// and a 7-song page removes it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					top_progressBar.setVisibility(View.GONE);
					body_progressBar.setVisibility(View.GONE);
					if (!pageTask.isCancelled()) {
						if (result == null || result.size() == 0) {
							listView.onRefreshComplete();
						}
						int size = result.size();
						if (size >= Config.LIST_PAGE_SIZE && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(viewFooter);
						} else if (size == 0
								&& listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
						} else if (size < Config.LIST_PAGE_SIZE
								&& listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
						}
					} else {
						return;
					}
					// The result is merged according to curPageIndex; the page-0 and page-1
					// branches also reset listSong to the new result.
					if (curPageIndex == -1) {
						adapter.InsertData(result);
					} else if (curPageIndex == 0) {
						listSong = result;
						// 停止下拉刷新进度条刷新
						body_progressBar.setVisibility(View.GONE);
						adapter = new NewSongAdapter(context, listSong,
								listView);
						listView.setAdapter(adapter);
					} else if (curPageIndex == 1) {
						try {
							listSong = result;
							if (adapter != null && adapter.GetData() != null) {
								// The adapter's data is cleared before the new page is added, so a
								// reload does not stack on old rows.
								adapter.GetData().clear();
								adapter.AddMoreData(listSong);
							} else if (result != null) {
								adapter = new NewSongAdapter(context, listSong,
										listView);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							Log.e("SongActivity", e.getMessage());
						}
					} else {
						adapter.AddMoreData(result);
					}
					// Only refresh loads, meaning the first load and searches, end the
					// pull-to-refresh state here.
					if (isRefresh) {
						listView.onRefreshComplete();
					}
				}
			});
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// 刚进入页面时，显示进度条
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
						top_progressBar.setVisibility(View.VISIBLE);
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
				return;
			}
		}
	}

	private void BindControls() {
		// 退出
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedirectTypeActivity();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page starts only when scrolling stops on the last song and no task is
				// running. The 10 ms post then raises pageIndex and starts the task under
				// DATA_LOCK.
				if (lastItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (pageTask == null
							|| pageTask.getStatus() != AsyncTask.Status.RUNNING) {
						cHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								synchronized (DATA_LOCK) {
									pageIndex++;
									pageTask = new PageTask(pageIndex, false);
									pageTask.execute();
								}
							}
						}, 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracting 2 removes the header and footer rows. For example, with first row 10
				// and 12 visible rows (rows 10–21, where 21 is the footer), lastItem is 20, which
				// matches an adapter holding 20 songs.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
	}

	private void search() {
		String keyWord = txtSearch.getText().toString().trim();
		try {
			if (!keyWord.equals("")) {
				// The key comes from Tools.getAlpha, falling back to the raw text when that
				// returns "". Empty input sets keyword to "".
				String first_word = Tools.getAlpha(keyWord);
				if (first_word.equals("")) {
					first_word = keyWord;
				}
				keyword = first_word;
			} else {
				keyword = "";
			}
			// id 6 switches GetDataSource to the keyword query, and the delayed task resets
			// pageIndex to 1 and replaces the list.
			id = 6;
			body_progressBar.setVisibility(View.VISIBLE);
			top_progressBar.setVisibility(View.VISIBLE);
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

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search_btn) {
				search();
			}
		}
	};

	/**
	 * If pageTask is still null, cancel throws a NullPointerException, and the catch still
	 * finishes the activity.
	 */
	private void RedirectTypeActivity() {
		try {
			pageTask.cancel(true);
			this.finish();
		} catch (Exception e) {
			this.finish();
		}

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key leaves the screen; the method returns false
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RedirectTypeActivity();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pageTask != null)
			pageTask.cancel(true);
		// On a separate thread, this recycles the cached bitmaps in Config.NEW_SONG_BITMAPS, then
		// empties and drops listSong and clears context.
		Thread otherThread = new Thread() {
			@Override
			public void run() {
				try {
					for (Bitmap bitmap : Config.NEW_SONG_BITMAPS) {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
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
		};
		otherThread.start();
	}
}
