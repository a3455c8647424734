package com.evnotro.sztjj.sjsz.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's private files dir.
 */
public class FileUtil {

	/**
	 * Writes content as UTF-8 into fileName in the private files dir, replacing what was there.
	 */
	public static void writeFile(Context context, String fileName, String content) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
