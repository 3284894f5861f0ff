/*
 * Answers singer list queries against the SINGER table and loads or clears that table's data. The
 * helper and connection are static, so all instances and the static clear method share one
 * connection, and every new instance replaces the shared helper. The filtering methods turn inputs
 * such as a first pinyin letter, a gender, an area bitmask or a keyword into a WHERE clause plus a
 * matching argument array. They hand these to GetSingerListByWhere, which picks the sort order,
 * reopens the connection, maps rows to SingerEntity and closes the connection. They return null
 * instead of an empty list.
 */
package com.melmelia.vod.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;

import com.melmelia.vod.entity.SingerEntity;

import java.util.ArrayList;
import java.util.List;

public class SingerDal {
	public static final String TAG = "SigerDal";
	// 定义一个的对象，实现在不同的Activity里使用同一个的数据库操作
	private static DBHelper dbHelper;
	public Context context;
	/**
	 * Static, so closing it in any method closes it for every instance and for ClearSingerDBData.
	 */
	private static SQLiteDatabase db;
	public static final byte[] _writeLock = new byte[0];
	public static final Object DATA_LOCK = new Object();

	/**
	 * Assigning the static helper here swaps the helper that all instances use; the shared
	 * connection is kept if still open, otherwise opened, with one retry whose failure is
	 * swallowed.
	 */
	public SingerDal(Context context) {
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

	/*
	 * 
	 * 根据歌手ID 获取歌手
	 */
	public SingerEntity getSingerById(int SingerId) {
		// The id is written into the clause as a quoted literal, so no arguments are bound; limit
		// "1" is passed on as "Limit 1", the order is by name because isRank is false, and null
		// means no singer matched.
		String limit = "1";
		String whereString = "SINGER_ID='" + SingerId + "'";
		String[] whereValue = null;
		List<SingerEntity> singer_list = GetSingerListByWhere(limit, whereString, whereValue, false);
		if (singer_list.size() > 0) {
			return singer_list.get(0);
		}
		return null;
	}

	/*
	 * 取得所有歌手
	 */
	public List<SingerEntity> getAllSingerList(String firstPY, boolean isRank) {
		
		List<SingerEntity> singer_list = null;
		String limit =null;
		String whereString = " SINGER_PY like ?";
		// "#" selects singers whose pinyin does not start with a letter A to Z; SQLite LIKE
		// ignores ASCII case by default, so lower-case initials are excluded too. No placeholder
		// remains, so whereValue is null.
		if (firstPY.equals("#")) {
			whereString = " SINGER_PY not like 'A%' and "
					+ " SINGER_PY not like 'B%' and "
					+ " SINGER_PY not like 'C%' and "
					+ " SINGER_PY not like 'D%' and "
					+ " SINGER_PY not like 'E%' and "
					+ " SINGER_PY not like 'F%' and "
					+ " SINGER_PY not like 'G%' and "
					+ " SINGER_PY not like 'H%' and "
					+ " SINGER_PY not like 'I%' and "
					+ " SINGER_PY not like 'J%' and "
					+ " SINGER_PY not like 'K%' and "
					+ " SINGER_PY not like 'L%' and "
					+ " SINGER_PY not like 'M%' and "
					+ " SINGER_PY not like 'N%' and "
					+ " SINGER_PY not like 'O%' and "
					+ " SINGER_PY not like 'P%' and "
					+ " SINGER_PY not like 'Q%' and "
					+ " SINGER_PY not like 'R%' and "
					+ " SINGER_PY not like 'S%' and "
					+ " SINGER_PY not like 'T%' and "
					+ " SINGER_PY not like 'U%' and "
					+ " SINGER_PY not like 'V%' and "
					+ " SINGER_PY not like 'W%' and "
					+ " SINGER_PY not like 'X%' and "
					+ " SINGER_PY not like 'Y%' and "
					+ " SINGER_PY not like 'Z%'";
		}
		// Otherwise the letter becomes a prefix pattern, so "K" binds as "K%".
		String[] whereValue = firstPY.equals("#") ? null : new String[] { firstPY + "%" };
		singer_list = GetSingerListByWhere(limit,whereString, whereValue, isRank);
		if (singer_list.size() <= 0)
			singer_list = null;
		return singer_list;

	}

	/*
	 * 
	 * 根据歌手性别Id
	 */
	public List<SingerEntity> getSingerListByGenderId(String firstPY, String GenderId, boolean isRank) {
		List<SingerEntity> singer_list = null;
		String whereString =  " SINGER_GENRES=? and SINGER_PY like ?";
		if (firstPY.equals("#")) {
			whereString =  " SINGER_GENRES=? and"
					+ " SINGER_PY not like 'A%' and "
					+ " SINGER_PY not like 'B%' and "
					+ " SINGER_PY not like 'C%' and "
					+ " SINGER_PY not like 'D%' and "
					+ " SINGER_PY not like 'E%' and "
					+ " SINGER_PY not like 'F%' and "
					+ " SINGER_PY not like 'G%' and "
					+ " SINGER_PY not like 'H%' and "
					+ " SINGER_PY not like 'I%' and "
					+ " SINGER_PY not like 'J%' and "
					+ " SINGER_PY not like 'K%' and "
					+ " SINGER_PY not like 'L%' and "
					+ " SINGER_PY not like 'M%' and "
					+ " SINGER_PY not like 'N%' and "
					+ " SINGER_PY not like 'O%' and "
					+ " SINGER_PY not like 'P%' and "
					+ " SINGER_PY not like 'Q%' and "
					+ " SINGER_PY not like 'R%' and "
					+ " SINGER_PY not like 'S%' and "
					+ " SINGER_PY not like 'T%' and "
					+ " SINGER_PY not like 'U%' and "
					+ " SINGER_PY not like 'V%' and "
					+ " SINGER_PY not like 'W%' and "
					+ " SINGER_PY not like 'X%' and "
					+ " SINGER_PY not like 'Y%' and "
					+ " SINGER_PY not like 'Z%'";
		}

		// Arguments follow placeholder order: GenderId always comes first, then the prefix pattern
		// unless firstPY is "#"; for example GenderId "1" with "L" binds ["1","L%"].
		String[] whereValue = firstPY.equals("#") ? new String[] { GenderId } : new String[] { GenderId, firstPY + "%" };
		singer_list = GetSingerListByWhere(null, whereString, whereValue, isRank);
		if (singer_list.size() <= 0)
			singer_list = null;
		return singer_list;

	}

	/*
	 * 
	 * 根据歌手地区ID
	 */
	public List<SingerEntity> getSingerListByAddressId(String firstPY, long AddressId, boolean isRank) {
		List<SingerEntity> singer_list = null;
		// The area test keeps rows whose SINGER_AREA has every bit of AddressId set: with
		// AddressId 6 (binary 110), an area of 7 matches because 7 & 6 = 6, while 4 fails because
		// 4 & 6 = 4. AddressId is written directly into the SQL, so only the pinyin pattern is
		// bound.
		String whereString =  " ((SINGER_AREA & " + AddressId + ") = " + AddressId + ") and SINGER_PY like ?";
		if (firstPY.equals("#")) {
			whereString =  " ((SINGER_AREA & " + AddressId + ") = " + AddressId + ") and"
					+ " SINGER_PY not like 'A%' and "
					+ " SINGER_PY not like 'B%' and "
					+ " SINGER_PY not like 'C%' and "
					+ " SINGER_PY not like 'D%' and "
					+ " SINGER_PY not like 'E%' and "
					+ " SINGER_PY not like 'F%' and "
					+ " SINGER_PY not like 'G%' and "
					+ " SINGER_PY not like 'H%' and "
					+ " SINGER_PY not like 'I%' and "
					+ " SINGER_PY not like 'J%' and "
					+ " SINGER_PY not like 'K%' and "
					+ " SINGER_PY not like 'L%' and "
					+ " SINGER_PY not like 'M%' and "
					+ " SINGER_PY not like 'N%' and "
					+ " SINGER_PY not like 'O%' and "
					+ " SINGER_PY not like 'P%' and "
					+ " SINGER_PY not like 'Q%' and "
					+ " SINGER_PY not like 'R%' and "
					+ " SINGER_PY not like 'S%' and "
					+ " SINGER_PY not like 'T%' and "
					+ " SINGER_PY not like 'U%' and "
					+ " SINGER_PY not like 'V%' and "
					+ " SINGER_PY not like 'W%' and "
					+ " SINGER_PY not like 'X%' and "
					+ " SINGER_PY not like 'Y%' and "
					+ " SINGER_PY not like 'Z%'";
		}
		String[] whereValue = firstPY.equals("#") ? null : new String[] { firstPY + "%" };
		singer_list = GetSingerListByWhere(null, whereString, whereValue, isRank);
		if (singer_list.size() <= 0)
			singer_list = null;
		return singer_list;

	}

	/*
	 * 
	 * 根据歌手地区ID 和 性别ID
	 */
	public List<SingerEntity> getSingerListByAddressIdGenderId(String firstPY, long AddressId, String GenderId, boolean isRank) {
		List<SingerEntity> singer_list = null;
		// Combines the area bitmask test with the gender filter; GenderId binds first and the
		// pinyin prefix second, matching their order in the clause.
		String whereString =  " ((SINGER_AREA & " + AddressId + ") = " + AddressId + ") AND SINGER_GENRES=? and SINGER_PY like ?";
		if (firstPY.equals("#")) {
			whereString =  " ((SINGER_AREA & " + AddressId + ") = " + AddressId + ") AND SINGER_GENRES=? and"
					+ " SINGER_PY not like 'A%' and "
					+ " SINGER_PY not like 'B%' and "
					+ " SINGER_PY not like 'C%' and "
					+ " SINGER_PY not like 'D%' and "
					+ " SINGER_PY not like 'E%' and "
					+ " SINGER_PY not like 'F%' and "
					+ " SINGER_PY not like 'G%' and "
					+ " SINGER_PY not like 'H%' and "
					+ " SINGER_PY not like 'I%' and "
					+ " SINGER_PY not like 'J%' and "
					+ " SINGER_PY not like 'K%' and "
					+ " SINGER_PY not like 'L%' and "
					+ " SINGER_PY not like 'M%' and "
					+ " SINGER_PY not like 'N%' and "
					+ " SINGER_PY not like 'O%' and "
					+ " SINGER_PY not like 'P%' and "
					+ " SINGER_PY not like 'Q%' and "
					+ " SINGER_PY not like 'R%' and "
					+ " SINGER_PY not like 'S%' and "
					+ " SINGER_PY not like 'T%' and "
					+ " SINGER_PY not like 'U%' and "
					+ " SINGER_PY not like 'V%' and "
					+ " SINGER_PY not like 'W%' and "
					+ " SINGER_PY not like 'X%' and "
					+ " SINGER_PY not like 'Y%' and "
					+ " SINGER_PY not like 'Z%'";
		}
		String[] whereValue = firstPY.equals("#") ? new String[] { GenderId } : new String[] { GenderId, firstPY + "%" };
		singer_list = GetSingerListByWhere(null, whereString, whereValue, isRank);
		if (singer_list.size() <= 0)
			singer_list = null;
		return singer_list;

	}

	/*
	 * 模糊查询歌手
	 */
	public List<SingerEntity> getSingerListByKewords(String key_words, String sql_inwhere, boolean isRank) {
		// sql_inwhere is appended as written, so the caller must pass a complete SQL condition.
		// key_words must not be null; "li" binds as "%li%" against all three columns, and an empty
		// keyword leaves sql_inwhere alone with no arguments.
		String whereString =  "(SINGER_ID like ? OR SINGER_NAME like ? OR SINGER_PY like ?) and " + sql_inwhere;
		String pattern = "%" + key_words + "%";
		String[] whereValue = { pattern, pattern, pattern };
		
		if (key_words.equals("")) {
			whereString=sql_inwhere;
			whereValue = null;
		}
		String limit = null;
		List<SingerEntity> singer_list = null;
		singer_list = GetSingerListByWhere(limit, whereString, whereValue, isRank);
		if (singer_list.size() <= 0)
			singer_list = null;
		return singer_list;

	}

	/*
	 * 查询歌手
	 */
	public List<SingerEntity> GetSingerListByWhere(String limit,String whereString, String[] whereValue, boolean isRank) {
		List<SingerEntity> singer_list = new ArrayList<SingerEntity>();
		try {
			// isRank sorts by SINGER_CLICKS descending, otherwise by SINGER_NAME descending; the
			// string already carries the ORDER BY words and is passed as the orderBy argument.
			String stringSql = "ORDER BY SINGER_CLICKS DESC ";
			if (!isRank) {
				stringSql = "ORDER BY SINGER_NAME DESC ";
			}

			// Any existing connection is closed and a new one opened before every query, whatever
			// state an earlier call left it in.
			if (db != null) {
				db.close();
			}
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			String strLimit = "";
			// A null limit becomes an empty string; otherwise the value is prefixed, so "1"
			// becomes "Limit 1".
			if (limit == null) {
				strLimit = "";
			} else {
				strLimit="Limit " + limit;
			}
			Cursor cursor = dbHelper.query(db,"SINGER" ,null ,whereString ,whereValue ,null ,null ,stringSql ,strLimit);
			if (cursor != null) {
				while (cursor != null && cursor.moveToNext()) {
					SingerEntity singer = new SingerEntity();
					singer.SINGER_ID = cursor.getString(cursor.getColumnIndex("SINGER_ID"));
					singer.SINGER_NAME = cursor.getString(cursor.getColumnIndex("SINGER_NAME"));
					singer.SINGER_GENRES = cursor.getLong(cursor.getColumnIndex("SINGER_GENRES"));
					singer.SINGER_AREA = cursor.getLong(cursor.getColumnIndex("SINGER_AREA"));
					singer.SINGER_PY = cursor.getString(cursor.getColumnIndex("SINGER_PY"));
					singer.SINGER_WORDS = cursor.getString(cursor.getColumnIndex("SINGER_WORDS"));
					singer.SINGER_CLICKS = cursor.getInt(cursor.getColumnIndex("SINGER_CLICKS"));
					singer_list.add(singer);

				}
				cursor.close();
				// Closing here leaves the shared connection closed for the next caller, which the
				// other methods handle through their null-or-closed checks.
				db.close();
			}
		} catch (Exception e) {

		}

		// Exceptions are swallowed, so the list may be empty or hold only the rows mapped before
		// the failure.
		return singer_list;
	}

	/*
	 * 安装歌手库数据
	 */
	public boolean InsertSingerDBDataFromSQLFile(Context context, Handler mhandller) throws Exception {
		boolean flage = false;
		try {
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			// The import reads singer.txt from a fixed folder under external storage;
			// DBHelper.InsertDBDataFromSQLFile gets the context, that folder, the shared
			// connection and the handler.
			String upDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/melmelia/xlvod/db/sql/";
			flage = DBHelper.InsertDBDataFromSQLFile(context, upDataPath, "singer.txt", db, mhandller);
		} catch (Exception ex) {
			return false;
		} finally {
			// The shared connection is closed whether the import succeeded or threw, and any
			// exception inside makes the method return false.
			if (db != null) {
				db.close();
			}
		}
		return flage;
	}

	/**
	 * 清除歌手库数据
	 */
	public static boolean ClearSingerDBData(Context context) {
		// Only the SINGER table is cleared, using the shared static connection, opened again if a
		// query or import closed it. Exceptions give false.
		boolean flag = false;
		try {
			// Both statics are set only by a constructor, so calling this before any SingerDal
			// exists throws inside the try and yields false.
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			String[] TABLES = { "SINGER"};
			flag = DBHelper.ClearData(context, TABLES, db);
		} catch (Exception e) {
		}
		return flag;
	}
}
