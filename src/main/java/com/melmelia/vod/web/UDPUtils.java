/*
 * Sends one command datagram, waits for a single reply and returns it as text. sendAndRec picks
 * the port and destination from the opcode and isControl, encodes the message, then blocks for at
 * most the given timeout. Replies to bind and update requests also record the replying host in
 * static fields (C_SERVER, Config.UPDATE_IP). Later control requests then go straight to the
 * discovered server.
 */
package com.melmelia.vod.web;

import android.util.Log;

import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPUtils {
	private static int D_SEND_PORT = 8811;// 音乐点播命令使用端口
	private static int C_SEND_PORT = 8801;// 所有点餐使用端口
	public static int DOWNLOAD_PORT = 3500;

	public static int U_SEND_PORT = 8801;// 对点餐服务器进行搜索,与点餐端口一致

	private static String D_SERVER = "255.255.255.255";// 音乐服务器
	public static String B_SERVER = "255.255.255.255";// 广播地址
	/**
	 * Starts as the broadcast address and is replaced by the host that answers a BIND request.
	 * Being static, it is shared by every instance.
	 */
	public static String C_SERVER = "255.255.255.255";// 存放获取的服务器IP地址

	private DatagramSocket dSocket = null; // UDP广播连接
	private UDPService service = new UDPService();;

	/**
	 * 发送广播
	 *
	 */
	public String sendAndRec(String msg, boolean isControl, int time, int opcode) {
		int msg_len = 0;
		String result = "";
		try {
			InetAddress local;
			int port = D_SEND_PORT;
			// Update and bind requests are broadcast to 8801, and drink requests are broadcast on
			// the default 8811. Everything else goes to C_SERVER:8801 when isControl is true, or
			// to D_SERVER:8811 otherwise.
			if (opcode == Opcode.GET_PIC_URL || opcode == Opcode.GET_SINGER_SQL || opcode == Opcode.GET_SONG_SQL
					|| opcode == Opcode.GET_TYPE_SQL) {
				port = U_SEND_PORT;
				local = InetAddress.getByName(B_SERVER);
			} else if (opcode == Opcode.BIND_OPEN || opcode == Opcode.BIND) {// 103 根据服务器返回确定点餐服务器地址
				port = C_SEND_PORT;
				local = InetAddress.getByName(B_SERVER);
			} else if (opcode == Opcode.ORDERED_DRINKS || opcode == Opcode.DRINKS || opcode == Opcode.DRINKS_DETAIL) {
				local = InetAddress.getByName(B_SERVER);
			} else {
				if (isControl) {// 若为点餐
					port = C_SEND_PORT;
				}
				if (isControl) {
					local = InetAddress.getByName(C_SERVER);
				} else {
					local = InetAddress.getByName(D_SERVER);
				}

			}
			dSocket = new DatagramSocket();
			DatagramPacket dPacket = null;
			if (opcode == Opcode.BLESS) {
				if (msg == null)
					msg_len = 0;
				else
					msg_len = msg.getBytes("utf-8").length;
				dPacket = new DatagramPacket(msg == null ? new byte[0] : msg.getBytes("utf-8"), msg_len,
						local, port);
			} else {
				if (msg == null)
					msg_len = 0;
				else
					msg_len = msg.getBytes("gb18030").length;
				dPacket = new DatagramPacket(msg == null ? new byte[0] : msg.getBytes("gb18030"), msg_len,
						local, port);
			}

			// DatagramSocket.receive cuts a reply longer than 1024 bytes to the buffer size.
			byte[] buffer = new byte[1024];
			DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

			dSocket.send(dPacket);
			// A time of 0 waits indefinitely. On timeout receive throws, the catch prints it, and
			// the empty result is returned.
			dSocket.setSoTimeout(time);
			dSocket.receive(dp);
			if (dp.getLength() > 0) {
				if (opcode == Opcode.BIND) {
					C_SERVER = dp.getAddress().getHostName();// 获取点餐地址
				} else if (opcode == Opcode.GET_PIC_URL || opcode == Opcode.GET_SINGER_SQL || opcode == Opcode.GET_SONG_SQL
						|| opcode == Opcode.GET_TYPE_SQL) {
					Config.UPDATE_IP = dp.getAddress().getHostName();// 更新服务器IP
				}

				result = new String(dp.getData(), 0, dp.getLength(), "GBK");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (isControl)
				Log.i("msg", "IP地址:" + C_SERVER + ",端口号:" + C_SEND_PORT + "," + "操作信息:"
						+ msg + "," + "获取服务器返回信息:" + result);
			else
				Log.i("msg", "IP地址:" + D_SERVER + ",端口号:" + D_SEND_PORT + "," + "操作信息:"
						+ msg + "," + "获取服务器返回信息:" + result);
			if (dSocket != null)
				dSocket.close();
		}
		return result;
	}
}
