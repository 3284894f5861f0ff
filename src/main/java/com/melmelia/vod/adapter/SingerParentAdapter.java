/*
 * Lists singers as one row per group from a list of lists, each row headed by the letter
 * SingerNewActivity.getAlpha gives for its first singer's SINGER_PY. Each row holds one freshly
 * inflated cell per singer, showing number, name and a photo read from the singer-name image
 * folder, with a built-in photo when none can be read. Photos are tracked in
 * Config.SINGER_BITMAPS, and those of a recycled row are removed before its cells are dropped.
 * Cell taps go to the hosting SingerNewActivity, so the context passed in must be that activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.activity.vod.SingerNewActivity;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.entity.SingerEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

/**
 * 歌手列表adapter: 每个首字母分组一行,行内每个歌手一格,点击进入歌手的歌曲页
 */
public class SingerParentAdapter extends BaseAdapter {

	private Context context;
	private List<List<SingerEntity>> list;
	private LayoutInflater mInflater;

	public SingerParentAdapter(Context context, List<List<SingerEntity>> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Empties the list the caller passed in, not a copy, so the caller's own data is cleared too.
	 */
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// The item is the whole group list, not a single singer.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.letter_list_item, null);
		}
		List<SingerEntity> group = list.get(position);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		LinearLayout persons = (LinearLayout) convertView.findViewById(R.id.personGridView);
		// Every group must hold at least one singer; an empty group makes get(0) throw.
		alpha.setText(SingerNewActivity.getAlpha(group.get(0).SINGER_PY));
		// The old cells' photos are released while those cells still exist; after removeAllViews
		// they could no longer be reached.
		for (int i = 0; i < persons.getChildCount(); i++)
			Tools.releaseShownBitmap((ImageView) persons.getChildAt(i).findViewById(R.id.image_view), Config.SINGER_BITMAPS);
		persons.removeAllViews();
		for (SingerEntity singer : group) {
			// Passing persons as parent with attach false gives the cell the row's layout params;
			// the cell is attached by addView below.
			View item = mInflater.inflate(R.layout.persongridview_item, persons, false);
			((TextView) item.findViewById(R.id.number)).setText(singer.SINGER_ID);
			((TextView) item.findViewById(R.id.name)).setText(singer.SINGER_NAME);
			ImageView image = (ImageView) item.findViewById(R.id.image_view);
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ Config.TEMP_IMAGES_LOCATION + Config.SINGER_NAME + singer.SINGER_NAME + ".jpg");
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_small);
			}
			image.setImageBitmap(bitmap);
			Config.SINGER_BITMAPS.add(bitmap);
			// The tapped cell is passed on as is; the cast fails if the adapter was built with any
			// other context.
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((SingerNewActivity) context).RedirectSongActivity(v);
				}
			});
			persons.addView(item);
		}
		return convertView;
	}
}
