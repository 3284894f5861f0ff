/*
 * Dims everything around a centred square two thirds the size of the shorter side, then outlines
 * that square in green.
 */
package com.melmelia.vod.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: 在预览上画出半透明遮罩和中间的取景框
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For example, a 1080 × 1920 view gives side 720, left 180 and top 600.
		int side = Math.min(width, height) * 2 / 3;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(96, 0, 0, 0));
		// Four rectangles cover the top band, the strips left and right of the square, and the
		// bottom band, so the dim layer never overlaps the square.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, width, top + side, paint);
		canvas.drawRect(0, top + side, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		canvas.drawRect(left, top, left + side, top + side, paint);
	}

	/**
	 * 重画取景框
	 */
	public void drawViewfinder() {
		// invalidate makes onDraw run again on the next frame.
		invalidate();
	}
}
