/*
 * Unpacks a zip archive on the calling thread, blocking it until every entry is written, and
 * reports progress to a handler as it goes. Entries land under destDir at their stored paths, and
 * the archive is closed whether unpacking succeeds or throws.
 */
package com.melmelia.vod.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZIPUtils {

	/**
	 * 解压 zip 中的所有条目到 destDir(保留条目路径),每解出一个条目向 handler 发送 what=2、obj=已解条目数
	 */
	public static void upZipFile(File zip, String destDir, Handler handler) throws Exception {
		ZipFile zipFile = new ZipFile(zip);
		try {
			int count = 0;
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Creating the parent first lets a file entry come before, or without, an
					// entry for its folder.
					out.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					in.close();
				}
				// Folder entries are counted too, so entries "a/", "a/x.jpg" and "b.jpg" send the
				// counts 1, 2 and 3.
				count++;
				Message msg = handler.obtainMessage(2, count);
				// The message is handled on the handler's own thread, so the receiver sees counts
				// while unpacking continues; obj is a boxed Integer.
				handler.sendMessage(msg);
			}
		} finally {
			zipFile.close();
		}
	}
}
