package com.evnotro.sztjj.sjsz.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads that block the calling worker thread.
 */
public class DownloadUtil {

	/**
	 * Downloads the APK at path into the app's external files dir (the private files dir when
	 * there is no external storage), both covered by the app's FileProvider paths, and reports
	 * progress in bytes on pd. Returns the saved file, or null when the download fails.
	 */
	public static File getFileFromServer(Context context, String path, ProgressDialog pd) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (StringUtil.isNull(name) || name.contains("?"))
			name = "update.apk";
		File file = new File(dir, name);
		try {
			download(path, file, pd);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads the file at path and saves it as fileName in the private files dir, where the
	 * pages look for images. Any failure is thrown.
	 */
	public static File getFileFromServer(Context context, String path, String fileName) throws IOException {
		File file = new File(context.getFilesDir(), fileName);
		download(path, file, null);
		return file;
	}

	/**
	 * Saves the file at path into file, reporting progress in bytes on pd when there is one. Any
	 * failure is thrown; a download cut off midway leaves no partial file.
	 */
	private static void download(String path, File file, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			int length = conn.getContentLength();
			if (pd != null && length > 0)
				pd.setMax(length);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					if (pd != null)
						pd.setProgress(total);
				}
			} catch (IOException e) {
				out.close();
				file.delete();
				throw e;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
