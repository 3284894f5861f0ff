/*
 * Serializable holder of three public String fields, ID, NAME and VALUE, with no behaviour.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

public class LanguageClassEntity implements Serializable {

	private static final long serialVersionUID = -2500318223126487189L;
	
	public String ID;
	public String NAME;
	public String VALUE;

}
