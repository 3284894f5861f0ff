package com.melmelia.vod.config;

/**
 * 
 * 排序枚举
 *
 */
public enum SortEnum {

	/** 默认排序 */
	DEFAULT,
	/** 按点播排序 */
	CLICK
}
