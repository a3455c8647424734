/*
 * Checks the feedback form. Whitespace-only content gives the content-required toast and sends
 * nothing. Each filled form posts once to mobile.feedback.action and shows the success toast. The
 * recorded requests show the content trimmed and an empty contact sent as an empty field.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

import standin.server.Request;

public class FeedbackActivityTest extends ServerTestBase {

	@Test
	public void sendsFeedbackAndRefusesEmptyContent() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = a.findViewById(R.id.feedback_content_edit);
		EditText contact = a.findViewById(R.id.feedback_contact_edit);
		View submit = a.findViewById(R.id.submit_button);
		int before = requestsTo("mobile.feedback.action").size();

		// Three spaces count as empty, so the content is trimmed before the empty check.
		content.setText("   ");
		submit.performClick();
		idle();
		assertEquals(a.getString(R.string.feedback_content_notnull), latestToast());

		String[][] inputs = { { "希望增加月度数据", "13900000000" }, { " 界面很好 ", "" } };
		for (String[] in : inputs) {
			content.setText(in[0]);
			contact.setText(in[1]);
			// Reset so that waitFor sees only this submission's toast, since the send completes
			// after the click returns.
			ShadowToast.reset();
			submit.performClick();
			waitFor(() -> latestToast() != null);
			assertEquals(a.getString(R.string.success), latestToast());
		}
		List<Request> sent = requestsTo("mobile.feedback.action");
		// before+2 shows that the whitespace-only attempt never reached the server.
		assertEquals(before + 2, sent.size());
		assertEquals("希望增加月度数据", sent.get(before).field("content"));
		assertEquals("13900000000", sent.get(before).field("contact"));
		assertEquals("界面很好", sent.get(before + 1).field("content"));
		assertEquals("", sent.get(before + 1).field("contact"));
	}
}
