/*
 * Shows the ordered drinks as rows with an icon, a title, a title value and alternating
 * backgrounds. Each icon is read from external storage under the drink's number. If it cannot be
 * decoded, a bundled drawable chosen by Config.IS_PAD is used. Each decoded bitmap joins the
 * shared Config.ORDERED_DRINK_BITMAPS. The list given to the constructor is kept, and InsertData,
 * AddMoreData and RemoveData change it in place.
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
 * 已点饮料
 */
public class OrderedDrinksAdapter extends BaseAdapter {

    private Context context;
    private List<DrinkEntity> list;
    private LayoutInflater mInflater;

    /**
     * Stores the caller's list object itself, so changes made here reach the caller's list.
     */
    public OrderedDrinksAdapter(Context c, List<DrinkEntity> it,  ListView listView) {
        context = c;
        list = it;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
     * The holder is local here. A recycled row gets it back from its tag, and a new row is
     * inflated and caches it as the tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final DrinkEntity entity = list.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ordered_drink_list_item, null);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.text_tilte_value = (TextView) convertView.findViewById(R.id.item_title_value);
            viewHolder.text_value = (TextView) convertView.findViewById(R.id.item_value);
            viewHolder.infoRela = (RelativeLayout) convertView.findViewById(R.id.infoRela);
            viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.drink_icon);
            convertView.setTag(viewHolder);
        }

        // If decoding throws, the catch block sets the drawable by resource ID, and nothing is
        // added to the shared bitmap list on that path.
        try {
            Tools.releaseShownBitmap(viewHolder.image_icon, Config.ORDERED_DRINK_BITMAPS);
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/melmelia/xlvod/images/resource/drink/" + entity.number + ".jpg");
            if (bitmap != null) {
                viewHolder.image_icon.setImageBitmap(bitmap);
                // Each bind appends to this shared list; a recycled row's previous bitmap was taken
                // out above.
                Config.ORDERED_DRINK_BITMAPS.add(bitmap);
                viewHolder.image_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image_icon.setVisibility(View.VISIBLE);
                // On tablets (Config.IS_PAD) wc_3 is used, otherwise wc_b_5, the same choice the
                // catch block makes.
                Bitmap bmp = null;
                if (Config.IS_PAD) {
                    bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.wc_3);
                } else {
                    bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.wc_b_5);
                }
                viewHolder.image_icon.setImageBitmap(bmp);
                Config.ORDERED_DRINK_BITMAPS.add(bmp);
            }
        } catch (Exception e) {
            viewHolder.image_icon.setVisibility(View.VISIBLE);
            if (Config.IS_PAD) {
                viewHolder.image_icon.setImageResource(R.drawable.wc_3);
            } else {
                viewHolder.image_icon.setImageResource(R.drawable.wc_b_5);
            }
        }


        viewHolder.text_title.setText(entity.title);
        // The title is also stored as the text view's tag.
        viewHolder.text_title.setTag(entity.title);
        viewHolder.text_tilte_value.setText(String.valueOf(entity.title_value));
        // Even positions are almost transparent white (alpha 5) and odd positions dark grey (alpha
        // 50 black); for example, position 3 is grey.
        if (position % 2 == 0) {
            viewHolder.infoRela.setBackgroundColor(Color.argb(5,255,255,255));//白色
        } else {
            viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));//灰色
        }

        return convertView;
    }

    public List<DrinkEntity> GetData() {
        return list;
    }

    public void InsertData(List<DrinkEntity> data) {
        list.addAll(0, data);
        notifyDataSetChanged();
    }

    public void AddMoreData(List<DrinkEntity> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Compares value with == and removes only the first match, then stops.
     */
    public void RemoveData(DrinkEntity data) {
        for (int i = 0, size = list.size(); i < size; i++) {
            DrinkEntity entity = list.get(i);
            if (entity.value == data.value) {
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Caches the row's views so a recycled row can be bound without looking them up again.
     */
    public class ViewHolder {
        ImageView image_icon;
        TextView text_title;
        TextView text_tilte_value;
        TextView text_value;
        RelativeLayout infoRela;
    }

}
