/*
 * Binds NewClassEntity items to type_list_item rows, each showing an icon loaded from external
 * storage by ID, the entity's NAME, and its FLAG as text. Row backgrounds alternate by position,
 * and every decoded bitmap is collected in Config.TYPE_BITMAPS. InsertData and AddMoreData change
 * the caller's list in place and then redraw.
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
import com.melmelia.vod.entity.NewClassEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

public class NewClassAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<NewClassEntity> list;
	private Context context;
	private TypeEnum type;

	public NewClassAdapter(Context context, List<NewClassEntity> list,
			ListView listView, TypeEnum t)
	{
		this.context = context;
		this.list = list;

		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = t;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NewClassEntity entity = list.get(position);
		ViewHolder viewHolder;

		// A recycled row carries its ViewHolder as its tag; only a newly inflated row runs the
		// findViewById lookups.
		if (convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.type_list_item, null);

			viewHolder.image_icon = (ImageView) convertView
					.findViewById(R.id.type_item_icon);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.type_item_title);
			viewHolder.text_tilte_value = (TextView) convertView
					.findViewById(R.id.type_item_title_value);
			viewHolder.infoRela = (RelativeLayout) convertView
					.findViewById(R.id.infoRela);

			convertView.setTag(viewHolder);
		}

		// The reused row's current icon goes to Tools.releaseShownBitmap with TYPE_BITMAPS before
		// a new one is decoded.
		Tools.releaseShownBitmap(viewHolder.image_icon, Config.TYPE_BITMAPS);
		// The icon file is named by the entity's ID. A null result from decodeFile (missing or
		// undecodable file) falls back to the bundled class2 image, and both cases add the bitmap
		// to TYPE_BITMAPS.
		Bitmap avatar = BitmapFactory
				.decodeFile(Environment.getExternalStorageDirectory()
						+ "/melmelia/xlvod/images/resource/cls_new/"
						+ entity.ID + ".jpg");

		if (avatar != null)
		{
			viewHolder.image_icon.setImageBitmap(avatar);
			Config.TYPE_BITMAPS.add(avatar);
			viewHolder.image_icon.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.image_icon.setVisibility(View.VISIBLE);
			avatar = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.class2);
			viewHolder.image_icon.setImageBitmap(avatar);
			Config.TYPE_BITMAPS.add(avatar);
		}

		viewHolder.text_title.setText(entity.NAME);
		// FLAG is converted with String.valueOf so that setText gets a string and does not treat
		// it as a resource id.
		viewHolder.text_tilte_value.setText(String.valueOf(entity.FLAG));

		// Even positions get near-transparent white (alpha 5) and odd positions darker black
		// (alpha 50); row 4, for example, gets the light shade.
		if (position % 2 == 0)
		{
			viewHolder.infoRela
					.setBackgroundColor(Color.argb(5, 255, 255, 255));
		}
		else
		{
			viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0,
					0));
		}
		return convertView;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it changes whenever InsertData prepends rows.
		return position;
	}

	public List<NewClassEntity> GetData()
	{
		return list;
	}

	public void InsertData(List<NewClassEntity> data)
	{
		list.addAll(0, data);

		notifyDataSetChanged();
	}

	public void AddMoreData(List<NewClassEntity> data)
	{
		list.addAll(data);

		notifyDataSetChanged();
	}

	public class ViewHolder
	{
		ImageView image_icon;
		TextView text_title;
		TextView text_tilte_value;
		RelativeLayout infoRela;
	}
}
