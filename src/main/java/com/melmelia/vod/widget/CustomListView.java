/*
 * Adds one non-selectable header row holding a progress indicator. Item positions passed to click
 * listeners therefore count the header as 0 and the first data row as 1.
 */
package com.melmelia.vod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.melmelia.vod.R;

/**
 * 带一个刷新头部行的列表: 数据行的位置从1开始
 */
public class CustomListView extends ListView {

	private View progress;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		progress = header.findViewById(R.id.pull_to_refresh_progress);
		// Null data and a false selectable flag make the header's item null and keep its row from
		// being clicked as an item.
		addHeaderView(header, null, false);
	}

	/**
	 * 刷新结束: 隐藏头部的进度条,任何状态下都可调用
	 */
	public void onRefreshComplete() {
		progress.setVisibility(View.GONE);
	}
}
