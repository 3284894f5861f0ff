/*
 * Runs filtered, paged reads of the SONG table and maps each row to a SongEntity. It also
 * bulk-loads the table from a SQL text file and wipes it. Each public query builds a WHERE string
 * and an "offset,count" limit, then hands them to GetSongListByWhere. That method picks the ORDER
 * BY, reopens the static connection, maps the rows and closes the connection again. The static db
 * and dbHelper are shared by every instance, and a constructor must run first to set dbHelper;
 * without one, queries return empty lists and ClearSongDBData returns false.
 */
package com.melmelia.vod.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;

import com.melmelia.vod.entity.NewClassEntity;
import com.melmelia.vod.entity.PopClassEntity;
import com.melmelia.vod.entity.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class SongDal {
	
	public static final String TAG = "SongDal";
	public static SQLiteDatabase db = null;
	public static DBHelper dbHelper=null;
	public Context context;
	public static final byte[] _writeLock = new byte[0];
	public static final Object DATA_LOCK = new Object();
	 public SongDal(Context context) {
		 // Replaces the static dbHelper for all instances, then opens the connection only when
		 // none is open, with one retry if the first open throws. If both attempts fail, db is
		 // left as it was and later calls open it themselves.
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

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	 /**
	  * Returns the first matching row, or null if none matches. No order is passed and isRank is
	  * false, so rows come in SONG_NAME DESC order, and among duplicate ids the one with the
	  * greatest name wins.
	  */
	 public SongEntity getOrderSongById(String songId){
			String where = "SONG_ID = '" + escapeSql(songId) + "'";
			List<SongEntity> SongEntitys = GetSongListByWhere(null, where, null,null,null,false);
			SongEntity SongEntity = SongEntitys.size() > 0 ? SongEntitys.get(0) : null;
			return SongEntity;
		}
	 /**
	  * songId is a comma-separated list, and the rows come back in list order. For "7,3" the
	  * clause becomes SONG_ID in ('7','3') group by song_id order by ( select case song_id when
	  * '7' then '01' when '3' then '02' end). The group by drops duplicate ids, and the method
	  * returns null when nothing matches.
	  */
	 public List<SongEntity> getSongById(String songId){
			String limit = null;
			String[] songIDs = songId.split(",");
			String where = "SONG_ID in (";
			for(int i=0;i<songIDs.length;i++){
				where = where +"'"+ escapeSql(songIDs[i])+"',";
			}
			where=where.substring(0,where.length() - 1);
			where=where +")";
			where = where+" group by song_id order by ";
			where = where+ "( select case song_id";
			String key = "";
		    for(int i=0;i<songIDs.length;i++){
		    	// From the 101st id on, the case falls back to the id itself as the sort key and
		    	// the loop stops. Those ids still match through the IN list but are ordered by
		    	// their own value.
		    	if (i==100){
		    		where = where+ " else song_id";
		    		break;
		    	} else {
		    		// Keys are zero-padded to two digits so that the text comparison keeps 01..09
		    		// ahead of 10 and up.
		    		if(i<9){
		    			key = "0"+(i+1);		    					    			
		    		}else{
		    			key = (i+1)+"";
		    		}	    		
		    		where = where+ " when '"+escapeSql(songIDs[i])+"' then '"+key+"'";
		    	}

		    }
		    where = where + " end)";
			String[] columns = null;
			// The "order" marker tells GetSongListByWhere to add no ORDER BY, since the where text
			// already ends with one.
			String orderStr = "order";
			List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderStr,columns,false);		
			return  (SongEntitys.size()>0?SongEntitys:null);
		}
	 
	 
	public List<SongEntity> getSongListByTopNum(boolean isRank,int pageNum, int pagesize,NewClassEntity NewClassEntity){
		// SQLite "offset,count" form with 1-based pages: page 3 of size 20 gives "40,20", which is
		// rows 41 to 60.
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		String where = "";
		String[] columns = null;
		// FLAG "1" filters by the language code VALUE1, and "2" by the class bit mask VALUE2;
		// anything else takes all new songs. The entity and its FLAG must be non-null, since
		// equals is called on FLAG.
		if(NewClassEntity.FLAG.equals("1")){
			where =" LANGUAGE = "+NewClassEntity.VALUE1 + " and IS_NEW = '1'";
		}else if(NewClassEntity.FLAG.equals("2")){			
			where =" (SONG.[CLASS] & " + NewClassEntity.VALUE2 +") = " + NewClassEntity.VALUE2+ " and IS_NEW = '1'";
		}else{
			where =" IS_NEW = '1'";	
		}
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,null,columns,isRank);		
		return (SongEntitys.size()>0?SongEntitys:null);
	}

	public List<SongEntity> getSongListNoWhere(boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		String where = null;
		String[] columns = null;
		// A null selection applies no filter, so this pages through the whole table in the default
		// order.
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,null,columns,isRank);		
		return (SongEntitys.size()>0?SongEntitys:null);
	}
	
	
	public List<SongEntity> getSongListBySingerName(String singerName,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		// Matches any singer name that contains the given text anywhere.
		String where = "SINGER_NAME like '%"+escapeSql(singerName)+"%'";
		String[] columns = null;
		String orderby = null;
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderby,columns,isRank);	
		return (SongEntitys.size()>0?SongEntitys:null);	
	}

	public List<SongEntity> getSongListByThemeId(long ThemeId,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		// Same bit-mask test: every bit of ThemeId must be set in CLASS, so a value of 0 matches
		// every row whose CLASS is not null.
		String where = " (song.CLASS & "+  ThemeId + ") = " + ThemeId;
		String[] columns = null;
		String orderby = null;
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderby,columns,isRank);	
		return (SongEntitys.size()>0?SongEntitys:null);	
	}
	
	public List<SongEntity> getSongListByLanguageId(long languageId,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		String where = "LANGUAGE = "+languageId;
		String[] columns = null;
		String orderby = null;
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderby,columns,isRank);	
		return (SongEntitys.size()>0?SongEntitys:null);	
	}
	
	public List<SongEntity> getSongListByMovieClass(long movieclass,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
  		// Same bit-mask test as for themes, using the movie class value.
  		String where = " (song.CLASS & "+  movieclass + ") = " + movieclass;
		String[] columns = null;
		String orderby = null;
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderby,columns,isRank);	
		return (SongEntitys.size()>0?SongEntitys:null);	
	}	
	
	public List<SongEntity> getSongListByLanguageIdWithTop(PopClassEntity PopClassEntity,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		String where = "";
		String[] columns = null;
		if(PopClassEntity.FLAG.equals("1")){
			where = " LANGUAGE = "+PopClassEntity.VALUE1;
			where += " and CLICK > 0";
		}else if(PopClassEntity.FLAG.equals("2")){
			where =" (song.CLASS & " + PopClassEntity.VALUE2 +") = " + PopClassEntity.VALUE2;
			where += " and CLICK > 0";
		}else{
			where ="CLICK > 0";
		}
		// Only songs with clicks are returned, and this explicit order makes isRank irrelevant
		// here.
		String orderby = "CLICK DESC";	
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,orderby,columns,isRank);
		int size =SongEntitys.size();
		return (size>0?SongEntitys:null);	
	}
	
	/**
	 * keywords are matched as substrings of singer name, spell or song name, and w, an extra
	 * condition inserted as it is, is ANDed on when non-empty. With isSinger only song name and
	 * spell are searched, and w is ANDed into each branch instead. An empty keywords string drops
	 * the text match and uses w alone. Both strings must be non-null, because equals is called on
	 * them.
	 */
	public List<SongEntity> getSongByKeywords(String keywords,String w,boolean isSinger,boolean isRank,int pageNum, int pagesize){
		String limit =String.valueOf(((pageNum-1)*pagesize))+","+String.valueOf(pagesize);
		String safeKeywords = escapeSql(keywords);
		
		String where = " (SINGER_NAME like '%"+safeKeywords+"%' OR SPELL like '%"+safeKeywords+"%' OR SONG_NAME like '%"+safeKeywords+"%')";
		if(isSinger){
			where = " (SONG_NAME like '%"+safeKeywords+"%' and  "+w +") or (SPELL like '%"+safeKeywords+"%' and "+w+")";
		}
		if(!(w.equals(""))&&(!isSinger)){
			where += " and "+w;
		}else{
			if(isSinger){
				where += "";
			}
		}
		if(keywords.equals("")){
			where = w;
		}
		String[] columns = null;		
		List<SongEntity> SongEntitys = GetSongListByWhere(limit, where, null,null,columns,isRank);	
		return (SongEntitys.size()>0?SongEntitys:null);		
	}
	
	
	
	public List<SongEntity> GetSongListByWhere(String limit, String selection,
			String[] selectionArgs, String orderBy, String[] columns,boolean isRank) {
		List<SongEntity> SongEntitys = new ArrayList<SongEntity>();	
		try 
		{
			//合并 limit,selection,相关参数
			// "order" means the where clause brings its own order; any other given order is used as it is.
			String orderBystr = (orderBy!=null&&orderBy.equals("order"))?"":orderBy!=null?"ORDER BY "+orderBy:(isRank?"ORDER BY CLICK DESC":"ORDER BY SONG_NAME DESC");
			// The connection is closed and reopened on every call and closed again at the end, so
			// each query runs on a fresh connection and none stays open between calls.
			if(db != null)
				db.close();	
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			String limitstr = (limit==null?"":"Limit "+limit);
		
			Cursor cursor = dbHelper.query(db,"SONG",columns,selection,selectionArgs, null, null,orderBystr,limitstr);
			
			if(null != cursor){
				while(null != cursor && cursor.moveToNext()){
					SongEntity SongEntity =new SongEntity();
					
					SongEntity.SONG_ID=cursor.getString(cursor.getColumnIndex("SONG_ID"));
					SongEntity.SONG_NAME=cursor.getString(cursor.getColumnIndex("SONG_NAME"));
					SongEntity.SINGER_NAME=cursor.getString(cursor.getColumnIndex("SINGER_NAME"));
					SongEntity.LANGUAGE=cursor.getString(cursor.getColumnIndex("LANGUAGE"));
					SongEntity.CLASS=cursor.getString(cursor.getColumnIndex("CLASS"));
					SongEntity.SPELL=cursor.getString(cursor.getColumnIndex("SPELL"));
					SongEntity.WORD_COUNT=cursor.getString(cursor.getColumnIndex("WORD_COUNT"));
					SongEntity.STROKES=cursor.getString(cursor.getColumnIndex("STROKES"));
					SongEntity.IS_NEW=cursor.getString(cursor.getColumnIndex("IS_NEW"));
					SongEntity.VERSION=cursor.getString(cursor.getColumnIndex("VERSION"));
					SongEntity.KARAOKE=cursor.getString(cursor.getColumnIndex("KARAOKE"));
					SongEntity.VOLUME=cursor.getString(cursor.getColumnIndex("VOLUME"));
					SongEntity.CLICK=cursor.getString(cursor.getColumnIndex("CLICK"));
					SongEntity.FLAG1=cursor.getString(cursor.getColumnIndex("FLAG1"));
					SongEntity.isMore = false;
					SongEntitys.add(SongEntity);				 
				}
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return  SongEntitys;
	}
	
	/**
	 * Loads song.txt from the sql folder on external storage through
	 * DBHelper.InsertDBDataFromSQLFile, passing the handler along. Any exception yields false
	 * instead of propagating, and the finally block closes the connection in every case.
	 */
	public boolean InsertSongDBDataFromSQLFile(Context context,Handler handler) throws Exception {
		try {
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			String sqlFilePathSing = Environment.getExternalStorageDirectory().getAbsolutePath()+"/melmelia/xlvod/db/sql/";
			return DBHelper.InsertDBDataFromSQLFile(context, sqlFilePathSing, "song.txt",db,handler);						
		} catch (Exception e) {
			return false;
		}
		finally{
			if(db != null)
				db.close();
		}
	}
	
	/**
	 * Static, so it relies on the dbHelper set by a constructor. Without one, the
	 * NullPointerException is caught and false is returned.
	 */
	public static boolean ClearSongDBData(Context context){
		try{
			if(db == null || !db.isOpen()){
				db = dbHelper.getWritableDatabase();
			}
			String[] TABLES = new String[] { "SONG" };
			return DBHelper.ClearData(context,TABLES,db);
		}
		catch(Exception e){
			return false;
		}
	}
}
