package com.melmelia.vod.config;

/**
 * 
 * 地区（中港、海外）
 *
 */
public enum GroupEnum {
	
	/** 中港 */
	CHINA,
	/** 海外 */
	OVERSEAS

}
