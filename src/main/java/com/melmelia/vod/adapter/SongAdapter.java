/*
 * Shows songs in a ListView, one song_list_item row each, with a singer photo, like and order
 * buttons, and an options panel opened by the more button. Liking stores the song id through
 * FavoriteDal. Ordering builds a command with UDPService and sends it to an internal Handler,
 * which starts a VODThread; the reply is handled under the negated opcode and shown as a toast.
 * The isMore flag on each entity decides whether a row's panel is open, and morePos records the
 * last expanded position that was drawn.
 */
package com.melmelia.vod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.R;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.dal.FavoriteDal;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.List;

public class SongAdapter extends BaseAdapter {
    
	/**
	 * Held in a field rather than a local, so it refers to whichever row getView bound last.
	 */
	private ViewHolder viewHolder = null;

	
	private Context context = null;
	private ListView listView;
	private List<SongEntity> list=null;

	/**
	 * -1 means no expanded row is recorded; getView sets it whenever it draws a row whose isMore
	 * is true.
	 */
	private int morePos=-1;
	
	private LayoutInflater mInflater;
	private Handler cHandler;	
	
    private UDPService service;
    public VODThread myThread;
    
	public SongAdapter(Context context,List<SongEntity> list,ListView listView) {
		this.context=context;
		this.listView=listView;
		this.list = list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		service=new UDPService(context);	
		// Both handlers are built with no looper argument, so their work runs on the looper of the
		// thread that created the adapter.
		cHandler=new Handler();	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final SongEntity entity=list.get(position);
		
		if(convertView!=null){
			viewHolder = (ViewHolder) convertView.getTag();
			
		}else{
			viewHolder=new ViewHolder();
			convertView = (View) mInflater.inflate(R.layout.song_list_item, null);
			viewHolder.singerIconImg=(ImageView)convertView.findViewById(R.id.singerIconImg);
			viewHolder.singNameText=(TextView)convertView.findViewById(R.id.singNameText);
			viewHolder.songNameText=(TextView)convertView.findViewById(R.id.songNameText);
			viewHolder.upBtn=(LinearLayout) convertView.findViewById(R.id.upBtn);
			viewHolder.likeBtn=(LinearLayout)convertView.findViewById(R.id.likeBtn);
			viewHolder.moreBtn=(ImageButton)convertView.findViewById(R.id.moreBtn);
			viewHolder.infoRela=(RelativeLayout) convertView.findViewById(R.id.infoRela);
			viewHolder.opRela=(RelativeLayout) convertView.findViewById(R.id.opRela);
			
			convertView.setTag(viewHolder);
		}
		
		//主唱照片		
		String singerName=Tools.convertFirstSinger(entity.SINGER_NAME);
		Tools.releaseShownBitmap(viewHolder.singerIconImg, Config.SONG_BITMAPS);
		Bitmap bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + 
				"/melmelia/xlvod/images/resource/singer_name/"+singerName+".jpg");
		if (bitmap != null) {
		    viewHolder.singerIconImg.setImageBitmap(bitmap);
		    Config.SONG_BITMAPS.add(bitmap);
		    viewHolder.singerIconImg.setVisibility(View.VISIBLE);		
		} else {
			viewHolder.singerIconImg.setVisibility(View.VISIBLE);
		    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_small);
			viewHolder.singerIconImg.setImageBitmap(bitmap);
			Config.SONG_BITMAPS.add(bitmap);
		}
		
	    viewHolder.songNameText.setText(entity.SONG_NAME);
		viewHolder.singNameText.setText(entity.SINGER_NAME);

		// The row position is stored as the tag so the listener can read it back, and showInfo
		// later looks views up by these same Integer tags.
		viewHolder.likeBtn.setTag(position);
		viewHolder.likeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos=(Integer) Integer.parseInt(v.getTag().toString());
				showInfo(pos,context.getString(R.string.lab_like));
			}
		});		

		viewHolder.upBtn.setTag(position);
		viewHolder.upBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				// Ordering needs both a network connection and Config.IS_BIND; each missing
				// condition shows its own toast and nothing is sent.
				if(!Tools.networkIsAvailable(context)){
                  ToastUtil.showToastAndCancel(context, context.getString(R.string.sys_network_error));
                }else{
                  if(!Config.IS_BIND){
                  	ToastUtil.showToastAndCancel(context, context.getString(R.string.com_btn_notbind));
                  }else{
                  	int pos=(Integer) Integer.parseInt(v.getTag().toString());
    		        showInfo(pos,context.getString(R.string.lab_order));                
                  }
                }
			}
		});	
		
		viewHolder.moreBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping an expanded row collapses every row and clears morePos if it pointed
				// here. Tapping a collapsed row collapses all others and expands this one: with
				// row 3 open, tapping row 5 leaves only row 5 with isMore true, and its next draw
				// sets morePos to 5.
				if(entity.isMore){
					for(SongEntity info: list){
						info.isMore=false;
					}
					if(morePos==position){
						morePos=-1;
					}
					notifyDataSetChanged();
				}else{
					for(SongEntity info: list){
						info.isMore=false;
					}
					notifyDataSetChanged();	
					entity.isMore=true;
					notifyDataSetChanged();
						
				}				
			}
		});	
		
		// The expanded row gets the blue background in place of the alternating tint, and its
		// options panel is shown.
		if(entity.isMore){
			viewHolder.opRela.setVisibility(View.VISIBLE);
			viewHolder.infoRela.setBackgroundColor(context.getResources().getColor(R.color.blue));
			morePos=position;
		}else{
			viewHolder.opRela.setVisibility(View.GONE);
				if(position%2==0){
					viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
				}
				else{
					viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
				}
		}
		
		return convertView;
	}
	
	public class ViewHolder {
            
        ImageView singerIconImg;		
		TextView songNameText;
		TextView singNameText;
		LinearLayout likeBtn;
		LinearLayout upBtn;
		ImageButton moreBtn;
		
		RelativeLayout infoRela;
		RelativeLayout opRela;
		
	}
	
    //显示信息
    public void showInfo(int position,String title){
        // Any title other than the lab_like string sends an order request, while the like string
        // saves the song as a favourite. Any exception ends the call with no toast.
        try{
    	     //如果不是喜爱歌曲
    	     if(!title.equals(context.getString(R.string.lab_like))) {
    	       //置顶
    	       sendMessage(service.appTopSong(list.get(position).SONG_ID));	
               ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
               // After the command is sent, the view found for each row index tag is disabled. A
               // task posted on cHandler enables them again 1500 ms later.
               for(int i=0;i<list.size();i++){
          			View upBtn = listView.findViewWithTag(i);
          			if(upBtn!=null){
          				upBtn.setEnabled(false);
          			}
                 }
               cHandler.postDelayed(new Runnable(){
            		@Override
        			public void run() {
                        for(int i=0;i<list.size();i++){
               				View upBtn = listView.findViewWithTag(i);
               				if(upBtn!=null){
               					upBtn.setEnabled(true);
               				}
                          }
        			}        			
            		},1500); 
    	     }else{
    	       //将歌曲添加到喜爱歌曲
       		   FavoriteDal dal=new FavoriteDal(context);
               long result=dal.InsertLikeSongData(list.get(position).SONG_ID);  
               // The result picks the toast: above 0 shows success, -99 shows lab_like_exists, and
               // any other value shows failure.
               if(result>0){
         		  ToastUtil.showToastAndCancel(context,context.getString(R.string.lab_like_success));
               }else{
            	 if(result==-99){
            		 ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_exists));
            	 }else{
            		 ToastUtil.showToastAndCancel(context,context.getString(R.string.lab_like_failed));
            	 }
               }
    	     }
     
     }catch(Exception ex){}
    }
    
    private void sendMessage(String values){
        // The command string travels as obj under SONG_ORDER, so the thread is started from
        // handleMessage rather than by the caller.
        Message message=handler.obtainMessage();
        message.what=Opcode.SONG_ORDER;//置顶
        message.obj=values;
        message.sendToTarget();
    }
    
    private Handler handler = new Handler() {
        @Override
	    public void handleMessage(Message msg) {
		     switch (msg.what) {
	           //发送置顶指令
		       case Opcode.SONG_ORDER:
		          // The thread receives this handler and the negated opcode as its action, and the
		          // -SONG_ORDER case below takes the reply. Each SONG_ORDER message replaces
		          // myThread, so setLife(false) acts on the most recently started thread.
		          myThread = new VODThread(8801,this);
		          myThread.action=-Opcode.SONG_ORDER;
		          myThread.obj=(String) msg.obj;
	              myThread.start();
		          break;
		       //服务器返回值处理
	     	   case -Opcode.SONG_ORDER:
	     		  
	     		   myThread.setLife(false);
				   
	     		  showMessage(msg.obj.toString());
	     		  
			   break;
			
		    }
  
    }
};
    
    private void showMessage(String values){
         // Null, empty or text containing ERROR (case-sensitive) shows failure; otherwise text
         // containing OK in any case shows success, and anything else shows nothing. For example,
         // ok succeeds, while Error without OK gives no toast.
         if(values==null||"".equals(values)||values.contains("ERROR")){
          ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_failed));
         }else{
        	 if(values.toUpperCase().contains("OK")){
  			    ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_success_top));
  		     }
       }		      	
    }
    
    //获取数据信息
    public List<SongEntity> GetData(){
    	return list;
    }
    
    //插入数据信息
    public void InsertData(List<SongEntity> listInfo){
    	// New songs go first in their own order, so the row indexes, ids and button tags of
    	// existing rows shift by the number added.
    	list.addAll(0,listInfo);
    	notifyDataSetChanged();
    }
    
    //添加更多数据信息
    public void AddMoreData(List<SongEntity> listInfo){
    	list.addAll(listInfo);
    	notifyDataSetChanged();
    }
    
    public void RemoveData(SongEntity songEntity){
    	// Only the first song with a matching SONG_ID is removed. The loop breaks right after, so
    	// the shrunken list is never indexed past its end, and nothing changes if no song matches.
    	int len = list.size();
    	for (int i = 0; i < len; i++) {
    		SongEntity song = list.get(i);
    		if(song.SONG_ID.equals(songEntity.SONG_ID)){
    			list.remove(i);
    			notifyDataSetChanged();
    			break;
    		}
    	}
    }
    
    public int getMorePos() {
		return morePos;
	}

	public void setMorePos(int morePos) {
		this.morePos = morePos;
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
		// Ids equal row indexes, so they change when songs are inserted or removed.
		return position;
	}
	
}
