/*
 * Shows the list of ordered songs and sends delete, move-to-top and play-list requests for it.
 * Delete and top clicks go through showInfo, which puts a request message on the private handler.
 * The handler's positive cases start a VODThread for the request, and its negative cases take the
 * reply and pass it to a showData overload that changes the list. The op field tells
 * showData(String, String) whether the reply is for a delete or a top. A successful top asks for
 * the whole play list, and the reply to that replaces the list with songs looked up by ID.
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
import com.melmelia.vod.dal.SongDal;
import com.melmelia.vod.entity.SongEntity;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.AsyncImageLoader;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

import java.util.ArrayList;
import java.util.List;

/**
 * 已点歌曲
 */
public class OrderSongAdapter extends BaseAdapter {

    /**
     * Holds the VODThread started last. Each reply case calls setLife(false) on whatever thread
     * this field holds at that moment.
     */
    public VODThread myThread;
    /**
     * Holds "del" or "top". showInfo and the reply cases set it, and showData(String, String)
     * reads it to decide whether to remove rows or reload the list.
     */
    private String op = "del";
    private Context context;
    private List<SongEntity> list;
    /**
     * Song IDs are added here on each delete or top click that passes the network and bind checks.
     * A successful delete reply removes its ID again.
     */
    private List<String> numbers = new ArrayList<String>();
    private LayoutInflater mInflater;
    private UDPService service;
    private Handler cHandler;
    /**
     * Shared by all getView calls and reassigned on each one. The click listeners capture entity,
     * not this holder.
     */
    private ViewHolder viewHolder = null;
    private AsyncImageLoader asyncImageLoader;//异步图片加载
    /**
     * Holds the position of the expanded row, or -1. Binding an expanded row sets it, and
     * collapsing that same row resets it.
     */
    private int morePos = -1;//多选的Position

