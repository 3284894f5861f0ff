package com.melmelia.vod.config;

/**
 * 
 * 应用皮肤
 *
 */
public enum SkinEnum {

	/** 皮肤一 */
	SKIN_A,
	/** 皮肤二 */
	SKIN_B,
	/** 皮肤三 */
	SKIN_C,
	/** 皮肤四 */
	SKIN_D,
	/** 皮肤五 */
	SKIN_E,
	/** 皮肤六 */
	SKIN_F
}
