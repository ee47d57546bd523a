/*
 * Small helpers for the app's private files, directory sizes and size formatting. readAll is also
 * what the network helpers use to read replies.
 */
package net.oschina.app.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {

	/** 读取应用私有文件，文件不存在或读取失败时返回"" */
	public static String read(Context context, String fileName) {
		// Any failure, a missing file included, comes back as an empty string.
		try {
			return new String(readAll(context.openFileInput(fileName)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 读出输入流的全部内容并关闭它 */
	public static byte[] readAll(InputStream in) throws IOException {
		// The stream is closed in the finally even when reading fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 写入应用私有文件 */
	public static void write(Context context, String fileName, String content) throws Exception {
		// MODE_PRIVATE replaces the old content, and null content writes an empty file.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 目录的总大小（字节），目录为null或不存在时为0 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long size = 0;
		// listFiles returns null when the directory can't be read, and that counts as 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/** 转换文件大小，如 0KB、12.50KB、3.20MB */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 3355443 bytes / 1048576 = 3.2 gives "3.20MB"; anything under 1048576 stays in
		// KB.
		if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
