/*
 * Serializable holder of three public String fields, ID, NAME and VALUE, without behaviour.
 */
package com.melmelia.vod.entity;

import java.io.Serializable;

/**
 * 歌曲分类
 */
public class SongClassEntity implements Serializable {

	private static final long serialVersionUID = 5633958684300978265L;

	public String ID;
	public String NAME;
	public String VALUE;
}
