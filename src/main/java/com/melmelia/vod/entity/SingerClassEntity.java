/*
 * Serializable holder pairing a String ID and NAME with two long codes, CLSID and REGID.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

/**
 * 歌手大全
 *
 */
public class SingerClassEntity implements Serializable {

	private static final long serialVersionUID = 8336992574702034491L;
	
	public long CLSID;
	public String ID;
	public String NAME;
	public long REGID;
	

}
