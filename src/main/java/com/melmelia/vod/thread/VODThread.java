package com.melmelia.vod.thread;

import android.os.Handler;
import android.os.Message;

import com.melmelia.vod.web.UDPUtils;

public class VODThread extends Thread {

	private String msg;
	private int port = 8811;
	private Handler handler = null;
	public int action = -1;
	public String obj = "";

	private boolean life = true;
	private UDPUtils udp;

	private static Object DATA_LOCK = new Object();

	public VODThread(int port, Handler handler) {

		this.port = port;
		this.handler = handler;
		this.udp = new UDPUtils();
	}

	@Override
	public void run() {

		// obj is read only once here, so it must be set before start().
		this.msg = this.obj;
		boolean isControl = true;

		// Actions are negative, and the id sent is the positive value; default negates any other
		// action.
		switch (this.action) {
		// VOD功能
		case -147:
			comm(147, isControl);
			break;
		case -146: // 点歌
			comm(146, isControl);
			break;
		case -145: // 已点歌曲列表
			comm(145, isControl);
			break;
		case -144: // 服务器断开
			// No-control requests are 144, 112 and 100; all others send with isControl true.
			isControl = false;
			comm(144, isControl);
			break;

		case -112: // 获取屏显歌词(不用休眠)
			isControl = false;
			comm(112, isControl);
			break;
		case -111: // 电子书下载
			comm(111, isControl);
			break;
		case -110: // 顶歌
			comm(110, isControl);
			break;
		case -109: // 切歌
			comm(109, isControl);
			break;
		case -108: // 添加到热播榜
			comm(108, isControl);
			break;
		case -107:
			comm(107, isControl);
			break;
		case -106:
			comm(106, isControl);
			break;
		case -105:
			comm(105, isControl);
			break;
		case -104: // 获取服务器版本号
			comm(104, isControl);
			break;
		case -103: // 服务器连接
			comm(103, isControl);
			break;
		case -102: // 第44个逻辑
			comm(102, isControl);
			break;
		case -101: // 列表日志
			comm(101, isControl);
			break;
		case -100: // 心跳包(不用休眠)
			isControl = false;
			comm(100, isControl);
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
		// The lock is static, so all VODThread instances share it and only one UDP exchange runs
		// at a time.
		synchronized (DATA_LOCK) {

			// 接收数据超时设置
			int decipherTimeout = (int) (2 * 1000);
			if (handlerID == 111) { // 电子书下载
				decipherTimeout = (int) (10 * 1000);
			} else if (handlerID == 103) { // 服务器连接
				decipherTimeout = (int) (5 * 1000);
			} else if (handlerID == 150 || handlerID == 146 || handlerID == 147 || handlerID == 149) {
				decipherTimeout = (int) (5 * 1000);
			}

			String str = "";
			str = udp.sendAndRec(msg, isControl, decipherTimeout, handlerID);

			Message message = handler.obtainMessage();
			// The reply's what is the negated id, which equals the action for the listed cases.
			message.what = -handlerID;

			// An empty reply is sent as "VOD#ERROR", so receivers test that text and never get "".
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
