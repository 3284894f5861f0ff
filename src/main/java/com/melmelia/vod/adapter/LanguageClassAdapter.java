/*
 * Lists language categories in a ListView, each row showing an icon, the category NAME and its
 * VALUE on alternating backgrounds. Recycled rows keep their child views in a ViewHolder stored in
 * the view tag. The icon is read from cls_lang/<ID>.jpg on external storage, with the bundled
 * class4 drawable as fallback. InsertData and AddMoreData edit the caller's list in place and
 * refresh the view.
 */
package com.melmelia.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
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
import com.melmelia.vod.config.TypeEnum;
import com.melmelia.vod.entity.LanguageClassEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

/**
 * 
 * list列表控件adapter
 *
 */
public class LanguageClassAdapter extends BaseAdapter {

	private List<LanguageClassEntity> list;
	private LayoutInflater mInflater;
	private Context context;
	private TypeEnum type;

	public LanguageClassAdapter(Context context, List<LanguageClassEntity> List,
			ListView listView, TypeEnum type) {
		this.context = context;
		// The list is kept by reference, not copied, so the caller and this adapter share every
		// change.
		list = List;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.type = type;
	}

	public class ViewHolder {
		TextView text_tilte_value;
		TextView text_title;
		ImageView image_icon;
		RelativeLayout infoRela;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageClassEntity data = list.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_list_item, null);
			holder.image_icon = (ImageView) convertView
					.findViewById(R.id.type_item_icon);
			holder.text_title = (TextView) convertView
					.findViewById(R.id.type_item_title);
			holder.text_tilte_value = (TextView) convertView
					.findViewById(R.id.type_item_title_value);
			holder.infoRela = (RelativeLayout) convertView.findViewById(R.id.infoRela);
			convertView.setTag(holder);
		}

		// Config.TYPE_BITMAPS is the same list MovieClassAdapter fills, so icons from both
		// adapters accumulate in one shared list.
		Tools.releaseShownBitmap(holder.image_icon, Config.TYPE_BITMAPS);
		// For example, ID 3 reads .../cls_lang/3.jpg; a missing file makes decodeFile return null,
		// which selects the class4 placeholder.
		Bitmap bitmap = BitmapFactory
				.decodeFile(Environment.getExternalStorageDirectory()
						+ "/melmelia/xlvod/images/resource/cls_lang/"
						+ data.ID + ".jpg");

		if (bitmap != null) {
			holder.image_icon.setImageBitmap(bitmap);
			Config.TYPE_BITMAPS.add(bitmap);
			// 显示图片
			holder.image_icon.setVisibility(View.VISIBLE);
		} else {
			holder.image_icon.setVisibility(View.VISIBLE);
			bitmap = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.class4);

			holder.image_icon.setImageBitmap(bitmap);
			Config.TYPE_BITMAPS.add(bitmap);
		}

		holder.text_title.setText(data.NAME);
		// String.valueOf makes setText show the value as text; given a bare int, setText would
		// look it up as a string resource id.
		holder.text_tilte_value.setText(String.valueOf(data.VALUE));

		// 设置整体背景样式
		if (position % 2 == 0) {
			// Alternates per position: white at alpha 5 for even rows, black at alpha 50 for odd
			// rows.
			holder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
		} else {
			holder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
		}
		
		return convertView;
	}

	public List<LanguageClassEntity> GetData() {
		return this.list;
	}

	/**
	 * 插入列表数据
	 * 
	 * @param data
	 */
	public void InsertData(List<LanguageClassEntity> data) {
		// Inserting at index 0 shifts every existing row up by data.size(); because getItemId
		// returns the position, their ids shift too.
		this.list.addAll(0, data);
		LanguageClassAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 新增列表数据
	 * 
	 * @param data
	 */
	public void AddMoreData(List<LanguageClassEntity> data) {
		this.list.addAll(data);
		LanguageClassAdapter.this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