    /**
     * Keeps the caller's list object, so InsertData, AddMoreData, RemoveData and delete replies
     * change the caller's list. This lasts until showData(String) puts a new list from SongDal in
     * the field.
     */
    public OrderSongAdapter(Context c, List<SongEntity> it, ListView listView) {
        context = c;
        list = it;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        service = new UDPService(c);
        cHandler = new Handler();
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
     * A recycled row gets its holder back from its tag; a new row is inflated and its holder is
     * cached as the tag. The listeners are attached again on every bind, so each one captures the
     * entity at this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SongEntity entity = list.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_song_list_item, null);
            viewHolder.singerIconImg = (ImageView) convertView.findViewById(R.id.singerIconImg);
            viewHolder.songNameText = (TextView) convertView.findViewById(R.id.songNameText);
            viewHolder.singerNameText = (TextView) convertView.findViewById(R.id.singerNameText);
            viewHolder.moreBtn = (ImageButton) convertView.findViewById(R.id.moreBtn);
            viewHolder.deleteBtn = (LinearLayout) convertView.findViewById(R.id.deleteBtn);
            viewHolder.likeBtn = (LinearLayout) convertView.findViewById(R.id.likeBtn);
            viewHolder.upBtn = (LinearLayout) convertView.findViewById(R.id.upBtn);
            viewHolder.infoRela = (RelativeLayout) convertView.findViewById(R.id.infoRela);
            viewHolder.opRela = (RelativeLayout) convertView.findViewById(R.id.opRela);
            convertView.setTag(viewHolder);
        }
        if (entity != null) {
            // The icon file is named after the first singer that Tools.convertFirstSinger takes
            // from SINGER_NAME.
            String singerText = Tools.convertFirstSinger(entity.SINGER_NAME);
            Tools.releaseShownBitmap(viewHolder.singerIconImg, Config.ORDER_SONG_BITMAPS);
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/melmelia/xlvod/images/resource/singer_name/" + singerText + ".jpg");
            if (bitmap != null) {
                viewHolder.singerIconImg.setImageBitmap(bitmap);
                // Every bind appends a bitmap to this shared list, and a recycled row's previous
                // one was taken out above.
                Config.ORDER_SONG_BITMAPS.add(bitmap);
                viewHolder.singerIconImg.setVisibility(View.VISIBLE);
            } else {
                // If the singer's file cannot be decoded, photo_small is decoded again on this
                // bind and also added to the shared list.
                viewHolder.singerIconImg.setVisibility(View.VISIBLE);
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_small);
                viewHolder.singerIconImg.setImageBitmap(bmp);
                Config.ORDER_SONG_BITMAPS.add(bmp);
            }

            viewHolder.songNameText.setText(entity.SONG_NAME);
            viewHolder.singerNameText.setText(entity.SINGER_NAME);
            // The tag is set here, but the delete listener uses the SONG_ID of the captured
            // entity, not the tag.
            viewHolder.deleteBtn.setTag(position);
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // Checks the network first, then the bind flag. The ID is added to numbers
                        // only after showInfo has queued the request, and any exception is
                        // silently dropped.
                        if (!Tools.networkIsAvailable(context)) {
                            ToastUtil.showToastAndCancel(context, context
                                    .getString(R.string.sys_network_error));
                        } else {
                            if (!Config.IS_BIND) {
                                ToastUtil.showToastAndCancel(context, context
                                        .getString(R.string.com_btn_notbind));
                                return;
                            }
                            showInfo(entity.SONG_ID, context.getString(R.string.lab_like_delete));
                            numbers.add(entity.SONG_ID);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            viewHolder.upBtn.setTag(position);
            viewHolder.upBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (!Tools.networkIsAvailable(context)) {
                            ToastUtil.showToastAndCancel(context, context
                                    .getString(R.string.sys_network_error));
                        } else {
                            if (!Config.IS_BIND) {
                                ToastUtil.showToastAndCancel(context, context
                                        .getString(R.string.com_btn_notbind));
                                return;
                            }
                            // lab_order is neither the delete title nor the like title, so
                            // showInfo treats this as a move-to-top request.
                            showInfo(entity.SONG_ID, context.getString(R.string.lab_order));
                            numbers.add(entity.SONG_ID);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            viewHolder.likeBtn.setTag(position);
            viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Unlike delete and top, this passes the row position and not a song ID.
                        // For example, tag 3 becomes "3", and showInfo turns that back into
                        // list.get(3).SONG_ID.
                        int pos = (Integer.parseInt(v.getTag().toString()));
                        showInfo(pos + "", context.getString(R.string.lab_like));
                    } catch (Exception e) {
                    }
                }
            });

            viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an expanded row collapses every row and clears morePos if it pointed
                    // here. Tapping any other row clears all flags and marks only this entity. For
                    // example, with row 2 open, tapping row 5 leaves only row 5 marked, and
                    // binding row 5 then sets morePos to 5.
                    if (entity.isMore) {
                        for (SongEntity en : list) {
                            en.isMore = false;
                        }
                        if (morePos == position) {
                            morePos = -1;
                        }
                        notifyDataSetChanged();
                    } else {
                        for (SongEntity en : list) {
                            en.isMore = false;
                        }
                        notifyDataSetChanged();
                        entity.isMore = true;
                        notifyDataSetChanged();
                    }
                }
            });

            //多选操作
            if (entity.isMore) {
                // The expanded row shows the action strip on a blue background and records its
                // position. Other rows alternate: even positions are almost transparent white
                // (alpha 5), odd positions dark grey (alpha 50 black).
                viewHolder.opRela.setVisibility(View.VISIBLE);
                viewHolder.infoRela.setBackgroundColor(context.getResources().getColor(R.color.blue));
                morePos = position;
            } else {
                viewHolder.opRela.setVisibility(View.GONE);
                if (position % 2 == 0) {
                    viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));// 白色
                } else {
                    viewHolder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));// 灰色
                }
            }

        } else {
            // A null entry in the list gives a null row view.
            convertView = null;
        }

        return convertView;
    }

    public int getMorePos() {
        return morePos;
    }

    public void setMorePos(int morePos) {
        this.morePos = morePos;
    }

    /**
     * Chooses the action by comparing title with string resources: the delete title sends
     * ORDER_DEL, the like title writes a favourite, and any other title sends ORDER_TOP. pos is a
     * song ID for delete and top but a row index for like. Exceptions are swallowed.
     */
    public void showInfo(String pos, String title) {
        try {
            if (title.equals(context.getString(R.string.lab_like_delete))) {
                if (!Config.IS_BIND) {
                    ToastUtil.showToastAndCancel(context, context
                            .getString(R.string.com_btn_notbind));
                } else {
                    // The service builds the request text; sendMessage then joins the ID and that
                    // text with '-' for the handler to split.
                    sendMessage(Opcode.ORDER_DEL, pos, service.deleteSongFromDemandsList(pos));
                    op = "del";
                    ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_delete_order));
                }
            } else if (title.equals(context.getString(R.string.lab_like))) {
                FavoriteDal dal = new FavoriteDal(context);
                // The FavoriteDal result decides the toast: above 0 means added, -99 means it
                // already exists, any other value means failure.
                final long success = dal.InsertLikeSongData(list.get(Integer.parseInt(pos)).SONG_ID);
                if (success > 0L) {
                    ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_success));
                } else {
                    if (success == -99L) {
                        ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_exists));
                    } else {
                        ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_failed));
                    }
                }
            } else {
                if (!Config.IS_BIND) { //判断是否绑定
                    ToastUtil.showToastAndCancel(context, context
                            .getString(R.string.com_btn_notbind));
                } else {
                    op = "top";
                    ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_like_order));
                    sendMessage(Opcode.ORDER_TOP, pos, service.makeSongToTop(pos));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packs the song ID and request text into obj as "id-value", with what set to the request
     * code.
     */
    private void sendMessage(int id, String o, String value) {
        Message message = handler.obtainMessage();
        message.what = id;
        message.obj = o + "-" + value;
        message.sendToTarget();
    }

    /**
     * Queues the play-list request only when the network is up; otherwise it shows a toast and
     * sends nothing.
     */
    private void sendMessage(String value) {
        if (!Tools.networkIsAvailable(context)) {
            ToastUtil.showToastAndCancel(context, context
                    .getString(R.string.sys_network_error));
            return;
        } else {
            Message message = handler.obtainMessage();
            message.what = Opcode.ORDERD;
            message.obj = value;
            message.sendToTarget();
        }
    }

    /**
     * Positive codes start a request thread whose action is the negated code. Negative codes
     * handle that thread's reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Opcode.ORDER_DEL: // 删除歌曲
                    // The request runs on a new VODThread whose action is the negated request
                    // code, and the matching negative case handles the reply. The song ID travels
                    // with the reply through replyTo, so that case knows which song it answers.
                    String[] values = msg.obj.toString().split("-");
                    myThread = new VODThread(8801, replyTo(values[0]));
                    myThread.action = -Opcode.ORDER_DEL;
                    myThread.setName(values[0] + "");
                    myThread.obj = values[1];
                    myThread.start(); // start
                    break;
                case -Opcode.ORDER_DEL:
                    // Stops whichever thread myThread holds now, then removes the row that the
                    // reply's song ID names.
                    myThread.setLife(false);
                    // The reply comes as "id-reply" from replyTo, with the id of the song it answers.
                    String[] deleted = msg.obj.toString().split("-", 2);
                    op = "del";
                    showData(deleted[1], deleted[0]);
                    break;
                case Opcode.ORDER_TOP: // 置顶
                    String[] values2 = msg.obj.toString().split("-");
                    myThread = new VODThread(8801, replyTo(values2[0]));
                    myThread.action = -Opcode.ORDER_TOP;
                    myThread.setName(values2[0] + "");
                    myThread.obj = values2[1];
                    myThread.start(); // start
                    break;
                case -Opcode.ORDER_TOP:
                    myThread.setLife(false);
                    String[] topped = msg.obj.toString().split("-", 2);
                    op = "top";
                    // Only the presence of "OK" in the reply matters. It becomes "VOD#TOP_OK" or
                    // "VOD#TOP_ERROR", and only the first contains "OK" when showData checks it.
                    if (topped[1].contains("OK")) { // 执行成功提交执行
                        showData("VOD#TOP_OK", topped[0]);
                    } else { // 执行失败提交执行
                        showData("VOD#TOP_ERROR", topped[0]);
                    }
                    break;
                case Opcode.ORDERD: // 获取已点列表
                    // The play-list thread replies straight to handler without replyTo, so its
                    // reply has no ID prefix.
                    myThread = new VODThread(8801, handler);
                    myThread.action = -Opcode.ORDERD;
                    myThread.obj = (String) msg.obj;
                    myThread.start(); // start
                    break;
                case -Opcode.ORDERD:
                    myThread.setLife(false);
                    String info = msg.obj.toString();
                    showData(info);
                    break;
            }
        }
    };

    /**
     * A handler for one delete or top request: it hands the reply on to handler as "id-reply", so
     * that each reply names its own song even when several requests wait for their replies.
     */
    private Handler replyTo(final String songId) {
        return new Handler() {
            public void handleMessage(Message reply) {
                handler.obtainMessage(reply.what, songId + "-" + reply.obj).sendToTarget();
            }
        };
    }

    /**
     * Ignores null, empty and ERROR replies. The rest is split on '#': field 1 equal to "0" stops
     * here, and field 2 is passed to SongDal.getSongById. For example, "A#0#" changes nothing. On
     * success the field holds a new list, no longer the caller's.
     */
    private void showData(String values) {

        if (values == null || "".equals(values) || values.contains("ERROR")) {
            return;
        }
        String[] numberString = values.split("#");
        if (numberString[1].equals("0")) {
            return;
        }
        SongDal dal = new SongDal(context);
        String ids = numberString[2];
        list = dal.getSongById(ids);
        notifyDataSetChanged();
    }

    /**
     * pos is the song ID of the request that the reply answers. A delete reply removes the matching
     * rows locally; a top reply triggers a full play-list reload instead.
     */
    private void showData(String values, String pos) {

        // A reply that contains neither OK nor ERROR changes nothing and skips the refresh.
        if (values == null || "".equals(values)) {
            return;
        }

        try {
            if (values.contains("OK") || values.contains("ERROR")) {

                if (op.equals("del")) { // 删除
                    if (values.toUpperCase().contains("OK")) {
                        // Scans the list for rows whose SONG_ID equals pos, removes them, drops
                        // the ID from numbers and shows a toast for each removal.
                        for (int i = 0; i < list.size(); i++) {
                            if (pos.equals(list.get(i).SONG_ID)) {
                                list.remove(i);
                                numbers.remove(pos);
                                ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_del_success));
                            }
                        }
                    } else {
                        ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_del_failed));
                    }
                } else {// 置顶
                    if (values.toUpperCase().contains("OK")) {
                        ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_success_top));
                        // A successful top does not reorder rows here; it requests the whole play
                        // list, and the -ORDERD reply replaces the list.
                        sendMessage(service.getPlayList());
                    } else {
                        ToastUtil.showToastAndCancel(context, context.getString(R.string.lab_order_failed));
                    }
                }

                // The shared size is taken right away, before any reload started by a top request
                // has come back.
                Config.ORDER_SONG_SIZE = list.size();
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the live list, so changes the caller makes show up after the next
     * notifyDataSetChanged.
     */
    public List<SongEntity> GetData() {
        return list;
    }

    /**
     * Puts the new items in front of the current rows, keeping their order.
     */
    public void InsertData(List<SongEntity> data) {
        list.addAll(0, data);
        notifyDataSetChanged();
    }

    public void AddMoreData(List<SongEntity> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Matches by SONG_ID and removes only the first match.
     */
    public void RemoveData(SongEntity data) {
        for (int i = 0, size = list.size(); i < size; i++) {
            SongEntity entity = list.get(i);
            if (entity.SONG_ID.equals(data.SONG_ID)) {
                list.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Caches the row's views so recycled rows skip the findViewById calls.
     */
    public class ViewHolder {
        ImageView singerIconImg;
        TextView songNameText;
        TextView singerNameText;
        LinearLayout deleteBtn;
        LinearLayout likeBtn;
        LinearLayout upBtn;
        ImageButton moreBtn;
        RelativeLayout infoRela;
        RelativeLayout opRela;
    }

}
