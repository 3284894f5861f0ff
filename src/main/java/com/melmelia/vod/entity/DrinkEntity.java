/*
 * Serializable holder of five public String fields with no behaviour; callers read and write them
 * directly.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class DrinkEntity implements Serializable {

	private static final long serialVersionUID = 1382251952918138119L;
	
	public String icon;
	public String number;
	public String title;
	public String title_value;
	public String value;

}
