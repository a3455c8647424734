/*
 * Shows a system notification for a pushed message and remembers the id of the latest one in the
 * cache SharedPreferences. notice() builds the notification, posts it under the given id, then
 * stores that id. getNoticeId reads it back later and returns 0 if nothing was stored.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.util.Resources;

public class NoticeManager {
	private static final String NOTICEID = "NOTICEID";

	private static NoticeManager noticeManager;

	private NoticeManager() {
	}

	public synchronized static NoticeManager getInstance() {
		if (noticeManager == null) {
			noticeManager = new NoticeManager();
		}
		return noticeManager;
	}

	/**
	 * 推送消息提示
	 * 
	 * @param context
	 * @param noticeId
	 * @param title
	 * @param content
	 */
	public void notice(Context context, final int noticeId, String title, String content) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Tapping fires the default PendingIntent, which wraps an empty Intent. Auto-cancel
		// removes the notification after the tap, and only the default sound is applied.
		builder.setContentTitle(title).setContentText(content).setContentIntent(getDefalutIntent(context, 0)).setAutoCancel(true).setTicker(title).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.icon);

		// Posting with an id that is already shown replaces that notification instead of adding a
		// new one.
		notificationManager.notify(noticeId, builder.build());
		setNoticeId(context, noticeId);
	}

	/**
	 * 获取提示ID
	 * 
	 * @param context
	 */
	public int getNoticeId(Context context) {
		return context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE).getInt(NOTICEID, 0);
	}

	/**
	 * 设置提示ID
	 * 
	 * @param context
	 */
	public void setNoticeId(Context context, int noticeId) {
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Overwrites the single stored id, so only the most recent notice is kept; commit() writes
		// synchronously.
		editor.putInt(NOTICEID, noticeId);
		editor.commit();
	}

	/**
	 * 默认intent
	 * 
	 * @param context
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefalutIntent(Context context, int flags) {
		Intent intent = new Intent();
		// Uses request code 1 with the given flags; notice() passes 0.
		return PendingIntent.getActivity(context, 1, intent, flags);
	}
}
