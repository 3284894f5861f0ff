/*
 * Binds song categories to type_list_item rows for a ListView: recycled rows keep their ViewHolder
 * in the tag. Each category image is loaded from external storage by entity ID, with class5 as the
 * fallback. Each row shows its NAME and VALUE over an alternating background. Decoded bitmaps go
 * into the shared Config.TYPE_BITMAPS list, and InsertData and AddMoreData change the caller's
 * list in place and then redraw.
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
import com.melmelia.vod.entity.SongClassEntity;
import com.melmelia.vod.util.Tools;

import java.util.List;

public class SongClassAdapter extends BaseAdapter {
            
        private Context context = null;
	/**
	 * The caller's list is stored by reference, so changes made here are seen by whoever passed it
	 * in.
	 */
	private List<SongClassEntity> list=null;
	private LayoutInflater mInflater;
	
	private TypeEnum type;
	
	public SongClassAdapter(Context context,List<SongClassEntity> list,ListView listView,TypeEnum type) {
		this.context=context;
		this.list = list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	
		this.type=type;
				
	}
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal row indexes, so they shift after InsertData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SongClassEntity entity=list.get(position);	
		ViewHolder viewHolder = null;
		if(convertView!=null){
			viewHolder = (ViewHolder) convertView.getTag();
			
		}else{
			viewHolder=new ViewHolder();
			convertView = (View) mInflater.inflate(R.layout.type_list_item, null);
			viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.type_item_icon);
			viewHolder.text_title=(TextView) convertView.findViewById(R.id.type_item_title);
			viewHolder.text_tilte_value=(TextView) convertView.findViewById(R.id.type_item_title_value);
			viewHolder.infoRela=(RelativeLayout) convertView.findViewById(R.id.infoRela);
			
			convertView.setTag(viewHolder);
		}
		
		// If the release or the decode throws, the catch sets the class5 resource directly, and no
		// bitmap is added to TYPE_BITMAPS in that case.
		try{
		    Tools.releaseShownBitmap(viewHolder.image_icon, Config.TYPE_BITMAPS);
		    // decodeFile returns null for a missing or undecodable file, which picks the class5
		    // fallback in the else branch.
		    Bitmap bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+"/melmelia/xlvod/images/resource/cls_song/"+entity.ID+".jpg");
			if (bitmap != null) {
			   			viewHolder.image_icon.setImageBitmap(bitmap);
			   			Config.TYPE_BITMAPS.add(bitmap);
			   			viewHolder.image_icon.setVisibility(View.VISIBLE);
				
			} else {
				        viewHolder.image_icon.setVisibility(View.VISIBLE);
				        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.class5);
						viewHolder.image_icon.setImageBitmap(bitmap);
						
						Config.TYPE_BITMAPS.add(bitmap);
				}
			
			
		}catch(Exception ex){
			viewHolder.image_icon.setVisibility(View.VISIBLE);
			viewHolder.image_icon.setImageResource(R.drawable.class5);
		}
		
		
		viewHolder.text_title.setText(entity.NAME);
		viewHolder.text_tilte_value.setText(String.valueOf(entity.VALUE));
		
		// Even rows get alpha 5 white and odd rows alpha 50 black, so row 4 is light and row 7 is
		// dark.
		if(position%2==0){
			viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
			}
				else{
			viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
		}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView image_icon; //图标
		TextView text_title;//标题
		TextView text_tilte_value;//值
		RelativeLayout infoRela; 
		
	}
	
	//获取数据信息
	public List<SongClassEntity> GetData()
	{
			return list;
	}
	//插入数据信息
	public void InsertData(List<SongClassEntity> listInfo)
	{
			// Existing items move down by the size of listInfo: inserting two items into [a, b]
			// gives [new1, new2, a, b].
			list.addAll(0,listInfo);
			this.notifyDataSetChanged();
	}
	//添加更多数据信息
	public void AddMoreData(List<SongClassEntity> listInfo)
	{
		list.addAll(listInfo);
		this.notifyDataSetChanged();
	}

	
}
