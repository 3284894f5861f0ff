/*
 * Reads the category tables in full and maps each row to its entity: singer, language, song,
 * movie, new and popular classes. It can also bulk-load these tables from a SQL text file. Every
 * reader follows one pattern: close the static connection, reopen it, query the whole table with
 * no filter, order or limit, map rows by column name, then close it. The static db and dbHelper
 * are shared by all instances of this class and are separate from SongDal's fields.
 */
package com.melmelia.vod.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;

import com.melmelia.vod.entity.LanguageClassEntity;
import com.melmelia.vod.entity.MovieClassEntity;
import com.melmelia.vod.entity.NewClassEntity;
import com.melmelia.vod.entity.PopClassEntity;
import com.melmelia.vod.entity.SingerClassEntity;
import com.melmelia.vod.entity.SongClassEntity;

import java.util.ArrayList;
import java.util.List;

public class TypeDal {
	public static final String TAG = "SongDal";
	public static SQLiteDatabase db = null;
	public static DBHelper dbHelper=null;
	public Context context;
	public static final byte[] _writeLock = new byte[0];
	public static final Object DATA_LOCK = new Object();

	public TypeDal(Context context) {
		// Replaces the static dbHelper for every instance and opens the connection only if it is
		// not open. One retry is made on failure, and a second failure is swallowed, since each
		// reader reopens the connection anyway.
		dbHelper =new DBHelper(context);
		try {
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			try {
				if(db == null || !db.isOpen()){
					db = dbHelper.getWritableDatabase();
				}
			} catch (Exception e2) {
			}
		}
	}	
	/**
	 * CLSID and REGID are read as long, the other fields as text. Any failure is swallowed
	 * silently and the rows mapped so far are returned, which may be an empty list.
	 */
	public List<SingerClassEntity> getSingerClass(){
		List<SingerClassEntity> SingerClassEntitys = new ArrayList<SingerClassEntity>();	
		try 
		{
			// Closing first and reopening gives each read a fresh connection; the close after the
			// loop keeps none open between calls.
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}		
			Cursor cursor = dbHelper.query(db,"SINGER_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
				while(null != cursor && cursor.moveToNext()){
					SingerClassEntity SingerClassEntity =new SingerClassEntity();
					SingerClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
					SingerClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
					SingerClassEntity.CLSID=cursor.getLong(cursor.getColumnIndex("CLSID"));
					SingerClassEntity.REGID=cursor.getLong(cursor.getColumnIndex("REGID"));
					SingerClassEntitys.add(SingerClassEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  SingerClassEntitys;		
	}
	
	/**
	 * Same pattern as getSingerClass, with ID, NAME and VALUE kept as text.
	 */
	public List<LanguageClassEntity> getLanguageClass(){
		List<LanguageClassEntity> LanguageClassEntitys = new ArrayList<LanguageClassEntity>();	
		try 
		{
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}			
			Cursor cursor = dbHelper.query(db,"LANGUAGE_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
					while(null != cursor && cursor.moveToNext()){
					LanguageClassEntity LanguageClassEntity =new LanguageClassEntity();
					LanguageClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
					LanguageClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
					LanguageClassEntity.VALUE=cursor.getString(cursor.getColumnIndex("VALUE"));
					LanguageClassEntitys.add(LanguageClassEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  LanguageClassEntitys;		
	}
	
	/**
	 * Same pattern and fields as getLanguageClass, read from SONG_CLASS.
	 */
	public List<SongClassEntity> getSongClass(){
		List<SongClassEntity> SongClassEntitys = new ArrayList<SongClassEntity>();	
		try 
		{
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			Cursor cursor = dbHelper.query(db,"SONG_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
					while(null != cursor && cursor.moveToNext()){
					SongClassEntity SongClassEntity =new SongClassEntity();
					SongClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
					SongClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
					SongClassEntity.VALUE=cursor.getString(cursor.getColumnIndex("VALUE"));
					SongClassEntitys.add(SongClassEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  SongClassEntitys;
	}

	/**
	 * Same pattern and fields as getLanguageClass, read from MOVIE_CLASS.
	 */
	public List<MovieClassEntity> getMovieClass(){
		List<MovieClassEntity> MovieClassEntitys = new ArrayList<MovieClassEntity>();	
		try 
		{
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			Cursor cursor = dbHelper.query(db,"MOVIE_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
					while(null != cursor && cursor.moveToNext()){
					MovieClassEntity MovieClassEntity =new MovieClassEntity();
					MovieClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
					MovieClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
					MovieClassEntity.VALUE=cursor.getString(cursor.getColumnIndex("VALUE"));
					MovieClassEntitys.add(MovieClassEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  MovieClassEntitys;		
	}	
	/**
	 * These rows' FLAG, VALUE1 and VALUE2 are what SongDal.getSongListByTopNum interprets. FLAG
	 * "1" uses VALUE1 as a language code, and "2" uses VALUE2 as a class bit mask.
	 */
	public List<NewClassEntity> getNewClass(){
		List<NewClassEntity> NewClassEntitys = new ArrayList<NewClassEntity>();	
		try 
		{
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}			
			Cursor cursor = dbHelper.query(db,"NEW_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
					while(null != cursor && cursor.moveToNext()){
						NewClassEntity NewClassEntity =new NewClassEntity();
						NewClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
						NewClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
						NewClassEntity.VALUE1=cursor.getString(cursor.getColumnIndex("VALUE1"));
						NewClassEntity.VALUE2=cursor.getString(cursor.getColumnIndex("VALUE2"));
						NewClassEntity.FLAG=cursor.getString(cursor.getColumnIndex("FLAG"));
						NewClassEntitys.add(NewClassEntity);			 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  NewClassEntitys;			
	}
	/**
	 * Same shape as NEW_CLASS. The rows feed SongDal.getSongListByLanguageIdWithTop, which reads
	 * FLAG, VALUE1 and VALUE2 the same way and keeps only songs with clicks.
	 */
	public List<PopClassEntity> getPopClass(){
		List<PopClassEntity> PopClassEntitys = new ArrayList<PopClassEntity>();	
		try 
		{
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}			
			Cursor cursor = dbHelper.query(db,"POP_CLASS",null,null,null, null, null,null,null);			
			if(null != cursor){
					while(null != cursor && cursor.moveToNext()){
					PopClassEntity PopClassEntity =new PopClassEntity();
					PopClassEntity.ID=cursor.getString(cursor.getColumnIndex("ID"));
					PopClassEntity.NAME=cursor.getString(cursor.getColumnIndex("NAME"));
					PopClassEntity.VALUE1=cursor.getString(cursor.getColumnIndex("VALUE1"));
					PopClassEntity.VALUE2=cursor.getString(cursor.getColumnIndex("VALUE2"));
					PopClassEntity.FLAG=cursor.getString(cursor.getColumnIndex("FLAG"));
					PopClassEntitys.add(PopClassEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
		return  PopClassEntitys;			
	}	
	
	
	
	/**
	 * Loads class.txt from the sql folder on external storage through
	 * DBHelper.InsertDBDataFromSQLFile. Any exception yields false, and the connection is always
	 * closed afterwards.
	 */
	public boolean InsertSingerDBDataFromSQLFile(Context context,Handler handler) throws Exception {
		try {
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			String sqlFilePathSing = Environment.getExternalStorageDirectory().getAbsolutePath()+"/melmelia/xlvod/db/sql/";
			return DBHelper.InsertDBDataFromSQLFile(context, sqlFilePathSing, "class.txt",db,handler);						
		} catch (Exception e) {
			return false;
		}
		finally{
			if(db != null)
				db.close();
		}
	}
	
	

}
