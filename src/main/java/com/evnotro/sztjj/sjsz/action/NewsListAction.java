/*
 * Loads a list as a JSON array for a given type, choosing the request by type, and caches the
 * reply in the data store with the current time. Type "8" goes to the leadership URL with no
 * parameters, and "DZQK" goes to the category URL with only the id. Any other type goes to the
 * list URL with the id, page number and page time. Type "1" is cached under the NEWSLIST key and
 * other types under the type itself; the finally block reads from the same key when the array is
 * still empty.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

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
import org.json.JSONArray;

public class NewsListAction {
    private Context mContext = null;

    /**
     * This cache key is used only for type "1"; all other types use the type string as both keys.
     */
    private static final String NEWSLIST = "NEWSLIST";

    public NewsListAction(Context context) {
        this.mContext = context;
    }

    /**
     * 加载新闻列表json对象
     *
     * @param type
     *            栏目
     * @param id
     *            编号
     * @param pageNow
     *            分页
     * @param pageTime
     *            刷新时间标志
     * @return
     * @throws Exception
     */
    public JSONArray loadNewsListJson(String type, String id, String pageNow, String pageTime) throws Exception {
        JSONArray jsonArray = new JSONArray();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时，使用数据库里的数据
            if (NetWorkUtil.netIsOpen(mContext)) {
                HttpClientManager manager = HttpClientManager.getInstance();
                // 领导信息
                if ("8".equals(type)) {
                    manager.setPairs(new ArrayList<>());
                    manager.setUrl(Resources.getLeaderShipServiceURL());
                } else if ("DZQK".equals(type)) {
                    List<BasicNameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("id", id));
                    manager.setPairs(pairs);
                    manager.setUrl(Resources.newsCateURL());
                } else {
                    List<BasicNameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("id", id));
                    pairs.add(new BasicNameValuePair("pageNow", pageNow));
                    pairs.add(new BasicNameValuePair("pageTime", pageTime));
                    manager.setPairs(pairs);
                    manager.setUrl(Resources.newsListURL());
                }
                manager.setContext(mContext);
                manager.setExtraPairs(true);

                Future future = pool.submit(manager);

                if (StringUtil.isNotNull(future.get().toString())) {
                    jsonArray = new JSONArray(future.get().toString());
                    // The cache entry depends only on the type, not on the id or page, so each
                    // successful load replaces the last one for that type; loading page 2 of type
                    // "1" replaces the array stored for page 1.
                    if ("1".equals(type)) {
                        DBUtil.initData(mContext, NEWSLIST, type, jsonArray.toString(), String.valueOf(System
                                .currentTimeMillis()));
                    } else {
                        DBUtil.initData(mContext, type, type, jsonArray.toString(), String.valueOf(System
                                .currentTimeMillis()));
                    }
                }
            }
        } catch (Exception e) {
            // 出错时使用数据库里的数据
        } finally {
            pool.shutdown();
            // Uses the same key choice as the save, so the fallback reads what the last successful
            // load of this type stored.
            if (jsonArray.length() == 0) {
                if ("1".equals(type)) {
                    jsonArray = new JSONArray(DBUtil.getDataStr(mContext, NEWSLIST, type));
                } else {
                    jsonArray = new JSONArray(DBUtil.getDataStr(mContext, type, type));
                }
            }
        }
        return jsonArray;
    }
}
