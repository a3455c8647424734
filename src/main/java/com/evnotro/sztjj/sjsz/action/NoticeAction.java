/*
 * Asks the server for a notice, sending the id that NoticeManager currently holds, and passes any
 * notice that has a title and content on to NoticeManager. The parsed reply is returned whether or
 * not it was passed on. An empty object comes back when there is no network, and also on an empty
 * reply or when parsing fails.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.manager.NoticeManager;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NoticeAction {

    /**
     * 上下文
     */
    private Context mContext = null;

    public NoticeAction(Context context) {
        this.mContext = context;
    }

    /**
     * 通知
     */
    public JSONObject notice() {
        JSONObject jsonObject = new JSONObject();
        ExecutorService pool = Executors.newFixedThreadPool(1);

        try {
            // 网络不可用时返回空对象
            if (!NetWorkUtil.netIsOpen(mContext)) {
                return jsonObject;
            }
            HttpClientManager manager = HttpClientManager.getInstance();
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("id", String.valueOf(NoticeManager.getInstance().getNoticeId(mContext))));
            manager.setPairs(pairs);
            manager.setUrl(Resources.noticeURL());
            manager.setContext(mContext);
            manager.setExtraPairs(true);

            Future future = pool.submit(manager);
            if (StringUtil.isNotNull(future.get().toString())) {
                jsonObject = new JSONObject(future.get().toString());
                // The id is read with getInt only after title and content are confirmed, so a
                // reply without an id throws here and is caught, and the parsed object is still
                // returned.
                if (jsonObject.length() != 0) {
                    if (jsonObject.has("title") && jsonObject.has("content")) {
                        NoticeManager.getInstance().notice(mContext, jsonObject.getInt("id"), jsonObject.getString("title"), jsonObject.getString("content"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pool.shutdown();
        }
        return jsonObject;
    }
}
