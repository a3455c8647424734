/*
 * Sends search requests through the HttpClientManager on a one-thread pool and returns the parsed
 * results without caching them. sendSearchMessage hands off to search, which posts the text and
 * area and returns the reply as an array. searchGuid posts a number and a search string with an
 * empty area id, then parses the reply's html field as a JSON object. Each method returns an empty
 * result when there is no network, when the reply is empty or on any exception.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAction {
    private Context mContext = null;

    public SearchAction(Context context) {
        this.mContext = context;
    }

    /**
     * 搜索
     *
     * @param searchText
     *            内容
     * @param searchArea
     *            范围
     */
    public JSONArray sendSearchMessage(String searchText, String searchArea) {
        return search(searchText, searchArea);
    }

    /**
     * 搜索
     * @param searchText
     *            内容
     * @param searchArea
     *            范围
     */
    private JSONArray search(String searchText, String searchArea) {
        JSONArray jsonArray = new JSONArray();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时返回空结果
            if (!NetWorkUtil.netIsOpen(mContext)) {
                // The finally block still shuts the pool down on this early return.
                return jsonArray;
            }
            HttpClientManager manager = HttpClientManager.getInstance();
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("searchText", searchText));
            pairs.add(new BasicNameValuePair("searchArea", searchArea));
            manager.setPairs(pairs);
            manager.setUrl(Resources.searchURL());
            manager.setContext(mContext);
            manager.setExtraPairs(true);

            Future future = pool.submit(manager);
            if (StringUtil.isNotNull(future.get().toString())) {
                jsonArray = new JSONArray(future.get().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pool.shutdown();
        }
        return jsonArray;
    }

    /**
     * 搜索
     * @param no
     *            编号
     * @param searchText
     *            查询内容
     */
    public JSONObject searchGuid(String no, String searchText) {
        JSONObject jsonObject = new JSONObject();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时返回空结果
            if (!NetWorkUtil.netIsOpen(mContext)) {
                return jsonObject;
            }

            HttpClientManager manager = HttpClientManager.getInstance();
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("no", no));
            // The area id is always sent as an empty string.
            pairs.add(new BasicNameValuePair("areaId", ""));
            pairs.add(new BasicNameValuePair("searchStr", searchText));
            manager.setPairs(pairs);
            manager.setUrl(Resources.searchGuidURL());
            manager.setContext(mContext);
            manager.setExtraPairs(true);

            Future future = pool.submit(manager);
            if (StringUtil.isNotNull(future.get().toString())) {
                JSONObject response = new JSONObject(future.get().toString());
                // The reply carries the result as a string in its html field, so JSON is parsed
                // twice: once for the outer object and once for that string; an html value that is
                // not JSON throws, and the empty object is returned.
                String html = response.getString("html");
                jsonObject = new JSONObject(html);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pool.shutdown();
        }
        return jsonObject;
    }
}
