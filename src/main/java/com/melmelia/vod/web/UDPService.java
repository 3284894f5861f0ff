/*
 * Builds the text commands of a '#'-separated protocol: each method returns a command keyword and,
 * where needed, its arguments. Player, ambience, control, light and song-list commands are fixed
 * strings or a keyword plus the given value. Drink, bind and update requests also append this
 * device's MAC address, read through the stored context. None of the methods sends anything; the
 * caller passes the returned string on.
 */
package com.melmelia.vod.web;

import android.content.Context;

import com.melmelia.vod.util.Tools;

public class UDPService {

	/**
	 * Only the MAC-appending methods read this. The no-argument constructor leaves it null, so
	 * those methods then depend on Tools.getLocalMac handling a null context, or on the catch
	 * turning its failure into "ERROR".
	 */
	private Context context;

	public UDPService(Context context) {
		this.context = context;
	}

	public UDPService() {

	}

	public String getDrinkClass() {
		String mac = "ERROR";
		// Any exception from the MAC lookup puts the literal "ERROR" in the MAC slot instead of
		// failing, so the request keeps its field count. Every MAC-appending method repeats this
		// fallback.
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		return "DRINK#GET_CLASS" + "#" + mac;
	}

	public String getDrinkDetail(String msg) {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		// With msg "3" the result is "DRINK#GET_DETAIL#3#" followed by the MAC. msg is inserted as
		// is, so a '#' inside it adds an extra field.
		return "DRINK#GET_DETAIL" + "#" + msg + "#" + mac;
	}

	public String getOrderedDrinks(String msg) {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		return "DRINK#GET_CONSUME" + "#" + msg + "#" + mac;
	}

	public String getPlayList() {
		return "GET_PLAYLIST";
	}

	public String replay() {
		return "PLAYER#REPLAY";
	}

	public String next() {
		return "PLAYER#NEXT";
	}

	public String pause() {
		return "PLAYER#PAUSE";
	}

	public String play() {
		return "PLAYER#PLAY";
	}

	public String play_pause() {
		return "PLAYER#PLAY_PAUSE";
	}

	public String music() {
		return "PLAYER#MUSIC";
	}

	public String voice() {
		return "PLAYER#VOICE";
	}

	public String karaoke() {
		return "PLAYER#KARAOKE";
	}

	public String muteon() {
		return "PLAYER#MUTEON";
	}

	public String muteoff() {
		return "PLAYER#MUTEOFF";
	}

	public String mute() {
		return "PLAYER#MUTE";
	}

	public String increaseMusicVolume() {
		return "PLAYER#VOL+";
	}

	public String decreaseMusicVolume() {
		return "PLAYER#VOL-";
	}

	public String getKongCode(String code) {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		String msg = "BIND_REQ" + "#" + code + "#" + mac;
		return msg;
	}

	public String openUI() {
		return "BIND_UI#OPEN";
	}

	public String mirage() {
		return "PLAYER#VIDEO";
	}

	public String recordStart() {
		return "RECORD#START";
	}

	public String recordStop() {
		return "RECORD#STOP";
	}

	public String bless(String bless) {
		String msg = null;
		try {
			// getBytes() uses the platform default charset and the bytes are read back as UTF-8. A
			// null bless throws inside the try, and the method then returns null.
			msg = "BLESS#UTF8#" + new String(bless.getBytes(), "utf-8");
		} catch (Exception e) {
		}
		return msg;
	}

	public String call(int id) {
		// The "0" is prepended as text, not padded: id 5 gives "CALL#05" and id 12 gives
		// "CALL#012".
		String msg = "CALL#" + "0" + id;
		return msg;
	}

	public String ambiHC1() {
		return "AMBI#HC1";
	}

	public String ambiHC2() {
		return "AMBI#HC2";
	}

	public String ambiDC1() {
		return "AMBI#DC1";
	}

	public String ambiDC2() {
		return "AMBI#DC2";
	}

	public String lessMusic() {
		return "CTRL#MUSIC-";
	}

	public String plusMusic() {
		return "CTRL#MUSIC+";
	}

	public String lessMIC() {
		return "CTRL#MIC-";
	}

	public String plusMIC() {
		return "CTRL#MIC+";
	}

	public String lessTone() {
		return "CTRL#TONE-";
	}

	public String plusTone() {
		return "CTRL#TONE+";
	}

	public String originalTone() {
		return "CTRL#TONE=";
	}

	public String light1() {
		return "CTRL#LIGHT1";
	}

	public String light2() {
		return "CTRL#LIGHT2";
	}

	public String light3() {
		return "CTRL#LIGHT3";
	}

	public String light4() {
		return "CTRL#LIGHT4";
	}

	public String appendSong(String number) {
		String msg = "APPEND_SONG" + "#" + number;
		return msg;
	}

	public String appTopSong(String number) {
		String msg = "APPTOP_SONG" + "#" + number;
		return msg;
	}

	public String makeSongToTop(String number) {
		String msg = "TOP_SONG" + "#" + number;
		return msg;
	}

	public String deleteSongFromDemandsList(String number) {
		String msg = "DELETE_SONG" + "#" + number;
		return msg;
	}

	/**
	 * 获取歌手名单
	 */
	public String getSingerSql() {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		String msg = "UPDATE_REQ#SINGER" + "#" + mac;
		return msg;
	}

	/**
	 * 获取歌曲列表
	 */
	public String getSongSql() {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		String msg = "UPDATE_REQ#SONG" + "#" + mac;
		return msg;
	}

	/**
	 * 获取语系
	 */
	public String getTypeSql() {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		String msg = "UPDATE_REQ#CLASS" + "#" + mac;
		return msg;
	}

	/**
	 * 缩略图、横幅图片、背景图片
	 */
	public String getPicUrl() {
		String mac = "ERROR";
		try {
			mac = Tools.getLocalMac(context);
		} catch (Exception e) {
			mac = "ERROR";
		}
		String msg = "UPDATE_REQ#RESOURCE" + "#" + mac;
		return msg;
	}

	public String favAll(String numbers){
		// Unlike the other commands this one ends with a '#': numbers "101" gives
		// "APPEND_FAVLIST#101#".
		String msg = "APPEND_FAVLIST#" + numbers + "#";
		return msg;
	}
}
