/*
 * Holds the app's fixed names together with process-wide mutable state that other classes read and
 * write directly. The final constants give storage paths, SQL file names, table names and asset
 * folders. The non-final static fields, such as binding flags, counters, screen size and the
 * bitmap lists, start with the defaults shown and change only when other code assigns them.
 * Nothing here synchronizes, so any rules about update order or threads rest with the callers.
 */
package com.melmelia.vod.config;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件，常量字段
 *
 */
public class Config {
	
	public static final String APP_PACKAGE_NAME = "com.melmelia.vod";
	/**
	 * The three TEMP_ paths below each begin with this prefix, so changing it means editing them
	 * as well.
	 */
	public static final String APP_PATH = "/melmelia/xlvod";
	
	public static final String DB_FILE_NAME = "vod_db";
	
	public static final String TEMP_IMAGES_LOCATION = "/melmelia/xlvod/images/";
	public static final String TEMP_DB_PATH = "/melmelia/xlvod/db/sql/";
	public static final String TEMP_DB_LOCAL_PATH = "/melmelia/xlvod/db/cache/vod/";
	
	public static final String IMAGE_PATH = "/image";
	public static final String DB_SQL_SONG_FILE_NAME = "song.txt";
	public static final String DB_SQL_SINGER_FILE_NAME = "singer.txt";
	public static final String DB_SQL_TYPE_FILE_NAME = "class.txt"; // 类型SQL文件
	
	/**
	 * A relative path with no leading slash, unlike the slash-prefixed paths above.
	 */
	public static final String AESST_DB_PATH= "db/";
	public static final String PIC_FILE_NAME = "resource.zip";
	
	public static final String DB_SONG_TABLE = "SONG";
	public static final String DB_SINGER_TABLE = "SINGER";
	public static final String DB_SONG_CLASS_TABLE = "SONG_CLASS"; // 歌曲分类表
	public static final String DB_NEW_CLASS_TABLE = "NEW_CLASS";
	public static final String DB_POP_CLASS_TABLE = "POP_CLASS";
	public static final String DB_MOVIE_CLASS_TABLE = "MOVIE_CLASS";
	public static final String DB_SINGER_CLASS_TABLE = "SINGER_CLASS";
	public static final String DB_LANGUAGE_CLASS_TABLE = "LANGUAGE_CLASS";
	public static final String DB_LIKE_SONG_TABLE = "LIKESONG";
	
	/**
	 * A fixed page length: for example, 45 rows fill pages of 20, 20 and 5.
	 */
	public static final int LIST_PAGE_SIZE = 20;
	/**
	 * Because the list is static, each Activity added stays reachable until some code removes it,
	 * and ArrayList is not synchronized.
	 */
	public static ArrayList<Activity> LIST_ACTIVITY = new ArrayList<Activity>();
	
	/**
	 * These counters start at zero and are plain static ints, so increments from several threads
	 * are not atomic.
	 */
	public static int LIKE_SONG_SIZE = 0;
	public static int ORDER_SONG_SIZE = 0;
	public static boolean IS_DOWNLOAD_DATA = false;
	/** ftp的url地址 */
	public static String FTP_URL = "203.0.113.1";
	/** ftp的用户名 */
	public static String FTP_USERNAME = "iktv";
	/** ftp的用户密码 */
	public static String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	
	/**
	 * Unlike the constants above, these strings are not final and any code in the process can
	 * reassign them.
	 */
	public static String BIND_ROOM = "BindRoom";
	public static String ROOM_CODE = "RoomCode";
	public static String ROOM_IP = "RoomIP";
	public static String ROOM_MAC = "RoomMAC";
	public static boolean IS_BIND = false;
	public static boolean IS_PAD = false;
	public static boolean IS_USED = false;
	/**
	 * Starts at -1, which is below every valid list index, since indices start at 0.
	 */
	public static int CLICK_POS = -1;
	
	/**
	 * Each asset folder ends in a slash, so a file name can be appended directly, as in DRINK plus
	 * a name.
	 */
	public static final String DRINK ="resource/drink/"; 
	public static final String MOVIE ="resource/movie/"; 
	public static final String CLS_DRINK ="resource/cls_drink/"; 
	public static final String CLS_LANG ="resource/cls_lang/"; 
	public static final String CLS_MOVIE ="resource/cls_movie/"; 
	public static final String CLS_NEW ="resource/cls_new/"; 
	public static final String CLS_POP ="resource/cls_pop/"; 
	public static final String CLS_SINGER ="resource/cls_singer/"; 
	public static final String CLS_SONG ="resource/cls_song/"; 
	public static final String SINGER_ID ="resource/singer_id/"; 
	public static final String SINGER_NAME ="resource/singer_name/"; 
	public static String MD5 = "";
	/**
	 * Both screen dimensions stay 0 until assigned, so an integer division by either one before
	 * then throws ArithmeticException.
	 */
	public static int heightPixels = 0;
	public static boolean IS_SEND_ERROR = true;
	public static int widthPixels = 0;
	
	public static String SCAN_IP = ""; 
	public static String SCAN_MAC = "";
	public static String UPDATE_IP = "";
	
	/**
	 * Each list is shared static state whose entries persist until removed, and because ArrayList
	 * is unsynchronized, callers on different threads must coordinate access themselves.
	 */
	public static List<Bitmap> DRINK_CLASS_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> DRINK_DETAIL_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> ORDERED_DRINK_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> FAVORITE_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> MOVIE_SONG_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> NEW_SONG_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> TOP_SONG_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> SINGER_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> ORDER_SONG_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> SONG_BITMAPS = new ArrayList<Bitmap>();
	public static List<Bitmap> TYPE_BITMAPS = new ArrayList<Bitmap>();
}
