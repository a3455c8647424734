package com.evnotro.sztjj.sjsz.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen and system facts sent to the server and used for sizing. Reads only the resources'
 * display metrics, so it may be called from any thread.
 */
public class ScreenUtil {

	public static String screenWidth(Context context) {
		return String.valueOf(getScreenW(context));
	}

	public static String screenHeight(Context context) {
		return String.valueOf(getScreenH(context));
	}

	public static String screenDpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.densityDpi);
	}

	public static String getSDK() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * A large or extra-large screen counts as a pad.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
