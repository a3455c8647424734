package com.evnotro.sztjj.sjsz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device identity.
 */
public class MobileUtil {

	/**
	 * Preference file and key of the id made for this install when the device gives none.
	 */
	private static final String SP_DEVICE = "device_info";
	private static final String DEVICE_ID = "DEVICE_ID";

	/**
	 * The phone's IMEI. When it cannot be read (no permission, no phone, or API 29 and later,
	 * where ordinary apps get a SecurityException), ANDROID_ID is used, and failing that an id
	 * made once for this install. Never null.
	 */
	public static synchronized String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			imei = null;
		}
		if (StringUtil.isNull(imei)) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				imei = null;
			}
		}
		if (StringUtil.isNull(imei)) {
			SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
			imei = sp.getString(DEVICE_ID, null);
			if (StringUtil.isNull(imei)) {
				imei = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(DEVICE_ID, imei).commit();
			}
		}
		return imei;
	}
}
