/*
 * Home menu that maps each of eight tiles to a screen. Six tiles open TypeActivity with a category
 * id and a title resource; the song-name tile opens SongActivity, and the favorites tile opens
 * FavoriteActivity for a result. Install_View binds the tiles and their icons and picks tablet or
 * phone artwork from Config.IS_PAD. It gives all eight tiles the same click listener, which
 * dispatches on view id, and the same touch listener.
 */
package com.melmelia.vod.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;

public class VODActivity extends BaseActivity{
		
	Context context;
	LinearLayout topSongLinear = null;
	LinearLayout newSongLinear = null;
	LinearLayout singerLinear = null;
	LinearLayout languageLinear =null;
	LinearLayout favoriteLinear = null;
	LinearLayout movieLinear =null;
	LinearLayout musicGenersLinear =null;
	LinearLayout songNameLinear = null;
	private ImageView newSongImg;
	private ImageView singerImg;
	private ImageView songNameImg;
	private ImageView rankImg;
	private ImageView languageImg;
	private ImageView classImg;
	private ImageView movieImg;
	private ImageView favoriteImg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_layout);
		Install_View();
	}
	
	private void Install_View(){
		context = this;
		topSongLinear = (LinearLayout)findViewById(R.id.topSongLinear);
		newSongLinear = (LinearLayout)findViewById(R.id.newSongLinear);
		songNameLinear = (LinearLayout)findViewById(R.id.songNameLinear);
		singerLinear = (LinearLayout)findViewById(R.id.singerLinear);
		languageLinear = (LinearLayout)findViewById(R.id.languageLinear);
		favoriteLinear = (LinearLayout)findViewById(R.id.favoriteLinear);
		movieLinear = (LinearLayout)findViewById(R.id.movieLinear);
		musicGenersLinear = (LinearLayout)findViewById(R.id.musicGenersLinear);
		
		newSongImg = (ImageView) this.findViewById(R.id.newSongImg);
		singerImg = (ImageView) this.findViewById(R.id.singerImg);
		songNameImg = (ImageView) this.findViewById(R.id.songNameImg);
		rankImg = (ImageView) this.findViewById(R.id.rankImg);
		languageImg = (ImageView) this.findViewById(R.id.languageImg);
		classImg = (ImageView) this.findViewById(R.id.classImg);
		movieImg = (ImageView) this.findViewById(R.id.movieImg);
		favoriteImg = (ImageView) this.findViewById(R.id.favoriteImg);
		
		// When Config.IS_PAD is set, each of the eight icons uses its _tablet drawable; otherwise
		// the phone set is used.
		if(Config.IS_PAD){
			newSongImg.setImageResource(R.drawable.o_new_btn_tablet);
			singerImg.setImageResource(R.drawable.o_singer_btn_tablet);
			songNameImg.setImageResource(R.drawable.o_song_btn_tablet);
			rankImg.setImageResource(R.drawable.o_charts_btn_tablet);
			languageImg.setImageResource(R.drawable.o_language_btn_tablet);
			classImg.setImageResource(R.drawable.o_class_btn_tablet);
			movieImg.setImageResource(R.drawable.o_movie_btn_tablet);
			favoriteImg.setImageResource(R.drawable.o_like_btn_tablet);
		}else{
			newSongImg.setImageResource(R.drawable.o_new_btn);
			singerImg.setImageResource(R.drawable.o_singer_btn);
			songNameImg.setImageResource(R.drawable.o_song_btn);
			rankImg.setImageResource(R.drawable.o_charts_btn);
			languageImg.setImageResource(R.drawable.o_language_btn);
			classImg.setImageResource(R.drawable.o_class_btn);
			movieImg.setImageResource(R.drawable.o_movie_btn);
			favoriteImg.setImageResource(R.drawable.o_like_btn);
		}
		
		
		// Every tile gets both listeners. The touch listener returns false, so the click listener
		// still fires.
		topSongLinear.setOnClickListener(onClickListener);
		topSongLinear.setOnTouchListener(myTouchListener);
		newSongLinear.setOnClickListener(onClickListener);
		newSongLinear.setOnTouchListener(myTouchListener);
		songNameLinear.setOnClickListener(onClickListener);
		songNameLinear.setOnTouchListener(myTouchListener);
		singerLinear.setOnClickListener(onClickListener);
		singerLinear.setOnTouchListener(myTouchListener);
		languageLinear.setOnClickListener(onClickListener);
		languageLinear.setOnTouchListener(myTouchListener);
		favoriteLinear.setOnClickListener(onClickListener);
		favoriteLinear.setOnTouchListener(myTouchListener);
		movieLinear.setOnClickListener(onClickListener);
		movieLinear.setOnTouchListener(myTouchListener);
		musicGenersLinear.setOnClickListener(onClickListener);
		musicGenersLinear.setOnTouchListener(myTouchListener);
	}
	
	
	View.OnClickListener onClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.topSongLinear){	
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 6);
				bundle.putInt("title", R.string.top_song_btn);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(v.getId() == R.id.newSongLinear){
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 2);
				bundle.putInt("title", R.string.new_song_btn);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}else if(v.getId() == R.id.singerLinear){
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 3);
				bundle.putInt("title", R.string.singer_btn);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(v.getId() == R.id.musicGenersLinear){
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 4);
				bundle.putInt("title", R.string.music_genres_btn);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(v.getId() == R.id.languageLinear){
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 5);
				bundle.putInt("title", R.string.language_btn);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}else if(v.getId() == R.id.favoriteLinear){
				
				// Favorites is the only tile started for a result (request code 0), and it uses
				// the right-slide animation.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), FavoriteActivity.class);
				VODActivity.this.startActivityForResult(intent,0);
				VODActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else if(v.getId() == R.id.movieLinear){
				Intent intent = new Intent(getApplicationContext(),TypeActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 1);
				bundle.putInt("title", R.string.movie_btn);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if(v.getId() == R.id.songNameLinear){
				// Here the title is sent as an already resolved string, while the TypeActivity
				// launches send a resource id.
				Intent intent = new Intent(getApplicationContext(),SongActivity.class); 
				Bundle bundle = new Bundle();																	
				bundle.putInt("id", 1);
				bundle.putString("title", context.getString(R.string.song_name_title));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Does nothing on down, up or cancel and returns false for every event, so the view's own
	 * pressed state and click detection still run.
	 */
	View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return false;
		}
	};
	
}
