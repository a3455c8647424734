package com.evnotro.sztjj.sjsz.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date display.
 */
public class DateUtil {

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm", like the app's other dates.
	 */
	public static String getLastUpdateTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}
}
