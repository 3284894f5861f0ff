/*
 * Defines integer operation codes grouped by purpose: ordering and lists, playback control,
 * atmosphere effects, recording, sound adjustment, lights, UI calls and data fetches. The values
 * run without gaps from 100 to 150, and each is used once, so every code names exactly one
 * operation. Because these are compile-time constants, Java copies their values into the classes
 * that use them, so changing a value means recompiling every user.
 */
package com.melmelia.vod.config;

/**
 * 
 * 操作码
 *
 */
public class Opcode {
	/** 酒水 */
	public static final int DRINKS = 100;
	/**
	 * The general control code 101, separate from the specific control codes 113 to 120 further
	 * down.
	 */
	public static final int CONTROL = 101;
	/**
	 * Value 102, which is distinct from ORDERED_DRINKS at 144 despite the similar name.
	 */
	public static final int ORDERD = 102;
	/** 绑定 */
	public static final int BIND = 103;
	/** 点歌 */
	public static final int SONG_ORDER = 104;
	/** 收藏 */
	public static final int FAVORIT_ORDER = 105;
	/** 删除点歌 */
	public static final int ORDER_DEL = 106;
	/** 置顶点歌 */
	public static final int ORDER_TOP = 107;
	/** 获取收藏列表 */
	public static final int FAVORIT_LIST_ORDER = 108;
	/** 获取排行榜列表 */
	public static final int RANK_LIST_ORDER = 109;
	/** 获取歌曲列表 */
	public static final int SONG_LIST_ORDER = 110;
	/**
	 * Value 111 falls between the song list code 110 and the drink detail code 112, which keeps
	 * this block contiguous.
	 */
	public static final int FAVORIT_ALL_ORDER = 111;
	/** 获取酒水详情 */
	public static final int DRINKS_DETAIL = 112;
	
	//----------------- 控制指令用 ----------------//	
	/** 切下一首 */
	public static final int CONTROL_NEXT = 113;
	/** 暂停/播放切换 */
	public static final int CONTROL_PLAY_PAUSE = 114;
	/** 重唱 */
	public static final int CONTROL_REPLAY = 115;
	/** 卡拉OK */
	public static final int CONTROL_KARAOKE = 116;
	/** 音量- */
	public static final int CONTROL_VOL_MINUS = 117;
	/** 音量+ */
	public static final int CONTROL_VOL_PLUS = 118;
	/** 视频 */
	public static final int CONTROL_VIDEO = 119;
	/** 静音 */
	public static final int CONTROL_MUTE = 120;
	
	
	//----------------- 氛围用 ----------------//	
	/** 鼓掌 */
	public static final int ATMO_APPLAUD = 121;
	/** 加油 */
	public static final int ATMO_CHEER = 122;
	/** 口哨 */
	public static final int ATMO_WHISTLE = 123;
	/** 起哄 */
	public static final int ATMO_HOOT = 124;
	
	//----------------- 录制用 ----------------//	
	/** 开始录制 */
	public static final int RECORD_START = 125;
	/** 停止录制 */
	public static final int RECORD_STOP = 126;
	
	
	//----------------- 调音用 ----------------//	
	/** 音乐- */
	public static final int SOUND_MUSIC_MINUS = 127;
	/** 音乐+ */
	public static final int SOUND_MUSIC_PLUS = 128;
	/** 麦克风- */
	public static final int SOUND_MIC_MINUS = 129;
	/** 麦克风+ */
	public static final int SOUND_MIC_PLUS = 130;
	/** 升调 */
	public static final int SOUND_RISING_TONE = 131;
	/** 降调 */
	public static final int SOUND_FALLING_TONE = 132;
	/** 原调 */
	public static final int SOUND_TONE = 133;

	//----------------- 灯光控制 ----------------//	
	/** 灯光1 */
	public static final int LIGHT_ONE = 134;
	/** 灯光2 */
	public static final int LIGHT_TWO = 135;
	/** 灯光3 */
	public static final int LIGHT_THREE = 136;
	/** 灯光4 */
	public static final int LIGHT_FOUR = 137;
	
	//----------------- UI控制 ----------------//	
	/** 呼叫服务员 */
	public static final int CALL_WAITER = 138;
	/** 叫酒 */
	public static final int CALL_DRINK = 139;
	/** 买单 */
	public static final int CALL_PAY = 140;
	/** 调音 */
	public static final int CALL_SOUND = 141;
	/** 点单 */
	public static final int CALL_ORDER = 142;
	/** 清除所有已点 */
	public static final int CALL_CLEAR = 143;
	
	/** 已点酒水 */
	public static final int ORDERED_DRINKS = 144;
	
	/** 绑定房间 */
	public static final int BIND_OPEN = 145;
	
	/**
	 * The last block, 146 to 150, ends the sequence. A new code at 151 keeps every value unique,
	 * while reusing any earlier number would make two operations indistinguishable.
	 */
	public static final int GET_SINGER_SQL = 146;
	public static final int GET_SONG_SQL = 147;
	public static final int BLESS = 148;
	public static final int GET_TYPE_SQL = 149;
	public static final int GET_PIC_URL = 150;

}
