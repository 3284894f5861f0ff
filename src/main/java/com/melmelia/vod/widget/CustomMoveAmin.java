/*
 * Places a cursor image under the first of several equal-width tabs and slides it horizontally
 * when the selected tab changes.
 */
package com.melmelia.vod.widget;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CustomMoveAmin {
	
	private ImageView cursor;// 动画图片
	private float offset;// 动画图片偏移量
	private int current = 0;// 当前页卡编号
	
	private float screenW;
	private float bmpW;

	private Activity at;

	public CustomMoveAmin(Activity at, int rid, int bp, int tags) {
		this.at = at;
		init(rid, bp, tags);
	}

	private void init(int rid, int bp, int tags) {
		cursor = (ImageView) at.findViewById(rid);
		bmpW = BitmapFactory.decodeResource(at.getResources(), bp).getWidth();
		screenW = at.getWindowManager().getDefaultDisplay().getWidth();
		// Centres the image in one tab slot: screen width 720, 3 tabs and a 60-pixel image give
		// (240 - 60) / 2 = 90.
		offset = (screenW / tags - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public void moveTag(int op, int np) {

		Animation animation = new TranslateAnimation(op, np, 0, 0);
		// Keeps the cursor at np after the 300 ms slide ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}
}
