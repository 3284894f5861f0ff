/*
 * Shows a paged list of songs read through SongDal for the category that the intent's "id"
 * selects, and lets the user order a song by tapping its row. onCreate reads the intent extras,
 * builds the views, then posts a PageTask that runs GetDataSource off the UI thread and installs
 * or extends the SongAdapter in onPostExecute. Scrolling to the end while idle raises pageIndex
 * and runs another PageTask. Editing the search box sets searchId to 6, which switches
 * GetDataSource to keyword queries and restarts from page 1. A tapped row sends an append-song
 * request through handler, which starts a VODThread and toasts its reply.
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
import com.melmelia.vod.adapter.SongAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;
import com.melmelia.vod.widget.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/// <summary>
/// 歌曲列表
/// </summary>
public class SongActivity extends BaseActivity{
	public RelativeLayout body_progressBar;
	public ProgressBar top_progressBar;
	private LinearLayout viewFooter;
	private RelativeLayout viewHeader;
	public TextView tvFooterMore; 
	public ProgressBar list_footer_progress;// 页脚加载进度条
	// 数据列表
	public CustomListView listView;
	/**
	 * Songs backing the list. A page-0 or page-1 load replaces it wholesale, and the click handler
	 * indexes it with the list position minus one.
	 */
	List<SongEntity> listSong = new ArrayList<SongEntity>();
	private SongAdapter adapter;	
	public Context context;
	private UDPService service;
	public Resources res; 
	private Handler cHandler;// 更新主UI的handler 
	/**
	 * Static, so it is shared by every instance of this activity. It guards only the pageIndex
	 * increment and task creation in the scroll callback.
	 */
	private static Object DATA_LOCK = new Object();// 加锁用  
	/**
	 * Most recently started task. PageTask's own methods test this field's isCancelled() rather
	 * than their own, so they follow whichever task was started last.
	 */
	private PageTask pageTask;
	
	//查询列表的出当数据标识
	public int id = 0;
	public int singerId = 0;
	public String title = null;
	public String singerName = null;
	//主题、语言Id
	public String typeValue = null;
	public int addressId = 1;
	public int genderId = 1;
	
	private SongDal dal;
	private TextView txtMsg;
	/**
	 * Set in onScroll and compared with adapter.getCount() to detect that the end of the list is
	 * showing.
	 */
	private int lastItem;
	public VODThread myThread;	
	
	
	/// <summary>
	/// 加载处理线程的Handler
	/// </summary>
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.SONG_LIST_ORDER:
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_layout);
		context = this;
		service = new UDPService(context);
		
		res = this.getResources();
		// Created on the main thread, so everything posted to it runs on the UI thread.
		// GetDataSource relies on this to change txtMsg from the background.
		cHandler = new Handler();
		
		// 提取图标类型标识
		id = getIntent().getIntExtra("id", 0);
		title = getIntent().getStringExtra("title");
		singerId = getIntent().getIntExtra("singerId", 0);
		singerName = getIntent().getStringExtra("singerName");
		typeValue = getIntent().getStringExtra("typeValue");
		// InitialView must run first, because BindControls uses back and listView, which
		// InitialView assigns.
		InitialView();
		
		BindControls();
		
		if (pageTask != null && pageTask.getStatus() == AsyncTask.Status.RUNNING) {
			pageTask.cancel(true);// 如果Task还在运行，则先取消它
		}
		// The first load is deferred 50 ms. PageTask(0, true) takes the page-0 path, which
		// replaces listSong and creates the adapter. The DAL still receives pageIndex, which is 1,
		// because curPageIndex only selects the post-processing branch.
		cHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageTask = new PageTask(0, true);
				pageTask.execute();
			}
		}, 50);
		
		// viewFooter is inflated in InitialView, so these lookups must follow it. The first task's
		// onPreExecute, which runs after the 50 ms delay, uses them for non-refresh loads.
		tvFooterMore = (TextView) viewFooter.findViewById(R.id.tvFooterMore);
        list_footer_progress = (ProgressBar) viewFooter.findViewById(R.id.list_footer_progress);
	}

	// 初始化视图
	private void InitialView() {

		TextView title = (TextView) findViewById(R.id.txtAppTitle);
		title.setText(this.title);

		listView = (CustomListView) findViewById(R.id.song_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The header row (0) and the footer row after the songs hold no song.
				if (arg2 < 1 || arg2 > listSong.size())
					return;
				// 点歌
				if (!Tools.networkIsAvailable(context)) {
					// 网络异常
					ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
				} else if (Config.IS_BIND) {
					// Position minus one skips the header row, e.g. position 3 is listSong[2]. The
					// request string from appendSong is queued to handler, and the VODThread does
					// the actual send.
					sendMessage(service.appendSong(listSong.get(arg2 - 1).SONG_ID));
					ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
				} else {
					// 未绑定终端
					ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
				}
				//赋值，隐藏
				if (adapter.getMorePos() != -1) {
					listSong.get(adapter.getMorePos()).isMore = false;
					listSong.get(arg2 - 1).isMore = true;
				}
				adapter.notifyDataSetChanged();
			}
		});

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		// 键盘完成键触发搜索
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on the Done key. Returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					search();
				}
				return false;
			}
		});
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		search_bg = (RelativeLayout)findViewById(R.id.search_bg);
		body_progressBar=(RelativeLayout)findViewById(R.id.list_progressBar);
        // Both bars stay visible until the first PageTask's onPostExecute hides them.
        body_progressBar.setVisibility(View.VISIBLE);
        top_progressBar=(ProgressBar)findViewById(R.id.top_progressBar);
        top_progressBar.setVisibility(View.VISIBLE);
        txtSearch.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);

		rl_search=(RelativeLayout)findViewById(R.id.search_bg);	
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater mInflater = (LayoutInflater) getSystemService("layout_inflater");
        // Inflated with no parent. onPostExecute attaches it with addFooterView only once a full
        // page arrives.
        viewFooter = (LinearLayout)mInflater.inflate(R.layout.listview_footer, null, false);
        viewHeader=(RelativeLayout)mInflater.inflate(R.layout.pull_to_refresh_header, null, false);
        viewHeader = (RelativeLayout)mInflater.inflate(R.layout.pull_to_refresh_header, null,false);

		//返回
		back = (Button) findViewById(R.id.backBtn);
		
		// 提示没有歌曲
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		
		//data 初始化
		dal = new SongDal(context);
		
		listView.getHeaderViewsCount();
		
		//查询最新，去掉查询
		if(id == 6)
		{
			search_bg.setVisibility(View.GONE);
		}		
		//查询监听
		txtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {}
            // Every edit calls search, so each keystroke reloads the list from page 1.
            public void afterTextChanged(Editable s){
            	//搜索
        		search();
            }
        });
	}

	/**
	 * 返回
	 */
	private Button back = null;
	
	// 当前页
    int pageIndex = 1;
    
    /// <summary>
  	/// 发送消息进行处理
  	/// </summary>
  	/// <param name="msg">消息</param>
  	private void sendMessage(String msg) {
  		// obtainMessage binds the message to handler, and sendToTarget queues it on the main
  		// looper, so handleMessage runs on the UI thread.
  		Message message = handler.obtainMessage();
  		message.what = Opcode.SONG_LIST_ORDER;
  		message.obj = msg;
  		message.sendToTarget();
  	}

  	/// <summary>
  	/// 显示提示信息
  	/// </summary>
  	/// <param name="values">提示信息</param>
  	private void showMessage(String values) {
  		// "".endsWith(values) is true only for an empty string, and null is tested before it. The
  		// failure test comes first, so a reply holding both "ERROR" and "OK" counts as a failure.
  		// "OK" is matched in any case, "ERROR" only in upper case, and a reply matching neither
  		// shows nothing.
  		if (values == null || "".endsWith(values)
  				|| values.contains("ERROR")) {
  			// 点歌失败
  			values = getString(R.string.lab_order_failed);
  			ToastUtil.showToastAndCancel(this, values);
  		} else if (values.toUpperCase().contains("OK")) {
  			// 点歌成功
  			values = getString(R.string.lab_order_success);
  			ToastUtil.showToastAndCancel(this, values);
  		}
  	}
  	
	/**
	 * Called from doInBackground. It picks a DAL query by searchId and id, using pageIndex and
	 * Config.LIST_PAGE_SIZE. isRank is true when sort equals SortEnum.CLICK's string. Any
	 * exception is swallowed and null is returned.
	 */
	private List<SongEntity> GetDataSource() {
		List<SongEntity> list = null;
		try {
			boolean isRank = false;
			// 排序方式
	        if (sort.equals(SortEnum.CLICK.toString()))
	        	isRank = true;
			List<SongEntity> listEntity = null;		
			//搜索
			if(searchId == 6)
				{				
					// Only ids 1, 3, 4 and 5 have keyword queries. For other ids listEntity stays
					// null, and the no-song message shows unless a later page adds to songs
					// already listed.
					if(id==1)
						listEntity = dal.getSongByKeywords(String.valueOf(keyword) ,"",false,isRank,pageIndex, Config.LIST_PAGE_SIZE);
					else if(id==3)
						// 单引号转义，避免歌手名破坏SQL语句
						listEntity = dal.getSongByKeywords(String.valueOf(keyword) ," SINGER_NAME = '"+(singerName == null ? null : singerName.replace("'", "''"))+"'",true,isRank,pageIndex, Config.LIST_PAGE_SIZE);
					else if(id==4)
						listEntity = dal.getSongByKeywords(String.valueOf(keyword) ," (SONG.[CLASS] & "+Long.parseLong(typeValue)+") = SONG.[CLASS]",false,isRank,pageIndex, Config.LIST_PAGE_SIZE);
					else if (id == 5)
						listEntity = dal.getSongByKeywords(String.valueOf(keyword) ,"LANGUAGE = "+Long.parseLong(typeValue),false,isRank,pageIndex, Config.LIST_PAGE_SIZE);

				// && binds tighter than ||, so the message is hidden when this page has rows or
				// a later page adds to songs the list already holds. The change is posted through
				// cHandler because this code runs off the UI thread.
				if(listEntity != null && listEntity.size() != 0 || pageIndex > 1 && listSong.size() > 0)
					cHandler.post(new Runnable() {
					@Override
					public void run() {
						txtMsg.setVisibility(View.GONE);
					}
				});
				//未找到数据时提示
				else
					cHandler.post(new Runnable() {
					@Override
					public void run() {
						txtMsg.setText(context.getString(R.string.lab_no_song_msg));
						txtMsg.setVisibility(View.VISIBLE);
					}
				});
			}
			
			else
				//页面初始加载数据
			{
				// In initial-load mode txtMsg is left unchanged.
				if(id==1)
				//最新
					listEntity = dal.getSongListNoWhere(isRank,pageIndex, Config.LIST_PAGE_SIZE);			
				else if(id==2)
				//电影歌曲
					listEntity = dal.getSongListByMovieClass(Long.parseLong(typeValue),false,pageIndex, Config.LIST_PAGE_SIZE);
				else if(id==3)
				//歌手
					listEntity = dal.getSongListBySingerName(singerName,isRank,pageIndex, Config.LIST_PAGE_SIZE);
				else if(id==4)
				//主题
					listEntity = dal.getSongListByThemeId(Long.parseLong(typeValue),isRank,pageIndex, Config.LIST_PAGE_SIZE);
				else if(id==5)
				//语言
					listEntity = dal.getSongListByLanguageId(Long.parseLong(typeValue),isRank,pageIndex, Config.LIST_PAGE_SIZE);			
				else if(id==6)
				//关键词(类型页的搜索)
					listEntity = dal.getSongByKeywords(typeValue,"",false,isRank,pageIndex, Config.LIST_PAGE_SIZE);
			}
			
			list = listEntity;
			
		} catch (Exception ex) {
		}
		return list;
	}
	
	private void BindControls() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回事件
				RedirectTypeActivity();

			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() { 

		       public void onScrollStateChanged(AbsListView view, int scrollState) { 

		       // With firstVisibleItem 10 and 12 visible rows, lastItem is 20. If the adapter then
		       // holds 20 rows and scrolling has stopped, the next page loads.
		       if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 

		    	   // A new page starts only when no task is running, so page loads never overlap.
		    	   if (pageTask == null || pageTask.getStatus() != AsyncTask.Status.RUNNING) {

	        		   cHandler.postDelayed(new Runnable() {
	        			   @Override
	        			   public void run() {
	        				   synchronized (DATA_LOCK) {    					 
	        					   // The new page number is at least 2. It goes to
	        					   // doInBackground's default branch, which drops duplicates, and
	        					   // onPostExecute appends it with AddMoreData.
	        					   pageIndex += 1;//每次加载一页数据   				
	        					   pageTask = new PageTask(pageIndex, false);
	      		            	   pageTask.execute();
	      		           }
	        			   }
	        		   }, 10);    	 		  			 			    			 
		    	   } 		    	   
		    }
		} 

		       public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 

		       lastItem = firstVisibleItem - 2 + visibleItemCount; 

		    }
		}); 
		
	}
	
	EditText txtSearch = null;
	ImageButton searchBtn = null;
	private RelativeLayout search_bg;
	RelativeLayout rl_search;
	/**
	 * 0 until the first search, then 6 for the rest of this activity's life.
	 */
	private int searchId=0;
	public String keyword = null;
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search_btn) {
				// 搜索
				search();
			}
		}

	};
	
	/**
	 * Uses Tools.getAlpha's result as the keyword, falling back to the raw text when that is
	 * empty. An empty box gives keyword "" but still enters search mode.
	 */
	private void search() {

		String keyWord=txtSearch.getText().toString().trim();
		try {
			// 关键词
	        if (!keyWord.equals(""))
	        {
	        	String first_word=Tools.getAlpha(keyWord);
	            if(first_word.equals(""))
	            	first_word=keyWord;
	            
	            keyword=first_word;
	        }
	        else 
				keyword = "";
        
			searchId = 6;
			body_progressBar.setVisibility(View.VISIBLE);
			top_progressBar.setVisibility(View.VISIBLE);
			
			cHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reset inside the posted runnable so the new keyword query starts at page 1.
					// PageTask(0, true) then replaces the list and the adapter.
					pageIndex = 1;
					pageTask = new PageTask(0,true);
					pageTask.execute();
				}
			},10);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}   	
		
    }
	
	/**
	 * Loads one page in the background and applies it on the UI thread. curPageIndex chooses how
	 * the result is applied: 0 replaces listSong with a new adapter, 1 replaces the adapter's
	 * contents, -1 inserts, and any other value appends. isRefresh ends the list's refresh state
	 * when the load finishes.
	 */
	public class PageTask extends AsyncTask<String, Integer, List<SongEntity>> {
       /**
        * Every PageTask shown is built inside a cHandler runnable, so this handler is bound to the
        * main looper.
        */
       Handler handler = new Handler();
       boolean isRefresh = false; //是否刷新
       int curPageIndex = 0;// 当前页

       public PageTask(int page, boolean isRefresh) {
           this.curPageIndex = page;
           this.isRefresh = isRefresh;
       }

       @Override
       protected List<SongEntity> doInBackground(String... params) {
    	    boolean isNetworkAvailable = true;
           List<SongEntity> list;
	           int _pageIndex = curPageIndex;
	           // Tests the pageTask field, which is normally this task because it was stored
	           // before execute.
	           if (pageTask.isCancelled()) { // 判断后台线程是否取消
	               list = null;
	           } else {
	        	   
	        	   List<SongEntity> listSongLocal =  GetDataSource();
	               list = listSongLocal;
	                
	               if(isNetworkAvailable)
	               {
		               switch (curPageIndex) {
		               // Pages 0 and 1 turn a null or empty result into an empty list, so
		               // onPostExecute receives a non-null list.
		               case 1: //点击刷新触发
		            	   if (list == null || list.size()==0) {
		            		   List<SongEntity> listTmp = new ArrayList<SongEntity>();
		            		   list = listTmp;
		            		   }
		            	   break;
		               case 0:
		            	   if (list == null || list.size()==0) {
		            		   List<SongEntity> listTmp = new ArrayList<SongEntity>();
		            		   list = listTmp;
		            		   }
		            	   break;
		               case -1: //监听刷新触发			   
		            	   List<SongEntity> listTmp = new ArrayList<SongEntity>();
		            	   if(listSong != null)
		            	   {
		            		   boolean isExists;
		            		   if(listSong.size() > 0 && list != null && list.size() > 0)
		            		   {		            			
			            		   int size = list.size(); 
				                   for (int i = 0; i < listSong.size(); i++) {
				                	   isExists=false;
				                	   for(int j=0;j < size;j++)
					                   {
				                		   if(list.get(j).SONG_ID.equals(listSong.get(i).SONG_ID))
					                		   isExists = true;
					                   }
				                	   if(!isExists)
				                		   listTmp.add(list.get(i));
				                   }
		            		   }		                   
		                   }		   
		                   list = listTmp;
		                   break;
		               // Keeps only the new rows that listSong does not already contain. When
		               // listSong is empty, the result is an empty list even if the page has rows.
		               // A cancelled task yields null.
		               default: {		            		   
		                   List<SongEntity> listT=new ArrayList<SongEntity>();
		                   if (pageTask.isCancelled()) {
		                       list = null;
		                       break;
		                   }
		                   if(listSong != null)
		                   {
			                   if(listSong.size() > 0 && list != null && list.size() > 0)
			                   {
									int size = list.size();
									for (int i = 0; i < size; i++) {
										// contains compares with SongEntity.equals, which is
										// identity unless that class overrides it.
										if (listSong.contains(list.get(i)) == false) {
											listT.add(list.get(i));
										}
									}
			                   }
		                   }
		                   list = listT;		                      
		              }
		            }
		         }
		         else
		         {
		        	 if(curPageIndex == -1){
		        		 list = null;
		        	 }
		        	 else{
		        		 list = listSongLocal;		           		           	
		        	 }
		         }
	           }
           return list;
       }

       @Override 
       protected void onCancelled() {
           super.onCancelled();          
       }

       @Override
       protected void onPostExecute(List<SongEntity> result) {
           // 更新主UI
           handler.post(new Runnable() {
               public void run() {
                   top_progressBar.setVisibility(View.GONE);
                   body_progressBar.setVisibility(View.GONE);
                   if (!pageTask.isCancelled()) {
                       if (result == null || result.size() == 0) { 
                    	   listView.onRefreshComplete();
                       }
                       	//分页
           	        	int size = result.size();
						// With LIST_PAGE_SIZE 20, a 20-row page adds the footer if it is absent,
						// while a 7-row or empty page removes an attached footer.
						if (size >= Config.LIST_PAGE_SIZE && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(viewFooter);
							// 隐藏分页数据
						} else if (size == 0 && listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
							
						} else if (size < Config.LIST_PAGE_SIZE && listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(viewFooter);
						}
                       			
						if (curPageIndex == -1) {
		                     adapter.InsertData(result);
		                 }
		                 else if (curPageIndex == 0) { 
		                	  // Replaces listSong and builds a fresh adapter, discarding any
		                	  // earlier adapter.
		                	  listSong = result;
		                	  body_progressBar.setVisibility(View.GONE);
		                	  adapter = new SongAdapter(context, listSong,listView);
		                	  listView.setAdapter(adapter);
		                 }
		                 else if (curPageIndex == 1) 
		                 {
		                	 try
		                	 {
		                		 // Refills the existing adapter in place, or creates one if none
		                		 // exists yet. Exceptions here are only logged.
		                		 listSong = result;
		                		 if(adapter != null && adapter.GetData() != null)
		                		 {
		                			adapter.GetData().clear();
		                			adapter.AddMoreData(listSong);
		                		 }
		                		 else
		                		//初始加载不见数据，没有数据
		                		 {
		                			 if(listSong != null)
		                			 {
				                		 adapter = new SongAdapter(context,listSong,listView);
				                		 listView.setAdapter(adapter);
			                		 }
		                		 }
		                	 }
		                	 catch(Exception ex)
		                	 {
		                		 Log.e("SongActivity",ex.getMessage());
		                	 }

		                } else {
		                     // Later pages append the already deduplicated rows.
		                     adapter.AddMoreData(result);
		                }
                      	                      
	                   // Only page-0 tasks created in onCreate and search have isRefresh set.
	                   if (isRefresh) {
	                	   listView.onRefreshComplete();	                   	                       
	                   }
                       

                   }
               }
           }); 
           super.onPostExecute(result);
       }

       @Override
       // 处理UI组件，在调用execute时执行
       protected void onPreExecute() {
           // Runs on the UI thread before doInBackground. The body spinner appears only while the
           // list is still empty.
           if (listView.getCount() == 0) {
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       body_progressBar.setVisibility(View.VISIBLE);
                   }
               });
           }
           // 判断后台线程是否取消
           if (!pageTask.isCancelled()) {
               // 更新主UI
               handler.post(new Runnable() {
                   @Override
                   public void run() { 
                               top_progressBar.setVisibility(View.VISIBLE);
						       //提示加载更多
						        if (!isRefresh) {
						        	tvFooterMore.setText(R.string.pull_to_refresh_refreshing_label);
						        	tvFooterMore.setVisibility(View.VISIBLE);
						        	list_footer_progress.setVisibility(View.VISIBLE);
						        }
                   }
               });

           }
       }

       /**
        * 这里的Integer参数对应AsyncTask中的第二个参数
        * 在doInBackground方法当中，，每次调用publishProgress方法都会触发onProgressUpdate执行
        * onProgressUpdate是在UI线程中执行，所有可以对UI空间进行操作
        */
       @Override
       protected void onProgressUpdate(Integer... values) {
           if (pageTask.isCancelled()) {
              
           }
       }

   }
	/**
	 * Cancels the current task, then finishes. If pageTask is null, cancel throws and the catch
	 * still finishes. Both paths then apply the slide-right transition.
	 */
	private void RedirectTypeActivity() {
		try {
			pageTask.cancel(true);
			finish();

		} catch (Exception ex) {
			finish();
		}
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out); 
	}
	
	

	/**
	 * Back without repeat closes through RedirectTypeActivity. The method returns false for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听系统返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			RedirectTypeActivity();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any running task, then a background thread recycles each Config.SONG_BITMAPS
		// bitmap not already recycled and clears and drops listSong and context. Exceptions in
		// that thread are ignored.
		super.onDestroy();
		if (pageTask != null)
			pageTask.cancel(true);
		
		new Thread(){
			@Override
			public void run() {
			    try {
			    	for (Bitmap bitmap : Config.SONG_BITMAPS) {
	                     if (bitmap != null && !bitmap.isRecycled()) {
	                         // 回收
	                         bitmap.recycle();
	                     }
	                 }
	                 System.gc();
				     listSong.clear();
				     listSong=null;
				     System.gc();
				     context=null;
				     System.gc();
			     } catch (Exception e) {

			     }
			}
		}.start();
		
	}
}
