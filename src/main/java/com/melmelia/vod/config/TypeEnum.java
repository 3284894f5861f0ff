package com.melmelia.vod.config;

/**
 * 
 * 歌曲分类
 *
 */
public enum TypeEnum {
	
	/** 默认 */
	NONE,
	/** 歌手 */
	SINGER,
	/** 类型 */
	THEME,
	/** 语言 */
	LANGUAGE
}
