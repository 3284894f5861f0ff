/*
 * Draws the 27 LETTERS labels in equal horizontal bands from top to bottom and maps touches back
 * to a band. The listener is told the label under the finger on every press and every move. It can
 * therefore hear the same label many times while the finger stays within one band.
 */
package com.melmelia.vod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母导航条: 从上到下画出 A-Z 和 #,触摸或滑动时报告手指下的字母
 */
public class CustomLetterListView extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint();

	public CustomLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal cell: a 540 px view gives 20 px cells, 16 px text, and
		// baselines at 16, 36, 56 and so on.
		float cell = getHeight() / (float) LETTERS.length;
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// y over height, times 27, gives the band: y = 70 in a 540 px view gives 3.5, cut to
			// 3, so "D". A finger less than one cell above the top still gives 0, which is "A",
			// because the cast truncates toward zero.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			if (listener != null && index >= 0 && index < LETTERS.length) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Returning true for every action keeps later move events coming to this view; up and
		// cancel events report nothing.
		return true;
	}
}
