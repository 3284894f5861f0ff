/*
 * Shows the popular-song categories as rows with an icon, the category NAME and VALUE1, on
 * alternating backgrounds. The icon comes from external storage under the category ID, with a
 * bundled fallback, and the adapter works on the caller's list in place.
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
import com.melmelia.vod.entity.PopClassEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

/**
 * 流行的歌曲分类
 */
public class PopClassAdapter extends BaseAdapter {

    private Context context;
    private List<PopClassEntity> list;
    private LayoutInflater mInflater;

    /**
     * Keeps the caller's list object, so InsertData and AddMoreData change the caller's list.
     */
    public PopClassAdapter(Context c, List<PopClassEntity> it, ListView listView) {
        context = c;
        list = it;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * A recycled row gets its holder back from its tag; a new row is inflated from type_list_item
     * and caches the holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final PopClassEntity entity = list.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.type_list_item, null);
            viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.type_item_icon);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.type_item_title);
            viewHolder.text_tilte_value = (TextView) convertView.findViewById(R.id.type_item_title_value);
            viewHolder.infoRela = (RelativeLayout) convertView.findViewById(R.id.infoRela);
            convertView.setTag(viewHolder);
        }
        // Passes this row's image view and the shared list to the release helper before a new icon
        // is set.
        Tools.releaseShownBitmap(viewHolder.image_icon, Config.TYPE_BITMAPS);
        // The icon file is named after entity.ID under cls_pop; when it cannot be decoded, class5
        // is used instead. Either bitmap is appended to the shared Config.TYPE_BITMAPS on every
        // bind, in place of the one a recycled row showed.
        final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/melmelia/xlvod/images/resource/cls_pop/" + entity.ID + ".jpg");
        if (bitmap != null) {
            viewHolder.image_icon.setImageBitmap(bitmap);
            Config.TYPE_BITMAPS.add(bitmap);
            viewHolder.image_icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image_icon.setVisibility(View.VISIBLE);
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.class5);
            viewHolder.image_icon.setImageBitmap(bmp);
            Config.TYPE_BITMAPS.add(bmp);
        }
        viewHolder.text_title.setText(entity.NAME);
        // VALUE1 goes through String.valueOf, so any value type shows as text.
        viewHolder.text_tilte_value.setText(String.valueOf(entity.VALUE1));
        // Even positions are almost transparent white (alpha 5) and odd positions dark grey (alpha
        // 50 black); for example, position 0 is white.
        if (position % 2 == 0) {
            viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));//白色
        } else {
            viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));//灰色
        }

        return convertView;
    }

    public List<PopClassEntity> GetData() {
        return list;
    }

    /**
     * Adds the new categories in front of the current rows, keeping their order, and redraws.
     */
    public void InsertData(List<PopClassEntity> data) {
        list.addAll(0, data);
        notifyDataSetChanged();
    }

    /**
     * Adds the new categories after the current rows and redraws.
     */
    public void AddMoreData(List<PopClassEntity> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById calls.
     */
    public class ViewHolder {
        ImageView image_icon;
        TextView text_title;
        TextView text_tilte_value;
        RelativeLayout infoRela;
    }

}
