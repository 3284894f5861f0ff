/*
 * Lists movie categories in a ListView, each row an icon and a name on alternating backgrounds.
 * getView recycles rows through a ViewHolder kept in the view tag and reads the icon from
 * cls_movie/<ID>.jpg on external storage, falling back to the bundled class3 drawable. Each bitmap
 * it sets is added to Config.TYPE_BITMAPS, the list LanguageClassAdapter also fills. InsertData
 * and AddMoreData change the caller's list in place and then refresh.
 */
package com.melmelia.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.entity.MovieClassEntity;
import com.melmelia.vod.util.AsyncImageLoader;
import com.melmelia.vod.util.Tools;

import java.util.List;

/**
 * 电影分类主界面adapter
 * 
 */
public class MovieClassAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound; it carries no state
	 * between calls.
	 */
	private ViewHolder viewHolder = null;
	private List<MovieClassEntity> list;
	private LayoutInflater mInflater;
	// 异步加载图片
	private AsyncImageLoader asyncImageLoader;

	private Context context;
	private ListView listView;
	private Handler cHandler;

	public MovieClassAdapter(Context context, List<MovieClassEntity> List,
			ListView listView) {
		this.context = context;
		this.listView = listView;
		// 初始化异步加载图片类
		asyncImageLoader = new AsyncImageLoader(context);
		// Kept by reference, so GetData returns, and the insert methods change, the caller's own
		// list.
		this.list = List;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cHandler = new Handler();

	}

	public class ViewHolder {
		ImageView iconImg;
		TextView nameText;
		RelativeLayout movieItemRela;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MovieClassEntity data = list.get(position);

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.movie_class_list_item, null);
			
			viewHolder.iconImg = (ImageView) convertView
					.findViewById(R.id.iconImg);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			viewHolder.movieItemRela = (RelativeLayout) convertView
					.findViewById(R.id.movieItemRela);
			
			convertView.setTag(viewHolder);
		}

		// Runs before the new decode, with the row's view and the shared list; both branches below
		// append the bitmap they set.
		Tools.releaseShownBitmap(viewHolder.iconImg, Config.TYPE_BITMAPS);
		// For example, ID 7 reads .../cls_movie/7.jpg; decodeFile returns null for a missing file,
		// which selects the class3 placeholder.
		Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/melmelia/xlvod/images/resource/cls_movie/"+data.ID+".jpg");

		if (bitmap != null) {
			viewHolder.iconImg.setImageBitmap(bitmap);
			Config.TYPE_BITMAPS.add(bitmap);
			viewHolder.iconImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iconImg.setVisibility(View.VISIBLE);
			bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.class3);
			viewHolder.iconImg.setImageBitmap(bitmap);
			Config.TYPE_BITMAPS.add(bitmap);
		}

		viewHolder.nameText.setText(data.NAME);

		
		// Even rows get white at alpha 5, odd rows black at alpha 50, so rows 0 and 2 look light
		// and row 1 darker.
		if (position % 2 == 0) {
			viewHolder.movieItemRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
		} else {
			viewHolder.movieItemRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
		}


		return convertView;
	}

	public List<MovieClassEntity> GetData() {
		return this.list;
	}

	/**
	 * 插入列表数据
	 * 
	 * @param data
	 */
	public void InsertData(List<MovieClassEntity> data) {
		// Inserting at index 0 places the new categories first and moves every existing row up by
		// data.size().
		this.list.addAll(0, data);
		MovieClassAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 新增列表数据
	 * 
	 * @param data
	 */
	public void AddMoreData(List<MovieClassEntity> data) {
		this.list.addAll(data);
		MovieClassAdapter.this.notifyDataSetChanged();
	}

	public void RemoveData(MovieClassEntity vod) {
		
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids equal positions, so a category's id changes whenever rows are inserted ahead of it.
		return position;
	}

}
