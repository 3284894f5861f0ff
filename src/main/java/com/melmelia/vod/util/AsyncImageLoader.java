/*
 * Fetches remote images in two ways. The first loadDrawable starts a download for the image type's
 * folder and discards the result. The second returns a rounded bitmap right away. It uses the
 * memory cache or a file on disk when one exists. Otherwise it returns the default icon and
 * downloads on a new thread. The downloaded drawable then reaches ImageCallback through a Handler
 * bound to the caller's thread.
 */
package com.melmelia.vod.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melmelia.vod.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {

	Context curContext;
	
	/**
	 * Keyed by image URL, the part of a tag before the first '|'. Soft references let the garbage
	 * collector reclaim drawables, so a key can remain whose drawable is gone.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader(Context context) {
		this.curContext = context;
		// Filled by the download threads and read on the caller's thread.
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * 在后台线程下载图片并保存到本地缓存目录
	 * 
	 * @param eImageType
	 * @param imageUrl
	 */
	public void loadDrawable(final ImageCacher.EnumImageType eImageType, final String imageUrl) {
		// There is no callback and no memory-cache entry; the drawable returned by the storing
		// download is discarded.
		final String folder = ImageCacher.GetImageFolder(eImageType);

		new Thread() {
			@Override
			public void run() {
				Tools.loadImageFromUrlWithStore(folder, imageUrl);
			}
		}.start();
	}
	
	/**
	 * 加载图片 图片本地缓存 如果有，就直接取缓存图片，没有，重新取连接加载图片
	 * 
	 * @param eImageType
	 * @param tag
	 * @param imageCallback
	 * @return 圆角图片，图片未就绪时返回默认图标
	 */
	public Bitmap loadDrawable(final ImageCacher.EnumImageType eImageType, final String tag, final ImageCallback imageCallback) {
		
		// Default icon, returned rounded whenever the real image is not available yet.
		Drawable sampleDrawable = curContext.getResources().getDrawable(R.drawable.icon);
		
		// A blank or whitespace-only tag skips lookup and download and yields just the rounded
		// default.
		if (tag.trim().equals("")) {
			BitmapDrawable bd = (BitmapDrawable)sampleDrawable;
			if (null == bd) return null;
			return Tools.toRoundCorner(bd.getBitmap());
		}

		// Only the text before the first '|' is used; e.g. "pics/b.png|42" gives the URL
		// "pics/b.png".
		String imageUrl = tag.split("\\|", 2)[0];
		final String folder = ImageCacher.GetImageFolder(eImageType);
		// Folder plus the URL's last path segment, e.g. "pics/b.png" gives folder + "b.png", so
		// two URLs ending in the same name share one file.
		String outFilename = folder + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		Log.i("下载", tag);
		Log.i("本地", outFilename);
		File file = new File(outFilename);
		// Memory cache is checked first. If its soft reference was cleared, control skips the disk
		// check and falls through to a new download.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				BitmapDrawable bd = (BitmapDrawable)drawable;
				if (null == bd) return null;
				return Tools.toRoundCorner(bd.getBitmap());
			}
		} else if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(outFilename);
			Drawable drawable =  new BitmapDrawable(bitmap);
			BitmapDrawable bd = (BitmapDrawable)drawable;
			if (null == bd) return null;
			return Tools.toRoundCorner(bd.getBitmap());
		}

		// Built on the calling thread, so imageLoaded runs there; the no-argument Handler needs
		// that thread to have a Looper, such as the UI thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, tag);
			}
		};

		new Thread() {
			@Override
			public void run() {
				// Tries the storing download first and falls back to a plain load; only a non-null
				// result is cached.
				Drawable drawable = Tools.loadImageFromUrlWithStore(folder,imageUrl);
				if (drawable == null) {
					drawable = Tools.loadImageFromUrl(imageUrl);
					if (drawable != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				} else {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}

				// Sent even when both loads failed, so the callback can receive a null drawable
				// alongside the tag.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		
		// Returned at once while the download runs; the real image arrives later through the
		// callback.
		BitmapDrawable bd = (BitmapDrawable)sampleDrawable;
		if (null == bd) return null;
		return Tools.toRoundCorner(bd.getBitmap());
	}

	/**
	 * Receives the downloaded drawable (possibly null) and the original tag, so the caller can
	 * match it to the view that asked.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String tag);
	}
}
