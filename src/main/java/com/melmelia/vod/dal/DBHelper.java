/*
 * Creates and manages the local SQLite database of singers, songs, a liked-songs list and several
 * category tables, and loads those tables from pipe-delimited text files. Most reads and writes
 * run inside synchronized blocks on the shared DATA_LOCK, so callers on different threads take
 * turns using the database. A load first empties the target tables through ClearData; fromServer
 * then reads the file line by line inside one transaction, inserts rows, and posts a progress
 * message to a Handler after each data line. delete, insert and fromServer close the
 * SQLiteDatabase they are given, so callers need a fresh handle afterwards.
 */
package com.melmelia.vod.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SQLiteOpenHelper subclass for the database named by DB_NAME; the framework calls onCreate when
 * the file is first created and onUpgrade when DB_VERSION is higher than the stored version.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Monitor shared by every synchronized block in this class; being static, it makes threads
	 * take turns across all DBHelper instances, not only within one.
	 */
	public static final Object DATA_LOCK = new Object();

	private final static String DB_NAME = "vod_db";
	/**
	 * Raising this number makes the framework call onUpgrade, which drops the listed tables and
	 * recreates them empty.
	 */
	private static final int DB_VERSION = 1;
	private static Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * Builds "select * from " + tableName + a suffix and runs it raw. selectionArgs bind only to ?
	 * placeholders inside selection, while tableName, orderBy and limit are spliced in as text, so
	 * orderBy and limit must carry their own keywords, for example "order by SONG_NAME" and "limit
	 * 20". Returns null when anything throws, because the exception is only printed.
	 */
	public Cursor query(SQLiteDatabase db, String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor cursor = null;

		// This timestamp and the one logged after the query bracket the time the query took.
		Log.i("msg", System.currentTimeMillis() + "");
		try {
			synchronized (DATA_LOCK) {
				// A null or closed handle is replaced by a writable one; the reassignment is
				// local, so the caller's own variable still holds the old handle.
				if (db == null || db.isOpen() == false) {
					db = this.getWritableDatabase();
				}
				// With all three clauses null the suffix is empty, giving a plain full-table
				// select.
				if (selection == null && orderBy == null && limit == null)
					selection = "";
				else {
					if (selection == null)
						selection = "";
					if (orderBy == null)
						orderBy = "";
					if (limit == null)
						limit = "";
					// With no filter, only orderBy and limit follow the table name, padded with
					// spaces: orderBy "order by CLICK" and limit "limit 10" give "  order by CLICK
					// limit 10".
					if (selection == null || selection.equals("")) {
						selection = " " + selection + " " + orderBy + " "
								+ limit;
					} else {
						// Example: selection "SINGER_NAME=?", orderBy "order by SINGER_PY" and
						// limit null give " where SINGER_NAME=? order by SINGER_PY " after the
						// table name.
						selection = " where " + selection + " " + orderBy
								+ " " + limit;
					}
				}
				// The returned cursor belongs to the caller, who must close it.
				cursor = db.rawQuery(
						"select * from " + tableName + selection, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		Log.i("msg", System.currentTimeMillis() + "");
		return cursor;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Runs when the file is first created and again from onUpgrade after the drop; every table
	 * uses CREATE TABLE IF NOT EXISTS, so a table that still exists is left as it is, rows
	 * included.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 歌手表
		CreateSingerTable(db);
		// 歌曲表
		CreateSongTable(db);
		// 收藏表
		CreateLikeSongTable(db);
		// 语种类别表
		CreateLanguageClassTable(db);
		// 歌曲分类表
		CreateSongClassTable(db);
		// 排行榜表分类表
		CreatePopClassTable(db);
		// 新歌分类表
		CreateNewClassTable(db);
		// 电影分类表
		CreateMovieClassTable(db);
		// 歌星类别表
		CreateSingerClassTable(db);

	}

	/**
	 * No table here declares a primary key or unique constraint, so loading the same data twice
	 * duplicates rows unless the table is emptied first, as InsertDBDataFromSQLFile does.
	 */
	private void CreateSingerTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS SINGER (");
		createBuilder.append("SINGER_ID NVARCHAR(32) NOT NULL,");
		createBuilder.append("SINGER_NAME NVARCHAR(50) NOT NULL DEFAULT ('0'), ");
		createBuilder.append("SINGER_GENRES INTEGER(32) NOT NULL DEFAULT (0), ");
		createBuilder.append("SINGER_AREA INTEGER(32) DEFAULT (0), ");
		createBuilder.append("SINGER_PY NVARCHAR(50) DEFAULT ('0'), ");
		createBuilder.append("SINGER_WORDS NVARCHAR(50) DEFAULT ('0'), ");
		createBuilder.append("SINGER_CLICKS INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建singer表成功");
	}

	/**
	 * LIKESONG holds only song ids; the insert method fills its single SONG_ID column.
	 */
	private void CreateLikeSongTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS LIKESONG (");
		createBuilder.append("SONG_ID NVARCHAR(50) NOT NULL DEFAULT ('')");
		createBuilder.append(");");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建收藏表成功");
	}

	private void CreateSongTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS SONG(");
		createBuilder.append("SONG_ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("SONG_NAME NVARCHAR(10) DEFAULT ('0'),");
		createBuilder.append("SINGER_NAME NVARCHAR(10) DEFAULT ('0'),");
		createBuilder.append("LANGUAGE INTEGER(32) NOT NULL DEFAULT ('0'),");
		createBuilder.append("CLASS INTEGER(32) \tDEFAULT (0),");
		createBuilder.append("SPELL NVARCHAR(50) DEFAULT (0),");
		createBuilder.append("WORD_COUNT NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("STROKES NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("IS_NEW NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VERSION NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("KARAOKE NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VOLUME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("CLICK INTEGER(32) DEFAULT (0), ");
		createBuilder.append("FLAG1 INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建song表成功");
	}

	private void CreateLanguageClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS LANGUAGE_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建语种类别表成功");
	}

	private void CreateSongClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS SONG_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建曲种类别表成功");
	}

	private void CreatePopClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS POP_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("FLAG NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE1 INTEGER(32) DEFAULT (0),");
		createBuilder.append("VALUE2 INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建排行榜表成功");
	}

	private void CreateNewClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS NEW_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("FLAG NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE1 NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE2 INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建新歌类别表成功");
	}

	private void CreateMovieClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS MOVIE_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("VALUE INTEGER(32) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建电影类别表成功");
	}

	private void CreateSingerClassTable(SQLiteDatabase db) {
		StringBuilder createBuilder = new StringBuilder();
		createBuilder.append("CREATE TABLE IF NOT EXISTS SINGER_CLASS(");
		createBuilder.append("ID NVARCHAR(50) NOT NULL,");
		createBuilder.append("NAME NVARCHAR(50) DEFAULT ('0'),");
		createBuilder.append("CLSID INTEGER(50) DEFAULT ('0'),");
		createBuilder.append("REGID INTEGER(50) DEFAULT (0));");
		db.execSQL(createBuilder.toString());
		Log.i("DBHelper", "创建歌星类别表成功");
	}

	/**
	 * Any version change discards the loaded data without looking at oldVersion or newVersion.
	 * LIKESONG is not in DropTable's list, so it keeps its rows and onCreate's IF NOT EXISTS
	 * leaves it in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DropTable(db);
		onCreate(db);
		Log.e("User", "onUpgrade");
	}

	// 删除表
	private void DropTable(SQLiteDatabase db) {
		StringBuilder dropBuilder = new StringBuilder();
		String[] TABLE_NAMES = { "SINGER", "SONG", "SONG_CLASS",
				"LANGUAGE_CLASS", "LANGUAGE_CLASS", "NEW_CLASS", "MOVIE_CLASS",
				"SINGER_CLASS", "POP_CLASS", "SINGER_CLASS" };
		for (String tableName : TABLE_NAMES) {
			// Each DROP runs as its own execSQL call, which executes one statement, and the
			// builder is cleared before the next table name.
			dropBuilder.append("DROP TABLE IF EXISTS " + tableName + ";");
			db.execSQL(dropBuilder.toString());
			dropBuilder.delete(0, dropBuilder.length());
		}

	}

	/**
	 * 清空数据库数据（当需要全新更新）
	 * 
	 * @param context
	 */
	public static boolean ClearData(Context context, String[] tableNames,
			SQLiteDatabase db) {

		// Takes the same lock as the loader; Java monitors are reentrant, so
		// InsertDBDataFromSQLFile can call this while it already holds DATA_LOCK. Returns true
		// whenever it finishes, because a failing statement throws instead.
		synchronized (DATA_LOCK) {
			StringBuilder dropBuilder = new StringBuilder();
			for (String tableName : tableNames) {

				// DELETE FROM removes the rows but keeps each table and its schema, unlike
				// DropTable.
				dropBuilder.append("DELETE FROM ");
				dropBuilder.append(tableName);
				dropBuilder.append(";");
				db.execSQL(dropBuilder.toString());
				dropBuilder.delete(0, dropBuilder.length());
			}
			return true;
		}
	}

	/**
	 * 删除
	 * 
	 * @param tableName
	 *            表名
	 * @param whereClause
	 *            where 条件字段
	 * @param whereArgs
	 *            where 字段值
	 * @return
	 */
	public long delete(SQLiteDatabase db, String tableName,
			String[] projection, String whereClause, String[] whereArgs) {
		synchronized (DATA_LOCK) {
			long delete = 0;

			// db.delete returns the number of rows removed; the handle is closed right after, so
			// the caller cannot reuse db.
			delete = db.delete(tableName, whereClause, whereArgs);
			db.close();
			return delete;
		}
	}

	/**
	 * 插入
	 * 
	 * @param tablename
	 * @return
	 */
	public long insert(SQLiteDatabase db, String tablename, String id) {
		// Writes one row that sets only SONG_ID, leaving any other columns to their defaults,
		// which suits LIKESONG. Returns the new row id, -1 when SQLiteDatabase.insert reports an
		// error, or 0 if an SQLException is thrown before the insert result is assigned.
		synchronized (DATA_LOCK) {
			long result = 0;
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("SONG_ID", id);
				result = db.insert(tablename, null, values);
				db.setTransactionSuccessful();

			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached, otherwise
				// it rolls back; it and close run even when an exception occurs.
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	/**
	 * Reloads the tables fed by a data file. When fileName is the literal singer.txt, song.txt or
	 * class.txt, the matching tables are emptied first, then the file at path + fileName is loaded
	 * through fromServer. Exceptions from both steps are swallowed and true is returned
	 * regardless, so the result does not report success.
	 */
	public static boolean InsertDBDataFromSQLFile(Context context,
			String path, String fileName, SQLiteDatabase db, Handler handler)
			throws IOException {

		synchronized (DATA_LOCK) {

			try {
				String[] TABLE_NAMES;
				if (fileName == "singer.txt") {
					TABLE_NAMES = new String[] { "SINGER" };
					ClearData(context, TABLE_NAMES, db);
				} else if (fileName == "song.txt") {
					TABLE_NAMES = new String[] { "SONG" };
					ClearData(context, TABLE_NAMES, db);
				} else if (fileName == "class.txt") {
					// class.txt feeds six category tables, so all six are emptied together before
					// the reload.
					TABLE_NAMES = new String[] { "LANGUAGE_CLASS",
							"SONG_CLASS", "POP_CLASS", "NEW_CLASS",
							"MOVIE_CLASS", "SINGER_CLASS" };
					ClearData(context, TABLE_NAMES, db);
				}

			} catch (Exception e) {
			}
			try {
				fromServer(path, fileName, db, handler);
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Reads path + fileName line by line, splits each line on '|', and inserts the fields into the
	 * table chosen by the file name. After each data line it sends a Handler message with what 2
	 * and the running itemIndex. A line that throws, for example one with too few fields or a
	 * non-hex number, is printed and logged and the loop moves on.
	 */
	private static void fromServer(String path, String fileName,
			SQLiteDatabase db, Handler handler) throws Exception {
		String sql = "";
		File diskfile = null;
		try {

			// path and fileName are joined directly, so path must end with a separator.
			diskfile = new File(path + fileName);
			InputStream in = new FileInputStream(diskfile);

			// 读取文件
			BufferedReader bufferReader = null;
			boolean isSD = true;
			// song.txt, class.txt and singer.txt are decoded as UTF-8 and any other name as GBK;
			// isSD is always true, so only the name decides.
			if (isSD && fileName.equals("song.txt"))
				bufferReader = new BufferedReader(new InputStreamReader(in,
						"utf-8"));
			else if (isSD && fileName.equals("class.txt"))
				bufferReader = new BufferedReader(new InputStreamReader(in,
						"utf-8"));
			else if (isSD && fileName.equals("singer.txt"))
				bufferReader = new BufferedReader(new InputStreamReader(in,
						"utf-8"));
			else
				bufferReader = new BufferedReader(new InputStreamReader(in,
						"gbk"));

			// One transaction around the whole file makes the many single-row inserts commit
			// together instead of one at a time.
			db.beginTransaction(); // 开启事务
			// 逐行读取
			int itemIndex = 0;
			String tablname = "";
			boolean isConID = false;
			while ((sql = bufferReader.readLine()) != null) {
				try {
					if (!TextUtils.isEmpty(sql)) {
						// split takes a regex, so the pipe is escaped; String.split also drops
						// trailing empty fields, so a line ending in '|' yields fewer fields and a
						// high index throws ArrayIndexOutOfBoundsException, which the per-line
						// catch handles.
						String[] values = sql.split("\\|");
						ContentValues contentValues = new ContentValues();
						if (fileName == "singer.txt") {
							if (itemIndex == 0) { // 第一行为英文标识
								// A header containing ID means each line carries its own SINGER_ID
								// in field 0; otherwise every field shifts left by one and the id
								// is generated.
								if (sql.contains("ID")) {
									isConID = true;
								}
								itemIndex++;
								continue;
							}
							itemIndex++;

							if (isConID) {
								contentValues.put("SINGER_ID",
										values[0].trim());
								contentValues.put("SINGER_NAME",
										values[1].trim());
								// Numeric fields are parsed as hexadecimal, so "1A" is stored as
								// 26.
								contentValues.put("SINGER_GENRES",
										Long.valueOf(values[2].trim(), 16));
								contentValues.put("SINGER_AREA",
										Long.valueOf(values[3].trim(), 16));
								contentValues.put("SINGER_PY",
										values[4].trim());
								contentValues.put("SINGER_WORDS",
										values[5].trim());
								contentValues.put("SINGER_CLICKS",
										Long.valueOf(values[6].trim(), 16));
							} else {
								// The generated id follows line order: the header raises itemIndex
								// to 1, the first data line raises it to 2 and gets SINGER_ID 1.
								// Blank lines are skipped earlier and do not count.
								contentValues.put("SINGER_ID", itemIndex - 1);
								contentValues.put("SINGER_NAME",
										values[0].trim());
								contentValues.put("SINGER_GENRES",
										Long.valueOf(values[1].trim(), 16));
								contentValues.put("SINGER_AREA",
										Long.valueOf(values[2].trim(), 16));
								contentValues.put("SINGER_PY",
										values[3].trim());
								contentValues.put("SINGER_WORDS",
										values[4].trim());
								contentValues.put("SINGER_CLICKS",
										Long.valueOf(values[5].trim(), 16));

							}

							db.insert("SINGER", null, contentValues);

							// The message is sent whether or not the insert succeeded; msg.obj
							// counts the header line too, so the first singer reports 2.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = itemIndex;
							msg.sendToTarget();

						} else if (fileName == "song.txt") {
							if (itemIndex == 0) { // 第一行为英文标识
								itemIndex++;
								continue;
							}
							itemIndex++;

							// Song lines need at least 14 fields; LANGUAGE, CLASS, CLICK and FLAG1
							// are parsed as hex and the rest are stored as trimmed text.
							contentValues.put("SONG_ID", values[0].trim());
							contentValues.put("SONG_NAME", values[1].trim());
							contentValues.put("SINGER_NAME", values[2].trim());
							contentValues.put("LANGUAGE",
									Long.valueOf(values[3].trim(), 16));
							contentValues.put("CLASS",
									Long.valueOf(values[4].trim(), 16));
							contentValues.put("SPELL", values[5].trim());
							contentValues.put("WORD_COUNT", values[6].trim());
							contentValues.put("STROKES", values[7].trim());
							contentValues.put("IS_NEW", values[8].trim());
							contentValues.put("VERSION", values[9].trim());
							contentValues.put("KARAOKE", values[10].trim());
							contentValues.put("VOLUME", values[11].trim());
							contentValues.put("CLICK",
									Long.valueOf(values[12].trim(), 16));
							contentValues.put("FLAG1",
									Long.valueOf(values[13].trim(), 16));

							db.insert("SONG", null, contentValues);

							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = itemIndex;
							msg.sendToTarget();
						} else {

							// Lines containing '.' or '#', and lines with '=' but no _CLASS, are
							// ignored and send no progress message.
							if (sql != null && !sql.equals("") && sql != null
									&& !sql.contains(".")
									&& (!sql.contains("#"))
									&& (!sql.contains("=") || sql
											.contains("_CLASS"))) {
								// 含 "=" 与 "_CLASS" 的行指定后续数据行的目标表
								if (sql.contains("=") && sql.contains("_CLASS")) {
									// The first table name found in the line, in this order of
									// checks, becomes the target.
									if (sql.contains("LANGUAGE_CLASS"))
										tablname = "LANGUAGE_CLASS";
									else if (sql.contains("SONG_CLASS"))
										tablname = "SONG_CLASS";
									else if (sql.contains("POP_CLASS"))
										tablname = "POP_CLASS";
									else if (sql.contains("LANGUAGE_CLASS"))
										tablname = "LANGUAGE_CLASS";
									else if (sql.contains("NEW_CLASS"))
										tablname = "NEW_CLASS";
									else if (sql.contains("MOVIE_CLASS"))
										tablname = "MOVIE_CLASS";
									else if (sql.contains("SINGER_CLASS"))
										tablname = "SINGER_CLASS";
									// A section header sets tablname and inserts nothing. Before
									// any header tablname is empty, so a data line matches no
									// branch and inserts nothing but still sends a progress
									// message.
									continue;
								} else if (tablname.equals("LANGUAGE_CLASS")) {
									// A line whose first field is exactly ID is a column header
									// and is skipped without counting.
									if (values[0].equals("ID"))
										continue;
									// In class.txt itemIndex counts only data rows, so the first
									// row reports 1.
									itemIndex++;
									// ID and NAME are stored untrimmed; VALUE is parsed as hex.
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									contentValues.put("VALUE",
											Long.valueOf(values[2].trim(), 16));

									db.insert("LANGUAGE_CLASS", null,
											contentValues);
								} else if (tablname.equals("SONG_CLASS")) {
									if (values[0].equals("ID"))
										continue;
									itemIndex++;
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									contentValues.put("VALUE",
											Long.valueOf(values[2], 16));
									db.insert("SONG_CLASS", null, contentValues);
								} else if (tablname.equals("POP_CLASS")) {
									if (values[0].equals("ID"))
										continue;
									itemIndex++;
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									contentValues.put("FLAG", values[2]);
									// POP_CLASS rows carry ID, NAME and FLAG as text, then VALUE1
									// and VALUE2 as hex.
									contentValues.put("VALUE1",
											Long.valueOf(values[3], 16));
									contentValues.put("VALUE2",
											Long.valueOf(values[4], 16));
									db.insert("POP_CLASS", null, contentValues);
								} else if (tablname.equals("NEW_CLASS")) {
									if (values[0].equals("ID"))
										continue;
									itemIndex++;
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									contentValues.put("FLAG", values[2]);
									// VALUE1 is declared NVARCHAR in NEW_CLASS but is stored here
									// as the number parsed from hex.
									contentValues.put("VALUE1",
											Long.valueOf(values[3], 16));
									contentValues.put("VALUE2",
											Long.valueOf(values[4], 16));
									db.insert("NEW_CLASS", null, contentValues);
								} else if (tablname.equals("MOVIE_CLASS")) {
									if (values[0].equals("ID"))
										continue;
									itemIndex++;
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									contentValues.put("VALUE",
											Long.valueOf(values[2], 16));
									db.insert("MOVIE_CLASS", null, contentValues);
								} else if (tablname.equals("SINGER_CLASS")) {
									if (values[0].equals("ID"))
										continue;
									itemIndex++;
									contentValues.put("ID", values[0]);
									contentValues.put("NAME", values[1]);
									// SINGER_CLASS rows need four fields, with CLSID and REGID
									// parsed as hex.
									contentValues.put("CLSID",
											Long.valueOf(values[2], 16));
									contentValues.put("REGID",
											Long.valueOf(values[3], 16));
									db.insert("SINGER_CLASS", null,
											contentValues);
								}

								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = itemIndex;
								msg.sendToTarget();
							}

						}
					}
				} catch (Exception e) {
					// Catching per line means one bad line loses only its own row, and the loop
					// continues.
					e.printStackTrace();
					Log.i("msg", sql);
				}

			}

			bufferReader.close();
			in.close();
		} catch (Exception e) {
			// Reached when the file cannot be opened or a read fails; the log shows the last line
			// read.
			e.printStackTrace();
			Log.i("msg", sql);
		} finally {
			if (diskfile != null && diskfile.exists()) {
				diskfile.delete();
			}
			// The transaction is marked successful even after a read error or failed line, so
			// every row inserted before that point is committed; the source file is deleted
			// whether or not the load succeeded. A file that could not be opened began none.
			if (db.inTransaction()) {
				db.setTransactionSuccessful(); // 设置事务成功完成
				db.endTransaction(); // 结束事务
			}
			// Closes the caller's handle, so whoever called InsertDBDataFromSQLFile needs a new
			// one afterwards.
			db.close();
		}

	}
}
