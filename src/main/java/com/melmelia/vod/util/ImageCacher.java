/*
 * Maps each image kind to its local cache folder: the Config folder for that kind, placed under
 * Config.TEMP_IMAGES_LOCATION on external storage.
 */
package com.melmelia.vod.util;

import android.os.Environment;

import com.melmelia.vod.config.Config;

/**
 * 图片缓存目录
 */
public class ImageCacher {

	public enum EnumImageType {
		DRINK, MOVIE, CLS_DRINK, CLS_LANG, CLS_MOVIE, CLS_NEW, CLS_POP, CLS_SINGER, CLS_SONG, SINGER_ID, SINGER_NAME
	}

	/**
	 * 图片类型对应的本地目录,以 / 结尾
	 */
	public static String GetImageFolder(EnumImageType type) {
		String folder;
		switch (type) {
		case DRINK: folder = Config.DRINK; break;
		case MOVIE: folder = Config.MOVIE; break;
		case CLS_DRINK: folder = Config.CLS_DRINK; break;
		case CLS_LANG: folder = Config.CLS_LANG; break;
		case CLS_MOVIE: folder = Config.CLS_MOVIE; break;
		case CLS_NEW: folder = Config.CLS_NEW; break;
		case CLS_POP: folder = Config.CLS_POP; break;
		case CLS_SINGER: folder = Config.CLS_SINGER; break;
		case CLS_SONG: folder = Config.CLS_SONG; break;
		case SINGER_ID: folder = Config.SINGER_ID; break;
		// SINGER_NAME lands here, and so would any constant added to the enum without its own
		// case, sharing the singer-name folder.
		default: folder = Config.SINGER_NAME; break;
		}
		// For CLS_DRINK this is the same prefix DrinkClassAdapter builds by hand, so a file stored
		// here as item_value plus .jpg is the one that adapter shows.
		return Environment.getExternalStorageDirectory() + Config.TEMP_IMAGES_LOCATION + folder;
	}
}
