/*
 * Binds a list of DrinkEntity records to ListView rows, each showing an icon, a title and a value
 * on an alternating background. getView reuses recycled rows through a ViewHolder kept in the view
 * tag. It loads the icon from a per-drink JPEG on external storage, or else a bundled drawable
 * chosen by Config.IS_PAD. The adapter edits the caller's list in place and then refreshes the
 * list view.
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
import com.melmelia.vod.entity.DrinkEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

/**
 * 
 * list列表控件adapter
 *
 */
public class DrinksDetailAdapter extends BaseAdapter {

	/**
	 * The same list instance the caller passed in: GetData returns it, and every mutator changes
	 * it directly.
	 */
	private List<DrinkEntity> list;
	private LayoutInflater mInflater;
	private Context context;

	public DrinksDetailAdapter(Context context, List<DrinkEntity> List,
			ListView listView) {
		this.context = context;
		list = List;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolder {
		TextView text_tilte_value;
		TextView text_value;
		TextView text_title;
		ImageView image_icon;
		RelativeLayout infoRela;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DrinkEntity data = list.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drink_detail_list_item,
					null);
			holder.text_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.text_tilte_value = (TextView) convertView
					.findViewById(R.id.item_title_value);
			holder.text_value = (TextView) convertView
					.findViewById(R.id.item_value);
			holder.infoRela = (RelativeLayout) convertView
					.findViewById(R.id.infoRela);
			holder.image_icon = (ImageView) convertView
					.findViewById(R.id.drink_icon);
			convertView.setTag(holder);
		}

		//设置头像图片
		try{
			// Runs before the new decode, with the row's image view and the shared
			// Config.DRINK_DETAIL_BITMAPS list; both branches below append the bitmap they set to
			// that list.
			Tools.releaseShownBitmap(holder.image_icon, Config.DRINK_DETAIL_BITMAPS);
			// The file is named by the drink's number, e.g. number 12 reads .../drink/12.jpg;
			// decodeFile gives null for a missing file, which selects the placeholder branch.
			Bitmap bitmap = BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/melmelia/xlvod/images/resource/drink/"
							+ data.number + ".jpg");
	
			if (bitmap != null) {
				holder.image_icon.setImageBitmap(bitmap);
				Config.DRINK_DETAIL_BITMAPS.add(bitmap);
				// 显示图片
				holder.image_icon.setVisibility(View.VISIBLE);
			} else {
				holder.image_icon.setVisibility(View.VISIBLE);
				if(Config.IS_PAD){
					bitmap = BitmapFactory.decodeResource(this.context
							.getResources(),  R.drawable.wc_3);
				}else{
					bitmap = BitmapFactory.decodeResource(this.context
							.getResources(),  R.drawable.wc_b_5);
				}

				holder.image_icon.setImageBitmap(bitmap);
				Config.DRINK_DETAIL_BITMAPS.add(bitmap);
			}
		}catch(Exception e){
			// Any exception in the loading steps ends here; the placeholder is set by resource id,
			// so nothing is added to the shared list on this path.
			holder.image_icon.setVisibility(View.VISIBLE);
			if(Config.IS_PAD){
				holder.image_icon.setImageResource(R.drawable.wc_3);
			}else{
				holder.image_icon.setImageResource(R.drawable.wc_b_5);
			}
		}


		
		holder.text_title.setText(data.title);
		holder.text_title.setTag(data.title);
		holder.text_tilte_value.setText(String.valueOf(data.title_value));

		// 设置整体背景样式
		if (position % 2 == 0) {
			// Even rows get white at alpha 5 of 255, odd rows black at alpha 50, so rows 0 and 2
			// look light and rows 1 and 3 darker.
			holder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
		} else {
			holder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
		}


		return convertView;
	}

	public List<DrinkEntity> GetData() {
		return this.list;
	}

	/**
	 * 插入列表数据
	 * 
	 * @param data
	 */
	public void InsertData(List<DrinkEntity> data) {
		this.list.addAll(0, data);
		this.notifyDataSetChanged();
	}

	/**
	 * 新增列表数据
	 * 
	 * @param data
	 */
	public void AddMoreData(List<DrinkEntity> data) {
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}

	public void RemoveData(DrinkEntity vod) {
		int len = this.list.size();
		for (int i = 0; i < len; i++) {
			// Only the first drink with an equal value is removed; the break matters because len
			// was read before the removal.
			if (list.get(i).value == vod.value) {
				list.remove(i);
				DrinksDetailAdapter.this.notifyDataSetChanged();
				break;
			}
		}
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
