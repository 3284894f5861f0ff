/*
 * Performs one UDP request to the server per thread. Before start(), the caller sets action to a
 * negated opcode and obj to the request text. run copies obj into msg and maps action to its
 * positive opcode, clearing isControl for the drink opcodes. comm then sends under a lock shared
 * by all instances and picks a receive timeout by opcode. It posts the reply to the handler with
 * what set to the negated opcode.
 */
package com.melmelia.vod.thread;

import android.os.Handler;
import android.os.Message;

import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.web.UDPUtils;

public class VODThread extends Thread {

	private String msg;
	private int port = 8811;
	private Handler handler = null;
	/**
	 * Negated opcode; it must be set before start(). A value not listed in run still works,
	 * because the default case passes -action on.
	 */
	public int action = -1;
	/**
	 * Request text; run copies it into msg when it begins, so changes after start() may be missed.
	 */
	public String obj = "";

	private boolean life = true;
	private UDPUtils udp;

	/**
	 * Static, so comm calls from every VODThread instance run one after another and never overlap
	 * on the UDP exchange.
	 */
	private static Object DATA_LOCK = new Object();

	public VODThread(int port, Handler handler) {

		this.port = port;
		this.handler = handler;
		this.udp = new UDPUtils();
	}

	@Override
	public void run() {

		this.msg = this.obj;
		// Stays true except for ORDERED_DRINKS, DRINKS_DETAIL and DRINKS, which set it to false
		// before sending.
		boolean isControl = true;

		// Every case passes the same value the default would (-action), so the switch only changes
		// the result where it clears isControl.
		switch (this.action) {
		// VOD功能
		case -Opcode.GET_SONG_SQL:
			comm(Opcode.GET_SONG_SQL, isControl);
			break;
		case -Opcode.GET_SINGER_SQL:
			comm(Opcode.GET_SINGER_SQL, isControl);
			break;
		case -Opcode.BIND_OPEN:
			comm(Opcode.BIND_OPEN, isControl);
			break;
		case -Opcode.ORDERED_DRINKS:
			isControl = false;
			comm(Opcode.ORDERED_DRINKS, isControl);
			break;

		case -Opcode.DRINKS_DETAIL:
			isControl = false;
			comm(Opcode.DRINKS_DETAIL, isControl);
			break;
		case -Opcode.FAVORIT_ALL_ORDER:
			comm(Opcode.FAVORIT_ALL_ORDER, isControl);
			break;
		case -Opcode.SONG_LIST_ORDER:
			comm(Opcode.SONG_LIST_ORDER, isControl);
			break;
		case -Opcode.RANK_LIST_ORDER:
			comm(Opcode.RANK_LIST_ORDER, isControl);
			break;
		case -Opcode.FAVORIT_LIST_ORDER:
			comm(Opcode.FAVORIT_LIST_ORDER, isControl);
			break;
		case -Opcode.ORDER_TOP:
			comm(Opcode.ORDER_TOP, isControl);
			break;
		case -Opcode.ORDER_DEL:
			comm(Opcode.ORDER_DEL, isControl);
			break;
		case -Opcode.FAVORIT_ORDER:
			comm(Opcode.FAVORIT_ORDER, isControl);
			break;
		case -Opcode.SONG_ORDER:
			comm(Opcode.SONG_ORDER, isControl);
			break;
		case -Opcode.BIND: // 服务器连接
			comm(Opcode.BIND, isControl);
			break;
		case -Opcode.ORDERD:
			comm(Opcode.ORDERD, isControl);
			break;
		case -Opcode.CONTROL:
			comm(Opcode.CONTROL, isControl);
			break;
		case -Opcode.DRINKS:
			isControl = false;
			comm(Opcode.DRINKS, isControl);
			break;
		default:
			comm(-action, isControl);
			break;
		}
	}

	/**
	 * 网络访问
	 * 
	 * @param handlerID
	 * @param isControl
	 */
	private void comm(int handlerID, boolean isControl) {
		synchronized (DATA_LOCK) {

			// 接收数据超时设置
			int decipherTimeout = 2 * 1000;
			if (handlerID == Opcode.FAVORIT_ALL_ORDER) {
				decipherTimeout = 10 * 1000;
			} else if (handlerID == Opcode.BIND) { // 服务器连接
				decipherTimeout = 5 * 1000;
			} else if (handlerID == Opcode.GET_PIC_URL || handlerID == Opcode.GET_SINGER_SQL
					|| handlerID == Opcode.GET_SONG_SQL || handlerID == Opcode.GET_TYPE_SQL) {
				decipherTimeout = 5 * 1000;
			}

			// Runs while DATA_LOCK is held, so a second thread's comm waits until this exchange
			// returns.
			String str = udp.sendAndRec(msg, isControl, decipherTimeout, handlerID);

			Message message = handler.obtainMessage();
			// Negating again gives back the caller's original action value, e.g. opcode 5 is
			// posted as what = -5, so the handler can match replies to requests.
			message.what = -handlerID;

			// An empty reply becomes "VOD#ERROR", so the handler always receives a non-empty
			// marker string.
			if (!str.equals(""))
				message.obj = str;
			else
				message.obj = "VOD#ERROR";

			// 发送消息
			message.sendToTarget();
		}
	}

	public boolean isLife() {
		return life;
	}

	public void setLife(boolean life) {
		this.life = life;
	}
}
