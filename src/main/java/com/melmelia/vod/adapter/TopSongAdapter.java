/*
 * Displays a list of songs, each row showing a singer image, the song name and the singer name,
 * and handles the row buttons. The like button saves the song as a favorite through FavoriteDal.
 * The up button, when the network is available and Config.IS_BIND is set, asks UDPService for a
 * request string. That string reaches the handler through sendMessage, and the handler runs a
 * VODThread and turns the reply into a toast. At most one row is expanded to show its operation
 * panel, tracked by the isMore flag on each SongEntity and by morePos.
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

public class TopSongAdapter extends BaseAdapter {

	private Context context;

	private List<SongEntity> list;

	/**
	 * Reassigned on every getView call, so it is only meaningful for the row currently being
	 * bound.
	 */
	private ViewHolder viewHolder = null;

	private ListView listView;

	private LayoutInflater mInflater;

	private UDPService service;
	private Handler cHandler;
	/**
	 * Position of the expanded row, or -1 for none. getView sets it whenever it draws an expanded
	 * entity, and the more button clears it only when collapsing that same row.
	 */
	private int morePos = -1;

	public TopSongAdapter(Context context, List<SongEntity> _list,
			ListView listView) {
		this.context = context;
		this.listView = listView;
		this.list = _list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.service = new UDPService(context);
		cHandler = new Handler();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final SongEntity entity = list.get(position);

		// A recycled row already carries its holder in its tag; a new row is inflated without a
		// parent and gets a holder filled from findViewById.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.new_song_list_item, null);
			viewHolder.singerIconImg = (ImageView) convertView
					.findViewById(R.id.singerIconImg);
			viewHolder.singNameText = (TextView) convertView
					.findViewById(R.id.singNameText);
			viewHolder.songNameText = (TextView) convertView
					.findViewById(R.id.songNameText);
			viewHolder.upBtn = (LinearLayout) convertView
					.findViewById(R.id.upBtn);
			viewHolder.likeBtn = (LinearLayout) convertView
					.findViewById(R.id.likeBtn);
			viewHolder.moreBtn = (ImageButton) convertView
					.findViewById(R.id.moreBtn);
			viewHolder.infoRela = (RelativeLayout) convertView
					.findViewById(R.id.infoRela);
			viewHolder.opRela = (RelativeLayout) convertView
					.findViewById(R.id.opRela);
			convertView.setTag(viewHolder);
		}
		String simplifiedSinger = Tools.convertFirstSinger(entity.SINGER_NAME);
		// The shared Config.TOP_SONG_BITMAPS list and this row's image view are handed to Tools
		// before a new bitmap is decoded. Every bitmap shown below is then added to that list.
		Tools.releaseShownBitmap(viewHolder.singerIconImg, Config.TOP_SONG_BITMAPS);
		final Bitmap singerBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory()
				+ "/melmelia/xlvod/images/resource/singer_name/"
				+ simplifiedSinger
				+ ".jpg");

		// decodeFile returns null when the file named after the first singer cannot be read or
		// decoded, so the row falls back to the bundled photo_small image.
		if (singerBitmap != null) {
			viewHolder.singerIconImg.setImageBitmap(singerBitmap);
			Config.TOP_SONG_BITMAPS.add(singerBitmap);
			viewHolder.singerIconImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.singerIconImg.setVisibility(View.VISIBLE);
			Bitmap singerBitmap2 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.photo_small);
			viewHolder.singerIconImg.setImageBitmap(singerBitmap2);
			Config.TOP_SONG_BITMAPS.add(singerBitmap2);
		}

		viewHolder.songNameText.setText(entity.SONG_NAME);

		viewHolder.singNameText.setText(entity.SINGER_NAME);

		// The position lives in the tag so the listener reads the row's current index at click
		// time. showInfo later finds these views again with findViewWithTag using the same Integer
		// values.
		viewHolder.likeBtn.setTag(position);

		viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				showInfo(index, context.getString(R.string.lab_like));
			}
		});

		viewHolder.upBtn.setTag(position);

		viewHolder.upBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check comes before the binding check, so without a network only the
				// network toast is shown.
				if (!Tools.networkIsAvailable(context)) {
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.sys_network_error));
				} else if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.com_btn_notbind));
				} else {
					int index = Integer.parseInt(v.getTag().toString());
					showInfo(index, context.getString(R.string.lab_order));
				}
			}
		});

		viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both branches clear every isMore flag first, which keeps at most one row
				// expanded. Collapsing leaves all flags false, while expanding then marks only
				// this entity.
				if (entity.isMore) {
					for (SongEntity s : list) {
						s.isMore = false;
					}
					if (morePos == position) {
						morePos = -1;
					}
					notifyDataSetChanged();
				} else {
					for (SongEntity s : list) {
						s.isMore = false;
					}
					notifyDataSetChanged();
					entity.isMore = true;
					notifyDataSetChanged();
				}
			}
		});

		// Even rows get a nearly transparent white (alpha 5) and odd rows a translucent black
		// (alpha 50). For example, position 3 gets argb(50, 0, 0, 0).
		if (entity.isMore) {
			viewHolder.opRela.setVisibility(View.VISIBLE);
			viewHolder.infoRela.setBackgroundColor(context.getResources()
					.getColor(R.color.blue));
			morePos = position;
		} else {
			viewHolder.opRela.setVisibility(View.GONE);
			if (position % 2 == 0) {
				viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255,
						255));
			} else {
				viewHolder.infoRela
						.setBackgroundColor(Color.argb(50, 0, 0, 0));
			}
		}

		return convertView;
	}

	public int getMorePos() {
		return morePos;
	}

	public void setMorePos(int morePos) {
		this.morePos = morePos;
	}

	/* 控制按钮处理 */
	public void showInfo(int position, String btnName) {
		// Any btnName other than the like label is treated as an order request. The empty catch
		// swallows every failure, such as an out-of-range position, so the click simply does
		// nothing.
		try {
			if (btnName.equals(context.getString(R.string.lab_like))) {
				FavoriteDal dal = new FavoriteDal(context);
				long result = dal.InsertLikeSongData(list.get(position).SONG_ID);
				// A positive result means inserted, -99 means the song is already a favorite, and
				// any other value, including 0, is shown as a failure.
				if (result > 0) {
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.lab_like_success));
				} else {
					if (result == -99) {
						ToastUtil.showToastAndCancel(context,
								context.getString(R.string.lab_like_exists));
					} else {
						ToastUtil.showToastAndCancel(context,
								context.getString(R.string.lab_like_failed));
					}
				}
			} else {
				SongEntity selectedSong = list.get(position);

				// The request string is not sent from here; sendMessage passes it to the handler,
				// which starts the thread.
				String value = this.service.appTopSong(selectedSong.SONG_ID);
				sendMessage(value);

				ToastUtil.showToastAndCancel(context,
						context.getString(R.string.lab_like_order));

				// Every view tagged 0 to size-1 that is currently attached is disabled, then
				// re-enabled 1500 ms later on cHandler, to block repeated clicks in that window.
				for (int i = 0; i < list.size(); i++) {
					View image = listView.findViewWithTag(i);
					if (image != null) {
						image.setEnabled(false);
					}
				}
				cHandler.postDelayed(new Runnable() {
					public void run() {
						for (int i = 0; i < list.size(); i++) {
							View image = listView
									.findViewWithTag(i);
							if (image != null) {
								image.setEnabled(true);
							}
						}
					}
				}, 1500);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Kept in a field so the -SONG_ORDER case can call setLife(false) on the thread that the
	 * SONG_ORDER case started.
	 */
	public VODThread myThread;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// SONG_ORDER creates a VODThread with 8801 and this handler, sets its action to
			// -SONG_ORDER and its obj to the request string, and starts it. A message with
			// -SONG_ORDER stops myThread and shows msg.obj as the result.
			switch (msg.what) {
			case Opcode.SONG_ORDER:
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.SONG_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();
				break;
			case -Opcode.SONG_ORDER:
				myThread.setLife(false);
				showMessage(msg.obj.toString());
				break;

			}

		}
	};

	private void sendMessage(String objs) {

		// Posting through the handler runs the thread creation on the handler's looper, not inside
		// the click call.
		final Message msg = handler.obtainMessage();
		msg.what = Opcode.SONG_ORDER;
		msg.obj = objs;
		msg.sendToTarget();
	}

	private void showMessage(String values) {
		// "ERROR" is matched case-sensitively, while "OK" is matched after upper-casing. So "ok"
		// succeeds, and "error ok" also succeeds because the lower-case error text does not match.
		if (values == null || "".equals(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(context,
					context.getString(R.string.lab_order_failed));
		} else {
			if (values.toUpperCase().contains("OK")) {
				ToastUtil.showToastAndCancel(context,
						context.getString(R.string.lab_order_success_top));
			} else {
				ToastUtil.showToastAndCancel(context,
						context.getString(R.string.lab_order_failed));
			}
		}
	}

	/* 得到数据 */
	public List<SongEntity> GetData() {
		return this.list;
	}

	/* 在列表最前插入数据 */
	public void InsertData(List<SongEntity> data) {
		// Prepending shifts each existing row's position up by data.size().
		this.list.addAll(0, data);
		this.notifyDataSetChanged();
	}

	/* 追加数据 */
	public void AddMoreData(List<SongEntity> data) {
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}

	/* 移除第一首同ID的歌曲 */
	public void RemoveData(SongEntity song) {
		// Only the first entry whose SONG_ID equals the song's is removed, and the loop stops
		// there, so its fixed len is never passed after a removal.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (list.get(i).SONG_ID.equals(song.SONG_ID)) {
				list.remove(i);
				notifyDataSetChanged();
				break;
			}

		}
	}

	/* 封装控件 */
	public class ViewHolder {
		ImageView singerIconImg;
		TextView songNameText;
		TextView singNameText;
		LinearLayout upBtn;
		LinearLayout likeBtn;
		ImageButton moreBtn;
		RelativeLayout opRela;
		RelativeLayout infoRela;
	}

}
