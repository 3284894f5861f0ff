package com.melmelia.vod.entity;

import java.io.Serializable;

/**
 * 歌曲信息
 * 
 */
public class SongEntity implements Serializable {

	/**
	 * Changing this id breaks deserializing stored instances.
	 */
	private static final long serialVersionUID = -3456677845957122364L;

	public String SONG_ID;      //英文编号
	public String SONG_NAME;    //歌名
	public String SINGER_NAME;  //歌手名
	/**
	 * Filled by the client, so it stays null unless code sets it.
	 */
	public String SPELL;        //拼音1自定义，数据库无此字段
	
	public String WORD_COUNT;   //拼音2
	public String STROKES;      //笔画改为WORD_COUNT字数
	public String LANGUAGE;     //语言号
	public String CLASS;        //分类号英文                  新歌、重唱、精华、经典
	public String VERSION;      //版本：是  否  波音  解说
	
	/**
	 * 1:普通点歌 0:竞价1 2:竞价2
	 */
	public String FLAG1;
	public String IS_NEW;       //是否新歌:is新 not否，中文
	
	/**
	 * 0:非音画同步歌曲（参考）
	 * 1:音画同步
	 * -1:两种都可以，一般是VCD歌曲
	 * -2:支持歌词，不支持音轨
	 * -3:支持音轨，不支持歌词
	 */
	public String KARAOKE;
	public String VOLUME;       //音量
	public String CLICK;        //点击率
	/**
	 * 判断用于判断歌曲信息列表是否需要更多项，如果为true，则不请求数据库，只显示临时的更多按钮项
	 * 然后有客户端来切换该值，并触发notifySetChanged方法，从而更新界面列表。
	 */
	public boolean isMore;
}
