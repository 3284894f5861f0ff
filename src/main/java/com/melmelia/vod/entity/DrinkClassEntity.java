/*
 * Serializable holder of six public String fields with no behaviour; callers fill and read the
 * fields directly.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class DrinkClassEntity implements Serializable {

	private static final long serialVersionUID = 4618101963751657447L;
	
	public String icon;
	public String item_title_value;
	public String item_value;
	public String name;
	public String number;
	public String title;

}
