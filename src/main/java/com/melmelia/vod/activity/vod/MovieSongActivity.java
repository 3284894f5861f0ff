/*
 * Lists the songs of one movie class passed in the launching intent, read page by page from a
 * local song store and narrowed by a search box; tapping a song sends an order string built by
 * UDPService. onCreate wires the views and then posts a PageTask for page 0, which builds the
 * adapter; scrolling to the end raises pageIndex and runs a task that appends rows, and search
 * switches the query mode and reloads from page 0. GetDataSource reads the shared fields keyword,
 * id, pageIndex and entity at the moment a task runs, so these must be set before the task starts.
 * Orders go through handler: SONG_LIST_ORDER starts a VODThread, and the negated opcode carries
 * the reply that is shown as a toast.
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
import com.melmelia.vod.adapter.MovieSongAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.MovieClassEntity;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.widget.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MovieSongActivity extends BaseActivity {
	/**
	 * Guards the page increment and task creation in the scroll callback; being static, it is
	 * shared by every instance of this activity.
	 */
	private static Object DATA_LOCK=new Object();
	/**
	 * Set in onScroll and compared with adapter.getCount() to tell when the list has been scrolled
	 * to its end.
	 */
	private int lastItem;// ListView的最后项的索引
	private MovieSongAdapter adapter;
	private PageTask pageTask;
	public ProgressBar top_progressBar;
	public RelativeLayout body_progressBar;
	private LinearLayout viewFooter;
	private RelativeLayout viewHeader;
	public CustomListView listView;
	private SongDal dal;
	/**
	 * Rows currently shown; page 0 and page 1 loads replace it with their result, and PageTask
	 * reads it to drop rows already present.
	 */
	List<SongEntity> listSong = new ArrayList<SongEntity>();
	private Button back = null;
	RelativeLayout rl_search ;
	/**
	 * Page requested from SongDal; search resets it to 1 and each scroll-to-end load raises it by
	 * one.
	 */
	int pageIndex = 1;
	EditText txtSearch = null;
	ImageButton searchBtn = null;
	/**
	 * Query mode for GetDataSource: 0 lists the whole class, and 6 (set by any search) runs the
	 * keyword query.
	 */
	private int id = 0;
	public String keyword = null;
	private TextView txtMsg;
	public Context context;
	public MovieClassEntity entity;
	private Handler cHandler;
	public TextView tvFooterMore;
	public ProgressBar list_footer_progress;
	public Resources res;
	public VODThread myThread;
	private UDPService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_song_layout);
		context = this;
		service = new UDPService(context);
		res = getResources();
		cHandler = new Handler();
		Intent intent = getIntent();
		// InitialView reads NAME and GetDataSource parses VALUE as a long, so the extra must be
		// present before those calls.
		entity = (MovieClassEntity) intent.getSerializableExtra("movieClass");	
		InitialView();
		BindControls();	
		if (pageTask != null && pageTask.getStatus() == AsyncTask.Status.RUNNING) {
			pageTask.cancel(true);
		}
		// Page 0 makes onPostExecute replace listSong and create the adapter, so adapter stays
		// null until this first task finishes.
		cHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageTask = new PageTask(0, true);
				pageTask.execute(new String[0]);
			}
		}, 50);
		// The footer is inflated in InitialView; PageTask.onPreExecute uses these two views to
		// show the loading label on later loads.
		tvFooterMore = (TextView) viewFooter.findViewById(R.id.tvFooterMore);
		list_footer_progress = (ProgressBar) viewFooter.findViewById(R.id.list_footer_progress);
		
	}

	private void InitialView() {
		//set title
		TextView title=(TextView)findViewById(R.id.txtAppTitle);
		title.setText(entity.NAME);

		listView = (CustomListView) findViewById(R.id.song_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// The header row (0) and the footer row after the songs hold no song.
				if (position < 1 || position > listSong.size())
					return;
				// The order is sent only when the network and binding checks both pass, and each
				// failing check shows its own toast instead.
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
				} else {
					// Positions are shifted by one for the header row, so tapping position 3
					// orders listSong.get(2).
					sendMessage(service.appendSong(listSong.get(position - 1).SONG_ID));
					ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
				}
				// Moves the isMore flag from the row the adapter reports to the tapped row; this
				// is skipped when getMorePos returns -1.
				if (adapter.getMorePos() != -1) {
					listSong.get(adapter.getMorePos()).isMore = false;
					listSong.get(position - 1).isMore = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		//search
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search; returning false lets the editor also run
				// its default handling for that action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					search();
				}
				return false;
			}
		});
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		body_progressBar.setVisibility(View.VISIBLE);
		top_progressBar = (ProgressBar) findViewById(R.id.top_progressBar);
		top_progressBar.setVisibility(View.VISIBLE);
		txtSearch.setOnClickListener(onClickListener);
		searchBtn.setOnClickListener(onClickListener);
		rl_search = (RelativeLayout)findViewById(R.id.search_bg);
		//listview footer
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFooter = (LinearLayout) mInflater.inflate(R.layout.listview_footer, null, false);
		viewHeader = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_header, null, false);
		viewHeader = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_header, null, false);
		back = (Button) findViewById(R.id.backBtn);
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		dal = new SongDal(context);
		listView.getHeaderViewsCount();
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit calls search, so each keystroke posts a fresh page-0 reload.
				search();
			}
		});
	}

	/**
	 * Created as an activity field, so it runs on the main thread; the positive opcode starts a
	 * worker and the negated one handles its reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Opcode.SONG_LIST_ORDER:
				//send orders
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.SONG_LIST_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.SONG_LIST_ORDER:

				// Ends the most recently started VODThread and turns the reply text into a toast.
				myThread.setLife(false);
				showMessage(msg.obj.toString());
				break;
			}
		}
	};

    /**
     * Queues the order text to handler, so the VODThread is always created from handleMessage
     * rather than from the click listener.
     */
    private void sendMessage(String msg) {
        Message message = handler.obtainMessage();
        message.what = Opcode.SONG_LIST_ORDER;
        message.obj = msg;
        message.sendToTarget();
    }

	private void showMessage(String values) {
		// Replies that are null or contain ERROR show a failure toast; otherwise only upper-cased
		// text containing OK shows success, and any other reply shows nothing.
		if (values == null || "".endsWith(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_failed));
		} else if (values.toUpperCase().contains("OK")) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lab_order_success));
		}
	}
	
	/**
	 * Shared by the search box and the button, but only the button id starts a search, so tapping
	 * the text box does nothing here.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search_btn) {
				search();
			}
		}
	};

	/**
	 * Returns null when the query throws, because the exception is swallowed; each PageTask branch
	 * treats null as no rows.
	 */
	private List<SongEntity> GetDataSource() {
		List<SongEntity> listSong = null;
		boolean isRank = false;
		try {
			// isRank becomes true only when the sort equals SortEnum.CLICK, and only the keyword
			// query receives it.
			if(sort.equals(SortEnum.CLICK.toString()))
			{
				isRank = true;
			}
			if (id == 6) {
				// The class filter is a bitwise test: with VALUE 4 the clause reads " ( song.CLASS
				// & 4) = 4", so it matches songs whose CLASS has that bit set.
				listSong = dal.getSongByKeywords(keyword,
						" ( song.CLASS & "+Long.parseLong( entity.VALUE)+") = "+Long.parseLong( entity.VALUE),
						false, isRank, pageIndex, Config.LIST_PAGE_SIZE);
			}else {
				// Without a search, the class is listed by its parsed VALUE and no keyword is
				// used.
				listSong = dal.getSongListByMovieClass(Long.parseLong( entity.VALUE), false, pageIndex, Config.LIST_PAGE_SIZE);
			}
		} catch (Exception e) {
		}
		return listSong;
	}
	
	private void BindControls() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedirectTypeActivity();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page loads only when the list is at its end, scrolling has stopped and no
				// task is running.
				if (lastItem == adapter.getCount()) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (pageTask == null || pageTask.getStatus() != AsyncTask.Status.RUNNING) {
							cHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									synchronized (DATA_LOCK) {
										// pageIndex is raised before the task is built, so on the
										// first scroll load the task receives 2 as curPageIndex.
										pageIndex++;
										pageTask = new PageTask(pageIndex, false);
										pageTask.execute(new String[0]);
										}
								}
							}, 10);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, a first visible row of 5 with 10 rows visible gives 13, which must
				// equal adapter.getCount() before a load is triggered.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
	}
	
	/**
	 * Loads one page off the main thread; curPageIndex picks how rows are merged: -1 inserts new
	 * rows, 0 replaces the adapter, 1 clears and refills it, and anything higher appends.
	 * isRefresh decides whether the footer shows its loading label.
	 */
	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {
		Handler handler = new Handler();
		boolean isRefresh = false;
		int curPageIndex = 0;
		public PageTask(int page, boolean isRefresh) {
			this.curPageIndex = page;
			this.isRefresh = isRefresh;
		}
		@Override
		protected List<SongEntity> doInBackground(String... params) {
			boolean isNetworkAvailable = true;
			List<SongEntity> listData = null;
			int _pageIndex = this.curPageIndex;
			// Checks the activity's current pageTask rather than this task, so cancelling the
			// newest task also stops this one.
			if (pageTask.isCancelled()) {
				return listData;
			} else {
				// Reads from SongDal using the shared fields as they stand when the background
				// work starts.
				List<SongEntity> listSongLocal=GetDataSource();
				if (isNetworkAvailable) {
					listData = listSongLocal;
					switch (this.curPageIndex) {
					case -1:// 下拉刷新
						List<SongEntity> listTmp = new ArrayList<SongEntity>();
						if (listSong != null && listSong.size() > 0) {
							if (listData != null && listData.size() > 0) {
								int size = listData.size();
								for (int i = 0; i < listSong.size(); i++) {
									boolean isExists = false;
									for (int j = 0; j < size; j++) {
										if (listData.get(j).SONG_ID.equals(listSong.get(i).SONG_ID )) {
											isExists = true;
										}
									}
									if (!isExists) {
										listTmp.add(listData.get(i));
									}
								}
							}
						}
						listData = listTmp;
						break;
					case 0:
					case 1: // 重新加载数据
						// A null or empty page becomes an empty list, so pages 0 and 1 pass an
						// empty list rather than null.
						if (listData == null || listData.size() == 0) {
							listData = new ArrayList<SongEntity>();
						}
						break;

					default:// 上拉加载更多
						List<SongEntity> listT = new ArrayList<SongEntity>();
						if (pageTask.isCancelled()) {
							listData = null;
						} else {
							if (listSong != null && listSong.size() > 0) {
								if (listData != null && listData.size() > 0) {
									int size = listData.size();
									for (int i = 0; i < size; i++) {

									// Drops rows already shown, using List.contains and so
									// SongEntity equality; when listSong is empty or the page is
									// null, the result is an empty list.
									if (!listSong.contains(listData.get(i))) {
											listT.add(listData.get(i));
										}

									}
								}
							}
							listData = listT;
						}
						break;
					}
				} else {
					if (this.curPageIndex == -1) {
						return null;
					}
					listData = listSongLocal;
				}
				return listData;
			}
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
					body_progressBar.setVisibility(View.GONE);
					// A cancelled task only hides the progress bars and leaves the list untouched.
					if (!pageTask.isCancelled()) {
						if (result == null || result.size() == 0) {
							listView.onRefreshComplete();
						}
						int size = result.size();
						// The footer is kept only after a full page: with LIST_PAGE_SIZE 20, a
						// page of 20 rows adds it, while 7 or 0 rows remove it.
						if (size >= Config.LIST_PAGE_SIZE && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(viewFooter);
						} else if (size == 0 && listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
						} else if (size < Config.LIST_PAGE_SIZE && listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
						}
						if (curPageIndex == -1) {
							adapter.InsertData(result);
						}else if(curPageIndex==0){
							listSong=result;
							body_progressBar.setVisibility(View.GONE);
							adapter = new MovieSongAdapter(context, listSong,listView);
							listView.setAdapter(adapter);
						} else if (curPageIndex == 1) {
							try{
								listSong=result;
							if (adapter != null && adapter.GetData() != null) {
								adapter.GetData().clear();//很重要,解决刷新时重复记录
								// The adapter's own list is refilled with the new rows, so later
								// appends and taps see the same data.
								adapter.AddMoreData(listSong);
							} else {
								if(result!=null){
										adapter = new MovieSongAdapter(context, listSong,listView);
										listView.setAdapter(adapter);
								}
							} }catch(Exception e){
								Log.e ("SongActivity",e.getMessage());
							}
							
						
						} else {
							// Pages above 1 append their filtered rows to the end of the adapter.
							adapter.AddMoreData(result);
						}
						if (isRefresh) {
							listView.onRefreshComplete();
							}
					}
				}
			});
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// The full-body spinner is shown only while the list has no rows, as on the first
			// load.
			if(listView.getCount() == 0)
			{
				handler.post(new Runnable() 
				{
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
						// Only loads that are not refreshes show the footer's loading text and
						// spinner.
						if(!isRefresh){
						tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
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

	private void search() {
		// An empty box clears the keyword; otherwise the Tools.getAlpha result is used, falling
		// back to the raw text when that result is empty.
		String keyWord = txtSearch.getText().toString().trim();
		try {
			if (!keyWord.equals("")) {
				String first_word = Tools.getAlpha(keyWord);
				if(first_word.equals("")){
					first_word = keyWord;
				}
				keyword = first_word;
			}
			else
			keyword = "";
			// Once set to 6, the keyword query stays in use for every later scroll load as well.
			id = 6;
			body_progressBar.setVisibility(View.VISIBLE);
			top_progressBar.setVisibility(View.VISIBLE);
			cHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Paging restarts, so the next scroll-to-end load asks for page 2.
					pageIndex = 1;
					pageTask = new PageTask(0, true);
					pageTask.execute(new String[0]);
				}
			}, 10);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void RedirectTypeActivity() {
		try {
			// pageTask is assigned 50 ms after onCreate, so leaving before then makes cancel
			// throw, and the catch still finishes the activity.
			pageTask.cancel(true);
			this.finish();
		} catch (Exception ex) {
			finish();
		}
		// Applies the slide-right animations to the closing activity.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back press, not to key repeats; returning false leaves the
		// event marked as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RedirectTypeActivity();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is cancelled before the cleanup thread starts, so no new page is bound after
		// the activity is destroyed.
		if (pageTask != null)
			pageTask.cancel(true);
		// Recycles the bitmaps in Config.MOVIE_SONG_BITMAPS and clears the row list on a
		// background thread; any exception there is ignored.
		new Thread(){
			@Override
			public void run() {
				try{
					for (Bitmap img:Config.MOVIE_SONG_BITMAPS) {
						if (img != null && !img.isRecycled()) {
							img.recycle();
						}
					}
					System.gc();
					listSong.clear();
					listSong=null;
					System.gc();
					context=null;
					System.gc();
				}catch (Exception e){
				}
			}
		}.start();	
	}

}
