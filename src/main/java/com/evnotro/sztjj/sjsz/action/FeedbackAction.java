/*
 * Posts a feedback text and a contact string to the feedback endpoint and returns 0 or 1; nothing
 * is stored locally. The shared HttpClientManager is configured with setters and run on a
 * one-thread pool, and the calling thread blocks on the result.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;

/**
 * 动作于反馈界面类
 * 
 */
public class FeedbackAction {

	private Context mContext = null;

	private static final int SUCCESS = 0;
	/**
	 * Derived from SUCCESS, so FAILURE is 1, which matches the documented return codes.
	 */
	private static final int FAILURE = FeedbackAction.SUCCESS + 1;

	public FeedbackAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 发送反馈
	 * 
	 * @param content
	 * @param contact
	 * @return 1：操作失败；0：操作成功；
	 */
	public int sendFeedbackMessage(String content, String contact) {

		return feedback(content, contact);
	}

	/**
	 * 反馈
	 * 
	 * @param content
	 * @param contact
	 * @return 1：操作失败；0：操作成功；
	 */
	private int feedback(String content, String contact) {

		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				HttpClientManager manager = HttpClientManager.getInstance();

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("content", content));
				pairs.add(new BasicNameValuePair("contact", contact));

				manager.setPairs(pairs);
				manager.setUrl(Resources.feedbackURL());
				manager.setContext(mContext);
				manager.setExtraPairs(true);

				future = executorService.submit(manager);

				// Any non-empty reply counts as success; its content is not inspected, so any
				// non-empty body yields 0.
				if (StringUtil.isNotNull(future.get().toString())) {
					return SUCCESS;
				}
			} else {
				return FAILURE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		} finally {
			executorService.shutdown();
		}
		// Reached when the network is up but the reply string is empty.
		return FAILURE;
	}
}
