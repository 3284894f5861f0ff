/*
 * Shows favourite songs in a ListView and handles the actions on each row: dropping a song from
 * favourites, asking for a song to be moved to the top, and expanding one row's operation panel.
 * Rows are recycled through a ViewHolder kept in the view tag, and the singer photo comes from a
 * JPEG named after the first singer, with a bundled fallback. A top request goes from showInfo to
 * sendMessage, which posts SONG_ORDER to the handler. The handler starts a VODThread; its
 * -SONG_ORDER case stops that thread and turns the reply text into a toast.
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

/**
 * 
 * list列表控件adapter
 * 
 */
public class FavoriteAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound, so it is only
	 * meaningful during that call.
	 */
	private ViewHolder holder = null;
	private List<SongEntity> list;
	private LayoutInflater mInflater;
	private Context context;
	private UDPService service;
	private ListView listView;
	private Handler cHandler;
	/**
	 * Position of the row whose operation panel is open, or -1 for none; getView records it while
	 * drawing an expanded row.
	 */
	public int morePos = -1;

	public FavoriteAdapter(Context context, List<SongEntity> List,
			ListView listView) {
		this.context = context;
		this.listView = listView;
		this.list = List;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		service = new UDPService(context);

		cHandler = new Handler();
	}

	public class ViewHolder {
		ImageView singerIconImg;
		ImageButton moreBtn;
		TextView singNameText;
		TextView songNameText;
		LinearLayout unLikeBtn;
		LinearLayout upBtn;
		RelativeLayout opRela;
		RelativeLayout infoRela;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final SongEntity data = list.get(position);

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.favorite_song_list_item, null);
			holder.singerIconImg = (ImageView) convertView
					.findViewById(R.id.singerIconImg);
			holder.singNameText = (TextView) convertView
					.findViewById(R.id.singNameText);
			holder.songNameText = (TextView) convertView
					.findViewById(R.id.songNameText);
			holder.upBtn = (LinearLayout) convertView.findViewById(R.id.upBtn);
			holder.unLikeBtn = (LinearLayout) convertView
					.findViewById(R.id.unLikeBtn);
			holder.moreBtn = (ImageButton) convertView
					.findViewById(R.id.moreBtn);
			holder.infoRela = (RelativeLayout) convertView
					.findViewById(R.id.infoRela);
			holder.opRela = (RelativeLayout) convertView
					.findViewById(R.id.opRela);

			convertView.setTag(holder);
		}

		// The photo file is named by Tools.convertFirstSinger's result for SINGER_NAME; a missing
		// file gives null and selects the photo_small placeholder.
		String singerName = Tools.convertFirstSinger(data.SINGER_NAME);
		Tools.releaseShownBitmap(holder.singerIconImg, Config.FAVORITE_BITMAPS);
		Bitmap bitmap = BitmapFactory
				.decodeFile(Environment.getExternalStorageDirectory()
						+ "/melmelia/xlvod/images/resource/singer_name/"
						+ singerName + ".jpg");
		if (bitmap != null) {
			holder.singerIconImg.setImageBitmap(bitmap);
			Config.FAVORITE_BITMAPS.add(bitmap);
			// 显示图片
			holder.singerIconImg.setVisibility(View.VISIBLE);
		} else {
			holder.singerIconImg.setVisibility(View.VISIBLE);
			bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.photo_small);

			holder.singerIconImg.setImageBitmap(bitmap);
			Config.FAVORITE_BITMAPS.add(bitmap);
		}

		holder.songNameText.setText(data.SONG_NAME);
		holder.singNameText.setText(data.SINGER_NAME);

		// The position lives in the tag instead of being captured, so a recycled row's listener
		// reads its latest bind; showInfo also finds these buttons again by this Integer tag.
		holder.unLikeBtn.setTag(position);
		holder.unLikeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int pos = Integer.parseInt(view.getTag().toString());

				showInfo(pos, context.getString(R.string.lab_like_delete));
			}
		});

		holder.upBtn.setTag(position);
		holder.upBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!Config.IS_BIND) {
					ToastUtil.showToastAndCancel(context, context
							.getString(R.string.com_btn_notbind));
				} else {
					int pos = Integer.parseInt(view.getTag().toString());
					showInfo(pos, context.getString(R.string.lab_order));
				}
			}
		});

		// Both branches first clear every isMore flag; expanding then marks only this row, so at
		// most one row is open at a time.
		holder.moreBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (data.isMore) {
					for (SongEntity d : list) {
						d.isMore = false;
					}

					// morePos is reset only when the collapsed row is the recorded one; the next
					// getView pass records any row still expanded.
					if (position == morePos) {
						morePos = -1;
					}

					FavoriteAdapter.this.notifyDataSetChanged();
				} else {
					for (SongEntity d : list) {
						d.isMore = false;
					}

					FavoriteAdapter.this.notifyDataSetChanged();

					data.isMore = true;
					FavoriteAdapter.this.notifyDataSetChanged();
				}
			}
		});

		// The expanded row shows its operations on a blue background; other rows hide the panel
		// and use the alternating light and dark backgrounds.
		if (data.isMore) {
			holder.opRela.setVisibility(View.VISIBLE);
			holder.infoRela.setBackgroundColor(context.getResources().getColor(
					R.color.blue));
			morePos = position;
		} else {
			holder.opRela.setVisibility(View.GONE);

			if (position % 2 == 0) {
				holder.infoRela.setBackgroundColor(Color.argb(5, 255, 255, 255));
			} else {
				holder.infoRela.setBackgroundColor(Color.argb(50, 0, 0, 0));
			}

		}

		return convertView;
	}

	public void showInfo(int position, String title) {
		// Exceptions from either path are caught and ignored, so the user then sees no toast.
		try {
			// Any title other than the lab_like_delete string takes the top-song path, so each
			// click handler picks its action by the string it passes.
			if (!title.equals(context.getString(R.string.lab_like_delete))) {
				/*
				 * 置顶歌曲
				 */
				sendMessage(service.appTopSong(list.get(position).SONG_ID));
				ToastUtil.showToastAndCancel(context, context
						.getString(R.string.lab_like_order));

				// 禁用喜欢控件
				for (int i = 0; i < list.size(); i++) {
					// For each position from 0 to size-1, findViewWithTag returns the first view
					// under the list carrying that Integer tag; it stays disabled until the
					// delayed task re-enables it 1500 ms later.
					View img = listView.findViewWithTag(i);
					if (img != null) {
						img.setEnabled(false);
					}
				}

				cHandler.postDelayed(new Runnable() {

					public void run() {
						// 启用喜欢控件
						for (int i = 0; i < list.size(); i++) {
							View img = listView
									.findViewWithTag(i);
							if (img != null) {
								img.setEnabled(true);
							}
						}
					}
				}, 1500);
			} else {
				FavoriteDal addData = new FavoriteDal(context);
				String[] ids = { String.valueOf(list.get(position).SONG_ID) };
				// The id goes in as a one-element array; a result above zero counts as success.
				long isSuccess = addData.delLikeSong(ids);
				if (isSuccess > 0) {
					ToastUtil.showToastAndCancel(context, context
							.getString(R.string.lab_like_delete_success));
				} else {
					ToastUtil.showToastAndCancel(context, context
							.getString(R.string.lab_like_delete_failed));
				}

				// The row leaves the list whatever the database result was, and every later row
				// moves down one position.
				list.remove(position);
				FavoriteAdapter.this.notifyDataSetChanged();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A SONG_ORDER message carries the request text and starts a VODThread with it. The thread's
	 * action is set to -SONG_ORDER, the case that stops the thread with setLife(false) and passes
	 * msg.obj to showMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Opcode.SONG_ORDER:
				// myThread is replaced on each request, so the -SONG_ORDER case stops whichever
				// thread was started last.
				myThread = new VODThread(8801, handler);
				myThread.action = -Opcode.SONG_ORDER;
				myThread.obj = (String) msg.obj;
				myThread.start();

				break;
			case -Opcode.SONG_ORDER:
				myThread.setLife(false);

				FavoriteAdapter.this.showMessage(msg.obj.toString());
				break;
			}
		}
	};

	public VODThread myThread;

	private void sendMessage(String value) {
		// Without a network, only a toast is shown and nothing is posted to the handler.
		if (!Tools.networkIsAvailable(context)) {
			ToastUtil.showToastAndCancel(context, context
					.getString(R.string.sys_network_error));
		} else {
			Message msg = handler.obtainMessage();
			msg.what = Opcode.SONG_ORDER;
			msg.obj = value;
			msg.sendToTarget();
		}
	}

	private void showMessage(String values) {
		// Null, empty, or text containing "ERROR" (case-sensitive) reports failure; otherwise text
		// containing "OK" in any case, e.g. "ok", reports success; any other reply shows nothing.
		if (values == null || "".equals(values) || values.contains("ERROR")) {
			ToastUtil.showToastAndCancel(context, context
					.getString(R.string.lab_order_failed));
		} else if (values.toUpperCase().contains("OK")) {
			ToastUtil.showToastAndCancel(context, context
					.getString(R.string.lab_order_success_top));
		}
	}

	public List<SongEntity> GetData() {
		return this.list;
	}

	/**
	 * 插入列表数据
	 * 
	 * @param data
	 */
	public void InsertData(List<SongEntity> data) {
		this.list.addAll(0, data);
		this.notifyDataSetChanged();
	}

	/**
	 * 新增列表数据
	 * 
	 * @param data
	 */
	public void AddMoreData(List<SongEntity> data) {
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}

	public void RemoveData(SongEntity vod) {
		int len = this.list.size();
		for (int i = 0; i < len; i++) {
			// SONG_IDs are compared with equals and only the first match is removed; the break
			// matters because len was read before the removal.
			if (list.get(i).SONG_ID.equals(vod.SONG_ID)) {
				list.remove(i);
				FavoriteAdapter.this.notifyDataSetChanged();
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

	public int getMorePos() {
		return morePos;
	}

	public void setMorePos(int morePos) {
		this.morePos = morePos;
	}

}
