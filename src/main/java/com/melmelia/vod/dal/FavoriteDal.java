/*
 * Keeps favourite songs as SONG_ID rows in the LIKESONG table and reads the matching full rows
 * back from the SONG table. Reads first collect every favourite id, then build a SONG_ID IN (...)
 * clause with one placeholder per id and pass it to a shared mapper that fills SongEntity objects.
 * The connection is an instance field; each method reopens it when it is null or closed, and the
 * read paths close it again when done. Most failures are swallowed, so callers get 0, null or a
 * partly filled list rather than an exception.
 */
package com.melmelia.vod.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmelia.vod.entity.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDal {

	public static final String TAG = "LikeSongDal";
	public DBHelper dbHelper;
	public Context context;
	public SQLiteDatabase db;
	public static final byte[] _writeLock = new byte[0];
	public static final Object DATA_LOCK = new Object();

	/**
	 * Opens a writable connection and retries once if the first attempt throws; a second failure
	 * is swallowed, leaving db null until a later method reopens it.
	 */
	public FavoriteDal(Context context) {
		dbHelper = new DBHelper(context);
		try {
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			try {
				if (db == null || !db.isOpen()) {
					db = dbHelper.getWritableDatabase();
				}
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 判断该歌曲是否已收藏
	 * 
	 * @param like_id
	 * @return
	 * @throws Exception
	 */
	private boolean Exist(String like_id) throws Exception {
		Cursor c1 = null;
		boolean exist = false;
			String where = "SONG_ID = ?";
		String[] whereValue={like_id};
			c1 = dbHelper.query(db,"LIKESONG" ,null,where ,whereValue ,null ,null ,null ,null);
			if (c1 != null) {
				// Only whether a first row exists matters, so the loop stops after one step; the
				// cursor is then closed before returning.
				while (c1.moveToNext()) {
					exist = true;
					break;
				}
				c1.close();
			}
		return exist;
	}

	// 插入收藏的歌曲
	public long InsertLikeSongData(String like_id) {
		// Result codes: -99 when the id is already stored, 0 when nothing was inserted or an
		// exception occurred, otherwise the value returned by dbHelper.insert.
		long maxid = 0;
		try {
			// A read closes the connection, so it is opened again before the check.
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			if (Exist(like_id)) {
				return -99;
			}
			boolean isvalid = db.isOpen();
			// If the connection is found closed after the existence check, it is only reopened
			// here and 0 is returned without inserting.
			if (!isvalid) {
				if (db == null || !db.isOpen()) {
					db = dbHelper.getWritableDatabase();
				}
			} else {
				maxid = dbHelper.insert(db, "LIKESONG", String.valueOf(like_id));
			}
			return maxid;
		} catch (Exception e) {
			return maxid;
		}

	}

	/**
	 * Collects every SONG_ID stored in LIKESONG in cursor order, then closes both the cursor and
	 * the connection.
	 */
	private List<String> getAllLikeSongId() {
		List<String> means = new ArrayList<String>();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		Cursor c = db.query("LIKESONG", null, null, null, null, null, null, null);
		while (c != null && c.moveToNext()) {
			
			means.add(c.getString(c.getColumnIndex("SONG_ID")));
		}
		c.close();
		db.close();
		return means;
	}

	// 获取所有收藏的歌曲
	public List<SongEntity> getAllFavoriteSongs() {
		// This call sits outside the try block, so a failure while reading the ids reaches the
		// caller.
		List<String> SongId_list = getAllLikeSongId();
		// One placeholder is added per id, so three ids give "SONG_ID in (?,?,?)", and the ids
		// bind in list order from whereValue.
		String where = "SONG_ID in (";
		
		for (int i = 0; i < SongId_list.size(); i++) {
			if (i != 0) {
				where += ",";
			}
			where += "?";
		}
		where += ")";
		String[] whereValue=SongId_list.toArray(new String[SongId_list.size()]);
		List<SongEntity> song_list = null;
		
		try {
			song_list = 	getSongListByWhere(where,whereValue,null,null);
		} catch (Exception e) {
		}

		return song_list;
	}
	
	public List<SongEntity> getFavoriteSongsByKeyWord(String key_word)
	{
		
				List<String> SongId_list = getAllLikeSongId();
				// key_word must not be null because equals is called on it. For "ab" and two ids
				// the clause becomes " (SINGER_NAME like ? OR SPELL like ? OR SONG_NAME like ?)
				// and SONG_ID in (?,?)" bound to ["%ab%","%ab%","%ab%",id1,id2]; an empty keyword
				// drops the three patterns and filters by id only.
				String where =" (SINGER_NAME like ? OR SPELL like ? OR SONG_NAME like ?)";
				String pattern = "%" + key_word + "%";
				List<String> args = new ArrayList<String>();
				if(key_word.equals(""))
				{
					where = " SONG_ID in (";
				}else{
					where += " and SONG_ID in (";
					// The three patterns go in before the ids because their placeholders come
					// first in the clause.
					args.add(pattern);
					args.add(pattern);
					args.add(pattern);
				}
				for (int i = 0; i < SongId_list.size(); i++) {
					if (i != 0) {
						where += ",";
					}
					where += "?";
					args.add(SongId_list.get(i));
				}
				where += ")";
				String[] whereValue = args.toArray(new String[args.size()]);
				List<SongEntity> song_list = null;
				
				try {
					song_list = 	getSongListByWhere(where,whereValue,null,null);
				} catch (Exception e) {
				}

				return song_list;
			
		
	}

	/**
	 * Queries the SONG table and maps each row's columns onto a new SongEntity in cursor order.
	 * The connection is closed after a successful read; if anything throws, the rows mapped so far
	 * are returned instead of an error.
	 */
	private List<SongEntity> getSongListByWhere(String where, String[] whereValue, String orderBy, String limit) {
		 
		Cursor c = null;
		SongEntity song = null;
		List<SongEntity> song_list = new ArrayList<SongEntity>();
		try {
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
		 c = dbHelper.query(db,"SONG" ,null,where ,whereValue ,null ,null ,orderBy ,limit);
			while (c != null && c.moveToNext()) {
				song = new SongEntity();
				song.SONG_ID = c.getString(c.getColumnIndex("SONG_ID"));
				song.SONG_NAME = c.getString(c.getColumnIndex("SONG_NAME"));
				song.SINGER_NAME = c.getString(c.getColumnIndex("SINGER_NAME"));
				song.LANGUAGE = c.getString(c.getColumnIndex("LANGUAGE"));
				song.CLASS = c.getString(c.getColumnIndex("CLASS"));
				song.SPELL = c.getString(c.getColumnIndex("SPELL"));
				song.WORD_COUNT = c.getString(c.getColumnIndex("WORD_COUNT"));
				song.STROKES = c.getString(c.getColumnIndex("STROKES"));
				song.IS_NEW = c.getString(c.getColumnIndex("IS_NEW"));
				song.VERSION = c.getString(c.getColumnIndex("VERSION"));
				song.KARAOKE = c.getString(c.getColumnIndex("KARAOKE"));
				song.VOLUME = c.getString(c.getColumnIndex("VOLUME"));
				song.CLICK = c.getString(c.getColumnIndex("CLICK"));
				song.FLAG1 = c.getString(c.getColumnIndex("FLAG1"));
				// Every entity built here starts with isMore set to false.
				song.isMore=false;
				song_list.add(song);
			}
			c.close();
			db.close();
		} catch (Exception e) {

		}
		return song_list;
	}
	/**
	 * Deletes LIKESONG rows whose SONG_ID equals the bound value; the clause has one placeholder,
	 * so whereValue should hold one element. The count comes from dbHelper.delete, and unlike the
	 * read paths the connection is left open.
	 */
	public long delLikeSong(String[] whereValue){
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
				
		String where="SONG_ID=?";
		long i = dbHelper.delete(db,"LIKESONG" ,null ,where ,whereValue );
		return i;
	}
}
