/*
 * Shows a fixed, caller-built list of views as pager pages. Each page's key is the view itself, so
 * instantiateItem adds it to the container, destroyItem removes it again, and isViewFromObject
 * matches keys by identity.
 */
package com.melmelia.vod.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页: 每页显示列表中的一个View
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public GuideViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view instance is added on every visit to this page, so destroyItem must have
		// removed it before the pager asks for that page again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
