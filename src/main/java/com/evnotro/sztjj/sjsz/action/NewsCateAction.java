/*
 * Fetches the category list for an id as a JSON array and caches it in the data store under the
 * fixed NEWSCATE key with the id, stamped with the current time in milliseconds. When the network
 * is down, the reply is empty, parsing fails or the array comes back empty, the cached array for
 * the same key and id is parsed and returned instead.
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

public class NewsCateAction {
    private Context mContext = null;

    /**
     * This key is shared by the save and the fallback read, so both must use the same value.
     */
    private static final String NEWSCATE = "NEWSCATE";

    public NewsCateAction(Context context) {
        this.mContext = context;
    }

    /**
     * 加载新闻栏目json对象
     * @param id 栏目id
     * @return
     * @throws Exception
     */
    public JSONArray loadNewsCateJson(String id) throws Exception {
        JSONArray jsonArray = new JSONArray();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // 网络不可用时，使用数据库里的数据
            if (NetWorkUtil.netIsOpen(mContext)) {
                HttpClientManager manager = HttpClientManager.getInstance();
                List<BasicNameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("id", id));
                manager.setPairs(pairs);
                manager.setUrl(Resources.newsCateURL());
                manager.setContext(mContext);
                manager.setExtraPairs(true);

                Future future = pool.submit(manager);
                if (StringUtil.isNotNull(future.get().toString())) {
                    jsonArray = new JSONArray(future.get().toString());
                    DBUtil.initData(mContext,
                            NEWSCATE,
                            id,
                            jsonArray.toString(),
                            String.valueOf(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            // 出错时使用数据库里的数据
        } finally {
            pool.shutdown();
            // This check runs on every exit path; if the stored string fails to parse, the
            // exception goes to the caller.
            if(jsonArray.length() == 0){
                jsonArray = new JSONArray(DBUtil.getDataStr(mContext, NEWSCATE, id));
            }
        }
        return jsonArray;
    }
}
