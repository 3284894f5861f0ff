/*
 * Groups helpers the screens share for device checks, dialogs, text conversion and images.
 * QuitHintDialog finishes and empties Config.LIST_ACTIVITY. releaseShownBitmap edits the list it
 * is given. Every other helper works only on its arguments. getAlpha depends on the two tables
 * below staying aligned.
 */
package com.melmelia.vod.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共工具方法
 */
public class Tools {

	/** GB2312 区位码中每个拼音首字母的起始位置,与 INITIALS 一一对应 */
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Holds one letter per start in SEC_POS_VALUES except the last; that last value only closes
	 * the final letter's range, so i + 1 in getAlpha stays inside the table.
	 */
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * 是否为平板(大屏或超大屏)
	 */
	public static boolean isPad(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Screen-size buckets are ordered by value, so this is true for both large and xlarge
		// screens.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean networkIsAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network at all counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 本机WIFI的MAC地址
	 */
	public static String getLocalMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * 退出提示框: 确定后关闭所有界面
	 */
	public static void QuitHintDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.com_dialog_title_quit)
				.setMessage(R.string.sys_ask_quit_app)
				.setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The loop goes over a copy, so the list may change while activities
						// finish without breaking the iteration. The list is then emptied, and the
						// dialog's own activity is finished even if it was not in the list.
						for (Activity a : new ArrayList<Activity>(Config.LIST_ACTIVITY)) {
							a.finish();
						}
						Config.LIST_ACTIVITY.clear();
						activity.finish();
					}
				}).setNegativeButton(R.string.com_btn_cancel, null).show();
	}

	/**
	 * 本机MAC未授权时的提示,显示本机MAC
	 */
	public static void showMacDialog(Context context) {
		String mac;
		try {
			mac = getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		new AlertDialog.Builder(context).setTitle(R.string.mac_dialog_title)
				.setMessage(context.getString(R.string.mac_dialog_message) + mac)
				.setPositiveButton(R.string.mac_dialog_button, null).show();
	}

	/**
	 * 关闭界面(下滑退出)
	 */
	public static void activityFinish(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
	}

	/**
	 * 创建目录及其上级目录
	 */
	public static void MakeDir(String path) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * 文件大小转为可读文本
	 */
	public static String formatFileSize(long size) {
		// The pattern always prints two decimals: 1536 gives 1.50KB and 1048576 gives 1.00MB.
		// Values are divided only from 1 KB on, so the integer part is never empty. There is no GB
		// step, so 5 GB prints as 5120.00MB.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/**
	 * 汉字转拼音首字母(GB2312一级汉字),字母转大写,其他ASCII字符照原样保留,其余字符忽略
	 */
	public static String getAlpha(String text) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			// ASCII is kept and upper-cased: 'a' becomes 'A', while digits, spaces and punctuation
			// pass through unchanged.
			if (c < 128) {
				result.append(Character.toUpperCase(c));
				continue;
			}
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			// A character GB2312 cannot encode becomes a single replacement byte, so it is dropped
			// here.
			if (bytes.length < 2)
				continue;
			// Each byte minus 160 gives the area and the position within it. For example, bytes
			// 0xB0 0xA1 give (176 − 160) × 100 + (161 − 160) = 1601, the first start, so the
			// letter is A.
			int code = ((bytes[0] & 0xFF) - 160) * 100 + (bytes[1] & 0xFF) - 160;
			for (int i = 0; i < INITIALS.length(); i++) {
				// Codes below the first start, or from the last start upward, match no range and
				// add nothing.
				if (code >= SEC_POS_VALUES[i] && code < SEC_POS_VALUES[i + 1]) {
					result.append(INITIALS.charAt(i));
					break;
				}
			}
		}
		return result.toString();
	}

	/**
	 * 多个歌手时取第一个
	 */
	public static String convertFirstSinger(String singers) {
		if (singers == null)
			return "";
		// Splits on ASCII comma, full-width comma, slash, 、, & or | and keeps the trimmed first
		// part, so "Tom & Amy" gives "Tom". A string that begins with a separator gives "".
		return singers.split("[,，/、&|]")[0].trim();
	}

	/**
	 * 下载图片并保存为 folder + url最后一段
	 */
	public static Drawable loadImageFromUrlWithStore(String folder, String url) {
		try {
			MakeDir(folder);
			// The file is named by everything after the URL's last slash, so two URLs that end
			// alike write the same file.
			File file = new File(folder + url.substring(url.lastIndexOf("/") + 1));
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// The downloaded file stays on disk even when it does not decode as an image. Any
			// failure in downloading, writing or decoding returns null.
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 下载图片
	 */
	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that is not an image and any exception both return null, so callers must
			// handle null.
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the shorter side, so a 200 × 100 bitmap gets 12.5 px
		// corners.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners come out transparent in the new ARGB bitmap. The input bitmap is left untouched.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Takes the bitmap that a rebound row's image shows out of the screen's list of kept bitmaps,
	 * so the list holds only what the rows show and the old bitmap can be collected.
	 */
	public static void releaseShownBitmap(ImageView view, List<Bitmap> kept) {
		Drawable shown = view.getDrawable();
		// A null or non-bitmap drawable removes nothing. List.remove takes out one equal entry,
		// matching the single add made per bind.
		if (shown instanceof BitmapDrawable)
			kept.remove(((BitmapDrawable) shown).getBitmap());
	}
}
