/*
 * Serializable holder of an ID, a NAME, two values commented as same-day and recent, and a FLAG.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class NewClassEntity implements Serializable {

	private static final long serialVersionUID = 6637431721243774123L;

	public String ID;
	public String NAME;
	public String VALUE1;	//当日
	public String VALUE2;	//近期
	public String FLAG;
}
