/*
 * Serializable holder of three public String fields: icon, title and value.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class TypeEntity implements Serializable {

	private static final long serialVersionUID = -5708132557707919407L;

	public String icon;
	public String title;
	public String value;
}
