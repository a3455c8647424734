package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.DownloadActivity;
import com.evnotro.sztjj.sjsz.app.AppContext;

public class AppExceptionTest extends ServerTestBase {

	@Test
	public void crashIsUploadedAndARestartScheduled() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppContext);
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(AppException.getInstance(), handler);
		final int before = requestsTo("saveMobileUploadLog.action").size();
		final Thread worker = new Thread("worker");
		final Exception crash = new IllegalStateException("banner failed", new IOException("disk full"));
		long start = System.currentTimeMillis();
		// the handler is called as the VM would call it for the dead worker thread
		assertEquals(0, exitStatusOf(() -> handler.uncaughtException(worker, crash)));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		waitFor(() -> requestsTo("saveMobileUploadLog.action").size() > before);
		String message = lastRequestTo("saveMobileUploadLog.action").field("message");
		assertTrue(message.contains("应用版本：=1.0"));
		assertTrue(message.contains("IllegalStateException: banner failed"));
		assertTrue(message.contains("IOException: disk full"));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= start + 7000);
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(DownloadActivity.class.getName(), restart.getComponent().getClassName());
	}
}
