/*
 * Loads one news item's JSON for a column number, trying the server first and falling back to the
 * local data store. The stored update time for this number goes with the request. A reply with
 * non-empty content is saved together with its own updateTime, while empty content loads the
 * stored copy instead. The finally block also reads the stored copy whenever the object is still
 * empty, which covers no network, an empty reply and any exception.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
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
import org.json.JSONObject;

public class NewsAction {

    /**
     * 上下文
     */
    private Context mContext = null;

    public NewsAction(Context context) {
        this.mContext = context;
    }

    /**
     * 加载新闻json对象
     * @param no 栏目编号
     * @return
     * @throws Exception
     */
    public JSONObject loadNewsJson(String no) throws Exception {
        JSONObject jsonObject = new JSONObject();
        ExecutorService pool = Executors.newFixedThreadPool(1);

        try {
            // 发现网络不可用时，则在数据库里找数据
            if (NetWorkUtil.netIsOpen(mContext)) {
                HttpClientManager manager = HttpClientManager.getInstance();
                List<BasicNameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("no", no));
                pairs.add(new BasicNameValuePair("updateTime", DBUtil.getDataUpdateTime(mContext, no, Type.NEWS.getType())));
                manager.setPairs(pairs);
                manager.setUrl(Resources.newsURL());
                manager.setContext(mContext);
                manager.setExtraPairs(true);

                Future future = pool.submit(manager);
                if (StringUtil.isNotNull(future.get().toString())) {
                    jsonObject = new JSONObject(future.get().toString());
                    // 如果跟时间比较，新闻内容为空，说明数据跟服务器的相同，则用原来数据库里老数据
                    if (StringUtil.isNotNull(jsonObject.getString("content"))) {
                        // The server's own updateTime is stored with the JSON, and it is what
                        // DBUtil.getDataUpdateTime returns when the next request is built.
                        DBUtil.initData(mContext,
                                no,
                                Type.NEWS.getType(),
                                jsonObject.toString(),
                                jsonObject.getString("updateTime"));
                    } else {
                        jsonObject = new JSONObject(DBUtil.getDataStr(mContext, no, Type.NEWS.getType()));
                    }
                }
            }
        } catch (Exception e) {
            // 出错时使用数据库里的数据
        } finally {
            pool.shutdown();
            // An empty object here means nothing was loaded, so the stored string is parsed
            // instead; if that parse fails, the exception leaves the method as its declared
            // exception.
            if (jsonObject.length() == 0) {
                jsonObject = new JSONObject(DBUtil.getDataStr(mContext, no, Type.NEWS.getType()));
            }
        }
        return jsonObject;
    }
}
