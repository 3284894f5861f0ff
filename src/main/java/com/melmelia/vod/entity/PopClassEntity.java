/*
 * Serializable holder of an ID, a NAME, two values commented as daily hottest and weekly chart,
 * and a FLAG.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class PopClassEntity implements Serializable {

	private static final long serialVersionUID = 2983367289664799056L;

	public String ID;
	public String NAME;
	public String VALUE1;	//每日最热
	public String VALUE2;	//周榜单
	public String FLAG;
}
