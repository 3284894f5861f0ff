/*
 * Shows one category list chosen by the integer "id" extra (1 movies, 2 new songs, 3 singers, 4
 * themes, 5 languages, 6 charts, per the switch comments) and opens the matching detail screen
 * when a row is tapped. onCreate reads the extras, then InitialView wires the views and starts
 * TypeTask, whose onPostExecute calls getDataSource to fetch the list through TypeDal and attach
 * its adapter. The per-category list fields are shared: getDataSource fills the one for the
 * current id, and the item click listener indexes it by row position. A search box forwards the
 * trimmed keyword to the singer or song screen, and onDestroy releases shared bitmaps and the
 * lists on a background thread.
 */
package com.melmelia.vod.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.LanguageClassAdapter;
import com.melmelia.vod.adapter.MovieClassAdapter;
import com.melmelia.vod.adapter.NewClassAdapter;
import com.melmelia.vod.adapter.PopClassAdapter;
import com.melmelia.vod.adapter.SingerClassAdapter;
import com.melmelia.vod.adapter.SongClassAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.TypeEnum;
import com.melmelia.vod.dal.TypeDal;
import com.melmelia.vod.entity.LanguageClassEntity;
import com.melmelia.vod.entity.MovieClassEntity;
import com.melmelia.vod.entity.NewClassEntity;
import com.melmelia.vod.entity.PopClassEntity;
import com.melmelia.vod.entity.SingerClassEntity;
import com.melmelia.vod.entity.SongClassEntity;
import com.melmelia.vod.entity.TypeEntity;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class TypeActivity extends BaseActivity {
	
	private Context context;
	/**
	 * Category from the "id" extra, defaulting to 0. Zero matches no switch case, so no list
	 * loads, the empty-list toast appears and row clicks do nothing.
	 */
	private int id = 0;
	/**
	 * String resource id for the header from the "title" extra; 0 means the home title is shown
	 * instead.
	 */
	private int title = 0;
	private Button back= null;
	private TypeDal dal;
	/**
	 * Created in InitialView on the main thread, so runnables posted to it run on the UI thread.
	 */
	private Handler handler;
	private RelativeLayout body_progressBar;
	private EditText txtSearch = null;
	private ImageButton searchBtn = null;
	
	
	private ListView listView;
	private SingerClassAdapter singerClassAdapter;
	/**
	 * Each list starts empty so onDestroy can clear it even if its category was never loaded;
	 * getDataSource replaces only the list for the current id.
	 */
	private List<SingerClassEntity> singerClassList= new ArrayList<SingerClassEntity>();
	
	private LanguageClassAdapter languageClassAdapter;
	private List<LanguageClassEntity> languageClassList = new ArrayList<LanguageClassEntity>();
	
	private NewClassAdapter newClassAdapter;
	private List<NewClassEntity> newClassList = new ArrayList<NewClassEntity>();
	
	private SongClassAdapter songClassAdapter;
	private List<SongClassEntity> songClassList = new ArrayList<SongClassEntity>();
	
	private MovieClassAdapter movieClassAdapter;
	private List<MovieClassEntity> movieClassList = new ArrayList<MovieClassEntity>();
	
	private PopClassAdapter popClassAdapter;
	private List<PopClassEntity> topSongClassList = new ArrayList<PopClassEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_layout);
		
		context = this;
		
		id = this.getIntent().getIntExtra("id", 0);		
		title = this.getIntent().getIntExtra("title", 0);
		
		InitialView();
	}
	
	private void InitialView(){
		
		dal = new TypeDal(context);
		handler = new Handler();
		final TextView title = (TextView) this.findViewById(R.id.txtAppTitle);
		if(this.title == 0){
			title.setText(R.string.txt_home_title);
		} else {
			title.setText(this.title);
		}
		
		listView = (ListView) this.findViewById(R.id.type_list);
		txtSearch = (EditText)this.findViewById(R.id.txtSearch);
		searchBtn = (ImageButton)this.findViewById(R.id.search_btn);
		listView.setOnItemClickListener(onItemClickListener);

		// The text field shares the click listener, but that listener only reacts to the search
		// button's id, so tapping the field itself starts no search.
		txtSearch.setOnClickListener(onClickListener);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId == EditorInfo.IME_ACTION_DONE){  
					search();
					}  
				return false;
			}
		});
		searchBtn.setOnClickListener(onClickListener);
		
		back = (Button)this.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RedirectLibaryActivity();
			}
		});
		body_progressBar = (RelativeLayout) findViewById(R.id.list_progressBar);
		// Stays visible until TypeTask's onPostExecute has loaded the list and hides it.
		body_progressBar.setVisibility(View.VISIBLE);
		TypeTask typeTask = new TypeTask();	
		typeTask.execute();
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
				if (v.getId() == R.id.search_btn) {
					search();
				}		
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			
			// Branches on the screen's category, not on the row. position indexes the same list
			// handed to the adapter in getDataSource, so tapping row 2 of the movie screen sends
			// movieClassList.get(2).
			switch (id) {
			case 1: //电影
				Intent movieIntent = new Intent(TypeActivity.this,MovieSongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle movieBundle = new Bundle();
				movieBundle.putSerializable("movieClass", movieClassList.get(position));
				movieIntent.putExtras(movieBundle);
				TypeActivity.this.startActivity(movieIntent);
				break;
			case 2: //新歌
				Intent newSongIntent = new Intent(TypeActivity.this,NewSongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle newClassBundle = new Bundle();
				newClassBundle.putSerializable("newClass", newClassList.get(position));
				newSongIntent.putExtras(newClassBundle);
				TypeActivity.this.startActivity(newSongIntent);
				break;
			case 3: //歌手
				Intent singerIntent = new Intent(TypeActivity.this,SingerNewActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle singerBundle = new Bundle();
				// Tapped singer rows go out with id 3 and empty title and typeValue; search()
				// sends id 6 to the same screen instead.
				singerBundle.putInt("id", 3);
				singerBundle.putSerializable("singerClass", singerClassList.get(position));
				singerBundle.putString("title", "");
				singerBundle.putString("typeValue", "");
				singerIntent.putExtras(singerBundle);
				TypeActivity.this.startActivity(singerIntent);
				break;
			case 4: //主题
				Intent songIntent = new Intent(TypeActivity.this,SongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle songBundle = new Bundle();
				songBundle.putInt("id", 4);
				// Theme and language rows both open SongActivity with the row's VALUE as filter
				// and NAME as title; only the id, 4 or 5, tells them apart.
				songBundle.putString("typeValue", songClassList.get(position).VALUE);
				songBundle.putString("title", songClassList.get(position).NAME);
				songIntent.putExtras(songBundle);
				TypeActivity.this.startActivity(songIntent);
				break;
			case 5:  //语言
				Intent languageIntent = new Intent(TypeActivity.this,SongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle languageBundle = new Bundle();
				languageBundle.putInt("id", 5);
				languageBundle.putString("typeValue", languageClassList.get(position).VALUE);
				languageBundle.putString("title", languageClassList.get(position).NAME);
				languageIntent.putExtras(languageBundle);
				TypeActivity.this.startActivity(languageIntent);
				break;
			case 6:  //热歌榜
				Intent topAlbumIntent = new Intent(TypeActivity.this,TopSongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Bundle topAlbumBundle = new Bundle();
				topAlbumBundle.putSerializable("popClass", topSongClassList.get(position));
				topAlbumIntent.putExtras(topAlbumBundle);
				TypeActivity.this.startActivity(topAlbumIntent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads the class list for the current type into the list view
	 * and shows a toast when it is empty.
	 */
	private List<TypeEntity> getDataSource(int id) {
		List<TypeEntity> types = new ArrayList<TypeEntity>();
		int size = 0;
		// Selects on the field this.id; onPostExecute passes that same field as the parameter.
		switch (this.id) {
		case 1: // 电影
			movieClassList = dal.getMovieClass();
			size = movieClassList.size();
			movieClassAdapter = new MovieClassAdapter(context, movieClassList,listView);
			listView.setAdapter(movieClassAdapter);
			break;
		case 2: // 新歌
			newClassList = dal.getNewClass();
			size = newClassList.size();
			newClassAdapter = new NewClassAdapter(context, newClassList,listView,TypeEnum.NONE);
			listView.setAdapter(newClassAdapter);
			break;
		case 3: // 歌手
			singerClassList = dal.getSingerClass();
			size = singerClassList.size();
			singerClassAdapter = new SingerClassAdapter(context, singerClassList,listView,TypeEnum.SINGER);
			listView.setAdapter(singerClassAdapter);
			break;
		case 4: // 主题
			songClassList = dal.getSongClass();
			size = songClassList.size();
			songClassAdapter = new SongClassAdapter(context, songClassList,listView,TypeEnum.THEME);
			listView.setAdapter(songClassAdapter);
			break;
		case 5:  // 歌曲语言
			languageClassList = dal.getLanguageClass();
			size = languageClassList.size();
			languageClassAdapter = new LanguageClassAdapter(context, languageClassList,listView,TypeEnum.LANGUAGE);
			listView.setAdapter(languageClassAdapter);
			break;
		case 6: //热歌榜
			topSongClassList = dal.getPopClass();
			size = topSongClassList.size();
			popClassAdapter = new PopClassAdapter(context,topSongClassList,listView);
			listView.setAdapter(popClassAdapter);
			break;
		default:
			break;
		}
		// size stays 0 both for an empty result and for an unknown id, so either case shows the
		// error toast.
		if (size <= 0) {
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.showToastAndCancel(context, context.getString(R.string.get_class_error));
				}
			});
		}
		return types;
	}
	/**
	 * Loading happens in onPostExecute, which AsyncTask runs on the main thread after
	 * doInBackground returns null. The TypeDal queries and setAdapter calls therefore run on the
	 * UI thread, where changing listView is allowed.
	 */
	private class TypeTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			getDataSource(id);
			// Posted after getDataSource so the spinner hides once the adapter is set.
			handler.post(new Runnable() {
				@Override
				public void run() {	
					body_progressBar.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shared by the back button and the hardware back key: closes this screen and plays the
	 * right-slide exit animation.
	 */
	public void RedirectLibaryActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key closes the screen, so auto-repeat does not
		// finish it twice. super.onKeyDown is never called and every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			RedirectLibaryActivity();
		}
		return false;
	}
	
	/**
	 * An empty trimmed keyword only shows a prompt. Otherwise the keyword becomes the title, and
	 * typeValue is Tools.getAlpha's result, or the keyword itself when that result is empty; both
	 * targets receive id 6. On the singer category (id 3) the target is SingerNewActivity with a
	 * SingerClassEntity named after the keyword; every other category goes to SongActivity. The
	 * field is cleared before navigating, and any exception is caught so the screen stays where it
	 * is.
	 */
	private void search(){
		String keyWord = txtSearch.getText().toString().trim();
		if(id == 3){			
			if(keyWord.equals("")){
				ToastUtil.showToastAndCancel(TypeActivity.this, context.getString(R.string.lab_search_singer_message));
			}else{
				try{
				String first_word = Tools.getAlpha(keyWord);
				if(first_word.equals("")){
					first_word = keyWord;
				}
				Bundle bundle = new Bundle();
				Intent intent = new Intent(TypeActivity.this,SingerNewActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				Bundle typeBundle = new Bundle();
				typeBundle.putInt("id", 6);
				typeBundle.putString("typeValue", first_word);
				typeBundle.putString("title", keyWord);
				// 不按地区和类别过滤(REGID、CLSID为0)的歌手类别,以关键词命名
				SingerClassEntity singerClass = new SingerClassEntity();
				singerClass.NAME = keyWord;
				typeBundle.putSerializable("singerClass", singerClass);
				intent.putExtras(typeBundle);
				txtSearch.setText("");
				startActivity(intent);
				}catch (Exception e) {				
				}
			}
		}else{			
			if(keyWord.equals("")){
				ToastUtil.showToastAndCancel(TypeActivity.this, context.getString(R.string.lab_search_song_message));
			}else{
				try{
				String first_word = Tools.getAlpha(keyWord);
				if(first_word.equals("")){
					first_word = keyWord;
				}
				Bundle bundle = new Bundle();
				Intent intent = new Intent(TypeActivity.this,SongActivity.class);
				TypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				Bundle typeBundle = new Bundle();
				typeBundle.putInt("id", 6);
				typeBundle.putString("typeValue", first_word);
				typeBundle.putString("title", keyWord);
				intent.putExtras(typeBundle);
				txtSearch.setText("");
				startActivity(intent);
				}catch (Exception e) {				
				}
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new Thread(){
			public void run() {
				try{
					for (Bitmap b : Config.TYPE_BITMAPS) {
						if (b != null && !b.isRecycled()) {
							b.recycle();
						}
					}
					System.gc();
					Config.TYPE_BITMAPS.clear();
					System.gc();

					singerClassList.clear();
					singerClassList = null;
					System.gc();
					languageClassList.clear();
					languageClassList = null;
					System.gc();
					newClassList.clear();
					newClassList = null;
					System.gc();
					songClassList.clear();
					songClassList = null;
					System.gc();
					movieClassList.clear();
					movieClassList = null;
					System.gc();
					topSongClassList.clear();
					topSongClassList = null;
					System.gc();
					context = null;
					System.gc();
				}catch (Exception e) {
				}
			}
		}.start();
	}
}
