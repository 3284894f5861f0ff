package com.melmelia.vod.config;

/**
 * 
 * 语言
 *
 */
public enum LanauageEnum {
	
	/** 英文 */
	EN,
	/** 中文 */
	ZH,
	/** 台湾 */
	ZH_TW

}
