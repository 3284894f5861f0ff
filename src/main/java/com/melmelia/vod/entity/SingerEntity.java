/*
 * Serializable record of one singer, per its field comments: id, name and pinyin, area and gender
 * codes as longs, an intro text and an int click count.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

/**
 * 歌手信息
 * 
 */
public class SingerEntity implements Serializable {

	private static final long serialVersionUID = 2435403339474222917L;
	
	public String SINGER_ID;		//英文编号
	public String SINGER_NAME;	//歌手名称
	public String SINGER_PY;		//歌手名称拼音
	public long SINGER_AREA;		//区域分类
	public long SINGER_GENRES;	//性别分类
	public String SINGER_WORDS;	//歌手简介
	public int SINGER_CLICKS;		//歌手点击率

}
