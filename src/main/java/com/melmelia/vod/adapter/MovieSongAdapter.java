/*
 * Binds SongEntity items to rows in a ListView, each showing a singer image, the song and singer
 * names, and a hidden action panel with like and order buttons. The more button keeps at most one
 * row expanded by clearing isMore on every entry and then setting it on the tapped one, and
 * getView records the expanded row in morePos. A like is written straight through FavoriteDal. An
 * order gets a command string from UDPService and posts it to the adapter's own handler, which
 * starts a VODThread and later shows the reply as a toast. Every decoded bitmap is collected in
 * Config.MOVIE_SONG_BITMAPS.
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

public class MovieSongAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private List<SongEntity> list;
	private Context context;
	private UDPService service;
	/**
	 * Shared by every getView call and overwritten on each one, so it only ever holds the holder
	 * of the row bound most recently; the click listeners do not read it.
	 */
	private ViewHolder viewHolder = null;
	private ListView listView;
	private Handler cHandler;
	/**
	 * Index of the row whose action panel is open, or -1 when none is; getView sets it when it
	 * draws an expanded row, and the more button resets it on collapse.
	 */
	private int morePos = -1;
	public VODThread myThread;

	public MovieSongAdapter(Context context, List<SongEntity> list,
			ListView listView)
	{

		this.context = context;
		this.listView = listView;
		this.list = list;

		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.service = new UDPService(this.context);
		// Built with no looper argument, so it posts to the looper of the thread that constructs
		// the adapter; the 1500 ms re-enable runnable in showInfo runs there.
		cHandler = new Handler();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final SongEntity entity = list.get(position);

		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated view.
		if (convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.movie_song_list_item, null);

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

		// The reused row's current image goes to Tools.releaseShownBitmap with the shared list
		// before a new file is decoded. Each new bitmap, whether from the file or the fallback, is
		// then added to that list.
		Tools.releaseShownBitmap(viewHolder.singerIconImg, Config.MOVIE_SONG_BITMAPS);
		// The file is named by SONG_ID under external storage. decodeFile returns null when the
		// file is absent or undecodable, and that case selects the bundled photo_small image.
		Bitmap avatar = BitmapFactory
				.decodeFile(Environment.getExternalStorageDirectory()
						+ "/melmelia/xlvod/images/resource/singer_name/"
						+ entity.SONG_ID + ".jpg");

		if (avatar != null)
		{
			viewHolder.singerIconImg.setImageBitmap(avatar);
			Config.MOVIE_SONG_BITMAPS.add(avatar);
			viewHolder.singerIconImg.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.singerIconImg.setVisibility(View.VISIBLE);
			avatar = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.photo_small);
			viewHolder.singerIconImg.setImageBitmap(avatar);

			Config.MOVIE_SONG_BITMAPS.add(avatar);
		}

		viewHolder.songNameText.setText(entity.SONG_NAME);
		viewHolder.singNameText.setText(entity.SINGER_NAME);

		// The row index is stored as an Integer tag. The handler parses it back, and the order
		// cooldown in showInfo finds these buttons with findViewWithTag(i).
		viewHolder.likeBtn.setTag(position);
		viewHolder.likeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int tempPos = Integer.parseInt(v.getTag().toString());

				showInfo(tempPos,
						context.getString(R.string.lab_like));
			}
		});

		viewHolder.upBtn.setTag(position);
		viewHolder.upBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断是否有网络
				if (!Tools.networkIsAvailable(context))
				{
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.sys_network_error));

					return;
				}
				// Placing an order needs a network and the bound flag; if either check fails, a
				// toast is shown and showInfo is never called.
				if (!Config.IS_BIND)
				{
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.com_btn_notbind));

					return;
				}

				int tempPos = Integer.parseInt(v.getTag().toString());

				showInfo(tempPos,
						context.getString(R.string.lab_order));
			}
		});

		// Collapsing clears isMore on every entry. Expanding clears them all and then marks only
		// this entity, so at most one row is open. Example: row 2 is open and more is tapped on
		// row 5; row 2 becomes false, row 5 true, and redrawing row 5 sets morePos to 5.
		viewHolder.moreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (entity.isMore)
				{
					for (SongEntity item : list)
					{
						item.isMore = false;
					}

					if (morePos == position)
					{
						morePos = -1;
					}
				}
				else
				{
					for (SongEntity item : list)
					{
						item.isMore = false;
					}

					notifyDataSetChanged();

					entity.isMore = true;
				}

				notifyDataSetChanged();
			}
		});

		// An expanded row shows opRela on the blue background. Other rows alternate by parity:
		// even positions get near-transparent white (alpha 5) and odd positions a darker black
		// (alpha 50). Row 3 gets the darker shade.
		if (entity.isMore)
		{
			viewHolder.opRela.setVisibility(View.VISIBLE);
			viewHolder.infoRela.setBackgroundColor(context.getResources()
					.getColor(R.color.blue));

			morePos = position;
		}
		else
		{
			viewHolder.opRela.setVisibility(View.GONE);
			if (position % 2 == 0)
			{
				viewHolder.infoRela.setBackgroundColor(Color.argb(5, 255, 255,
						255));
			}
			else
			{
				viewHolder.infoRela.setBackgroundColor(Color
						.argb(50, 0, 0, 0));
			}
		}
		return convertView;
	}

	/**
	 * 显示相关操作
	 * 
	 * @param position
	 */
	public void showInfo(final int position, String title)
	{
		// The title chooses the action: a title equal to the lab_like string adds a favorite, and
		// any other title sends an order.
		try
		{
			if (title
					.equals(context
							.getString(R.string.lab_like)))
			{
				FavoriteDal fDal = new FavoriteDal(context);

				long result = fDal.InsertLikeSongData(list
						.get(position).SONG_ID);

				// InsertLikeSongData result: a positive value means inserted, -99 means the song
				// is already a favorite, and anything else is reported as a failure.
				if (result > 0)
				{
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.lab_like_success));
				}
				else if (result == -99)
				{
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.lab_like_exists));
				}
				else
				{
					ToastUtil.showToastAndCancel(context,
							context.getString(R.string.lab_like_failed));
				}
			}
			else
			{
				// 下发置顶点歌指令
				String values = service.appTopSong(list
						.get(position).SONG_ID);
				// The command string is not sent from here; sendMessage passes it to handler,
				// which runs the exchange on a VODThread.
				sendMessage(values);

				// 提醒用户之后过来查看
				ToastUtil.showToastAndCancel(context,
						context.getString(R.string.lab_like_order));

				// 延迟cd
				for (int i = 0; i < list.size(); i++)
				{
					// findViewWithTag compares tags with equals, so Integer i finds the first
					// laid-out view tagged with that row index. Rows that are not currently laid
					// out return null and are skipped.
					View tempImg = listView.findViewWithTag(i);

					if (tempImg != null)
					{
						tempImg.setEnabled(false);
					}
				}

				// After 1500 ms the same tag lookup re-enables whichever views carry those tags at
				// that time.
				cHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						for (int i = 0; i < list.size(); i++)
						{
							View tempImg = listView
									.findViewWithTag(i);

							if (tempImg != null)
							{
								tempImg.setEnabled(true);
							}
						}
					}
				}, 1500);
			}

		}
		catch (Exception e)
		{

		}
	}

	// 推送
	private void sendMessage(String msg)
	{
		// obtainMessage sets handler as the target, so sendToTarget queues the message on that
		// handler's looper.
		Message message = handler.obtainMessage();
		message.what = Opcode.SONG_ORDER;
		message.obj = msg;
		message.sendToTarget();
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Opcode.SONG_ORDER:
					// The thread receives this handler and the negated opcode as its action. The
					// -SONG_ORDER case below treats a message with that code as the reply: it
					// stops myThread through setLife(false) and shows the text.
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

	public int getMorePos()
	{
		return morePos;
	}

	public void setMorePos(int morePos)
	{
		this.morePos = morePos;
	}

	/**
	 * ERROR is matched case-sensitively, but OK is matched after upper-casing. Null or empty text
	 * counts as a failure, and text matching neither shows no toast. Example: "ok" gives the
	 * success toast.
	 */
	private void showMessage(String values)
	{
		// 点歌不成功
		if (values == null || "".equals(values) || values.contains("ERROR"))
		{
			ToastUtil.showToastAndCancel(context,
					context.getString(R.string.lab_order_failed));
		}
		else if (values.toUpperCase().contains("OK"))
		{
			ToastUtil.showToastAndCancel(context,
					context.getString(R.string.lab_order_success_top));
		}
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
		return position;
	}

	public List<SongEntity> GetData()
	{
		return list;
	}

	public void InsertData(List<SongEntity> data)
	{
		// Prepends to the same list object the caller passed to the constructor, then redraws.
		list.addAll(0, data);

		notifyDataSetChanged();
	}

	public void AddMoreData(List<SongEntity> data)
	{
		list.addAll(data);

		notifyDataSetChanged();
	}

	public void RemoveData(SongEntity entity)
	{
		int len = list.size();

		for (int i = 0; i < len; i++)
		{
			// Only the first entry with an equal SONG_ID is removed. The loop breaks right after,
			// so the stale len is never used past a removal.
			if (list.get(i).SONG_ID.equals(entity.SONG_ID))
			{
				list.remove(i);

				notifyDataSetChanged();

				break;
			}
		}
	}

	public class ViewHolder
	{
		ImageView singerIconImg;
		TextView songNameText;
		TextView singNameText;
		LinearLayout upBtn;
		LinearLayout likeBtn;
		ImageButton moreBtn;
		RelativeLayout infoRela;
		RelativeLayout opRela;
	}
}
