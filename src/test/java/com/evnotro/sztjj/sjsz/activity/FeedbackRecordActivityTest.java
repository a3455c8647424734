/*
 * Follows the feedback form to its history screen and back. Each button starts the other screen
 * and finishes the current one. The history list must hold both rows the server gives. Each row's
 * time line is 反馈时间： followed by DateUtil.getLastUpdateTime applied to the row's millisecond
 * value.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.util.DateUtil;

public class FeedbackRecordActivityTest extends ServerTestBase {

	@Test
	public void formOpensHistoryWithRowsAndBack() {
		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		form.findViewById(R.id.btn_feedbackRecord).performClick();
		Intent toHistory = nextStartedActivity();
		assertEquals(FeedbackRecordActivity.class.getName(), toHistory.getComponent().getClassName());
		assertTrue(form.isFinishing());

		// Built with the intent the form started, so the history screen gets whatever extras the
		// form put there.
		FeedbackRecordActivity a = Robolectric.buildActivity(FeedbackRecordActivity.class, toHistory).setup().get();
		ListView list = a.getListView();
		shadowOf(list).populateItems();
		String[][] seeds = { { "指标说明很有帮助，谢谢！", "1456000000000" }, { "希望增加区县数据的查询功能。", "1455000000000" } };
		// Rows are matched by content rather than by position, so row order does not matter, and
		// found must reach exactly 2.
		int found = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String content = ((TextView) row.findViewById(R.id.feedback_record_content)).getText().toString();
			String time = ((TextView) row.findViewById(R.id.feedback_record_time)).getText().toString();
			for (String[] s : seeds)
				if (s[0].equals(content)) {
					// The expected text comes from the app's own formatter, so the check holds
					// whatever default time zone that formatter uses.
					assertEquals("反馈时间：" + DateUtil.getLastUpdateTime(Long.parseLong(s[1])), time);
					found++;
				}
		}
		assertEquals(2, found);

		a.findViewById(R.id.btn_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
