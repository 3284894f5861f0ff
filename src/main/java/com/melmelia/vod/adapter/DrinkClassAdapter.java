/*
 * Feeds a grid with one cell per drink class from a list the caller owns, showing each class's
 * image, title and item_value. On every bind the image is read again from the external-storage
 * class folder, using a file named by item_value. When that file is missing or unreadable, a
 * built-in picture chosen by Config.IS_PAD is used instead. Every bitmap put on screen is recorded
 * in Config.DRINK_CLASS_BITMAPS. The bitmap a recycled cell showed is taken out first, so the list
 * tracks only what cells show.
 */
package com.melmelia.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.entity.DrinkClassEntity;
import com.melmelia.vod.util.Tools;

import java.util.ArrayList;

/**
 * 酒水分类宫格adapter: 每个分类一格
 */
public class DrinkClassAdapter extends BaseAdapter {

	private ArrayList<DrinkClassEntity> list;
	private LayoutInflater mInflater;
	private Context context;

	public DrinkClassAdapter(Context context, ArrayList<DrinkClassEntity> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {
		ImageView image;
		TextView name;
		TextView number;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DrinkClassEntity data = list.get(position);
		ViewHolder holder;
		if (convertView != null) {
			// A recycled cell carries the holder set when it was first inflated, so the three view
			// lookups run once per cell rather than once per bind.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drink_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image_view);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		}
		// This must run before setImageBitmap below, while the view still shows its old bitmap;
		// afterwards that bitmap could no longer be found and removed from the list.
		Tools.releaseShownBitmap(holder.image, Config.DRINK_CLASS_BITMAPS);
		// 分类图片: images/resource/cls_drink/<分类编号>.jpg,没有时用默认图
		Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				+ Config.TEMP_IMAGES_LOCATION + Config.CLS_DRINK + data.item_value + ".jpg");
		// decodeFile yields null both when the file is absent and when it can't be decoded, and
		// either case falls back to the built-in image.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), Config.IS_PAD ? R.drawable.wc_3 : R.drawable.wc_b_5);
		}
		holder.image.setImageBitmap(bitmap);
		Config.DRINK_CLASS_BITMAPS.add(bitmap);
		holder.name.setText(data.title);
		// The number shown is item_value, the same value that names the image file above.
		holder.number.setText(data.item_value);
		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
