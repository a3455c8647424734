/*
 * Shows a web page of indicator categories for one region next to a checkable list of districts,
 * and turns the user's picks into a comparison. The page's scripts call back through the object
 * from js_cate: they fetch category JSON, which is kept in jsonArray, open GuidActivity for one
 * indicator, and hand over the chosen indicator ids and titles. When the page reaches full
 * progress, the handler built in init parses jsonArray into district ids and names, and
 * listhandler shows them through a new adapter. The search icon toggles the right-hand drawer only
 * once indicators are chosen, and the query button checks the network and the ticked districts
 * before starting GuidCompareResultActivity.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.CateAction;
import com.evnotro.sztjj.sjsz.adatper.PeripheryListViewAdapter;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边
 */
public class PeripheryListActivity extends Activity {
    WebView browser = null;
    ProgressDialog pd = null;
    /**
     * Drives the progress dialog from init: 0 shows it, 1 dismisses it and parses the districts, 2
     * only dismisses it.
     */
    Handler handler = null;
    /**
     * Category JSON last returned to the page by loadCateJson. It is written on the JavaScript
     * bridge thread and read by resolveListArea, and stays null until the page asks for it.
     */
    private JSONArray jsonArray;
    private ListView area_list;
    private ArrayList<String> listArea;
    private ArrayList<String> listAreaNo;
    private ArrayList<String> listAreaName;
    private ArrayList<Map<String, String>> listItem;
    private PeripheryListViewAdapter adapter;
    /**
     * Indicator ids handed over by the page through addMobIds; it stays empty until then, and the
     * search icon checks that before opening the drawer.
     */
    private String mobids = "";
    private String id;
    private String parentTitle;
    private TextView periphery_back;
    private TextView periphery_text;
    private ImageView periphery_search;
    private Button periphery_queryBtn;
    private DrawerLayout periphery_drawer;
    private String areaId;
    /**
     * Built by the query thread just before it sends message 2, and read by listhandler when
     * starting the comparison.
     */
    private HashMap<String, String> params;
    private String titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.periphery_list);
        periphery_drawer = (DrawerLayout) findViewById(R.id.periphery_drawer);
        periphery_back = (TextView) this.findViewById(R.id.guidlist_back);
        periphery_back.setOnClickListener(peripheryBackOnClickListener);
        periphery_search = (ImageView) this.findViewById(R.id.periphery_search);
        periphery_search.setOnClickListener(peripherySerachOnClickListener);
        area_list = (ListView) findViewById(R.id.area_list);
        periphery_text = (TextView) findViewById(R.id.periphery_text);
        // id selects the category JSON, loaded as "zb_" + id; title becomes the header and part of
        // the names passed to the next screens; areaId is passed on unchanged to GuidActivity.
        id = getIntent().getStringExtra("id");
        parentTitle = getIntent().getStringExtra("title");
        periphery_text.setText(getIntent().getStringExtra("title"));
        areaId = getIntent().getStringExtra("areaId");
        periphery_queryBtn = (Button) findViewById(R.id.periphery_queryBtn);
        periphery_queryBtn.setOnClickListener(peripheryQueryOnClickListener);
        listArea = new ArrayList<String>();// 区县名称和编号集合
        listAreaNo = new ArrayList<String>();// 区县编号集合
        listAreaName = new ArrayList<String>();// 区县名称集合
        listItem = new ArrayList<Map<String, String>>();// listView展示集合里面放的是Map集合
        // The lists must exist before web_view starts loading, because resolveListArea clears and
        // fills them when the page completes.
        web_view();
        BaseActivity.getInstance().addActivity(this);
    }

    View.OnClickListener peripheryBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener peripherySerachOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No indicator has been chosen in the page yet, so there is nothing to compare: warn
            // instead of opening the drawer.
            if ("".equals(mobids)) {
                Toast.makeText(PeripheryListActivity.this, R.string.compare_dbzb,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (periphery_drawer.isDrawerOpen(Gravity.RIGHT)) {
                periphery_drawer.closeDrawer(Gravity.RIGHT);
            } else {
                periphery_drawer.openDrawer(Gravity.RIGHT);
            }
        }
    };

    View.OnClickListener peripheryQueryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network check runs off the UI thread, and results go back to listhandler by
            // message code so that toasts and the next screen are started on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (NetWorkUtil.netIsOpen(PeripheryListActivity.this)) {
                        // Before the area list is built there is no adapter and nothing ticked.
                        ArrayList<String> checkedIds = adapter == null ? new ArrayList<String>()
                                : adapter.getCheckData();
                        if (checkedIds.isEmpty()) {
                            listhandler
                                    .sendEmptyMessage(3);
                        } else {
                            // Ids are joined with a trailing separator: ticked ids A and B give
                            // "A_B_".
                            String areas = "";
                            for (int i = 0; i < checkedIds.size(); i++) {
                                areas += checkedIds.get(i) + "_";
                            }
                            params = new HashMap<String, String>();
                            params.put("areas", areas);
                            params.put("mobids", mobids);
                            params.put("type", "2");
                            listhandler
                                    .sendEmptyMessage(2);
                        }
                    } else {
                        listhandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler listhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 installs an adapter over the listItem just built by
            // resolveListArea, 1 means no network, 2 starts the comparison from params, 3 means no
            // district is ticked.
            switch (msg.what) {
                case 0:
                    // A new adapter is needed each time because resolveListArea replaces listItem
                    // with a new list instead of refilling the old one.
                    adapter = new PeripheryListViewAdapter(
                            PeripheryListActivity.this, listItem);
                    area_list.setAdapter(adapter);
                    break;
                case 2:// 开始比较
                    // params is always set by the query thread before it sends 2, the only place
                    // that sends that code, so it is filled here.
                    Intent intent = new Intent(PeripheryListActivity.this,
                            GuidCompareResultActivity.class);
                    intent.putExtra("cName", "统计数据 : 周边/" + parentTitle);
                    intent.putExtra("areas", params.get("areas"));
                    intent.putExtra("mobids", params.get("mobids"));
                    intent.putExtra("type", params.get("type"));
                    intent.putExtra("titles", titles);
                    startActivity(intent);
                    break;
                case 1:// 当前手机没有联网
                    Toast.makeText(PeripheryListActivity.this,
                            R.string.no_data, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3:// 当前没有选择对比区县
                    Toast.makeText(PeripheryListActivity.this,
                            R.string.compare_dbcs, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void web_view() {
        browser = (WebView) this.findViewById(R.id.peripheryWebView);
        // The bridge must be registered before the page loads so its scripts can reach it under
        // the name from Resources.getTagCate.
        browser.addJavascriptInterface(js_cate(), Resources.getTagCate());
        // init must run first: loadCateHtml posts to the handler that init creates.
        init(browser);
        loadCateHtml(browser);
    }

    @SuppressLint("HandlerLeak")
    private void init(WebView browser) {
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在请求数据，请稍候...");
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            pd.show();
                            break;
                        case 1:
                            pd.dismiss();
                            resolveListArea();
                            break;
                        case 2:
                            pd.dismiss();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Full progress is taken as the page having loaded. Message 1 then hides the spinner and
        // parses whatever the page has already fetched through loadCateJson.
        WebViewFactory.getWebView(browser).setWebChromeClient(
                new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        if (progress == 100) {
                            handler.sendEmptyMessage(1);
                        }
                        super.onProgressChanged(view, progress);
                    }
                });
    }

    /**
     * Methods of this object are called by the page's JavaScript, which the WebView runs on its
     * own background thread, not on the UI thread.
     */
    private Object js_cate() {
        return new Object() {
            @JavascriptInterface
            public String loadCateJson() throws Exception {
                // The array is kept so resolveListArea can read districts from it after loading,
                // and it is also returned to the page as text.
                jsonArray = new CateAction(PeripheryListActivity.this)
                        .loadCateJson("zb_" + id);
                return jsonArray.toString();
            }

            @JavascriptInterface
            public String loadFilePath() throws Exception {
                // Gives the page the path of the app's private files directory.
                return getFilesDir().getPath();
            }

            @JavascriptInterface
            public void loadGuideline(final String no, final String title,
                                      final String subRegionId, final String industryId) {
                // Starting an activity is posted to the UI thread because this bridge method is
                // called on the WebView's background thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(PeripheryListActivity.this,
                                GuidActivity.class);
                        intent.putExtra("exportCName", "【周边】"
                                + "【" + parentTitle + "】");
                        intent.putExtra("cName", "统计数据 : 周边/" + parentTitle);
                        intent.putExtra("no", no);
                        intent.putExtra("title", title);
                        intent.putExtra("areaId", areaId);// 区县行政区划代码
                        intent.putExtra("subRegionId", subRegionId);// 选择子区域代码
                        intent.putExtra("industryId", industryId);// 选择行业代码
                        startActivityForResult(intent, 1);
                    }
                });
            }

            @JavascriptInterface
            public void addMobIds(String mobIds, String titleNames) throws Exception {
                // Each call replaces the earlier selection instead of merging with it; these
                // values gate the search icon and are passed to the comparison.
                mobids = mobIds;
                titles = titleNames;
            }
        };
    }

    private void loadCateHtml(WebView browser) {
        try {
            // Message 0 shows the spinner before loading; if building the URL or loading throws,
            // message 2 hides it again.
            handler.sendEmptyMessage(0);
            browser.loadUrl(WebViewUtil.getPeripheryCate(PeripheryListActivity.this));
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 解析区域json数据
     */
    private void resolveListArea() {
        try {
            // Progress may reach 100 more than once for a page: each pass starts afresh, and the
            // shown adapter keeps its own list until message 0 replaces it.
            listArea.clear();
            listAreaNo.clear();
            listAreaName.clear();
            listItem = new ArrayList<Map<String, String>>();
            if (jsonArray != null) {
                // Only the first element of the category array is read. Its "guid" array has
                // entries whose "areaArr" value is itself JSON text. An empty array or a missing
                // key throws, and the catch ends the pass with the shown list left as it was.
                JSONObject json = (JSONObject) jsonArray.get(0);
                JSONArray guidArray = (JSONArray) json.get("guid");
                if (guidArray != null) {
                    for (int i = 0; i < guidArray.length(); i++) {
                        json = (JSONObject) guidArray.get(i);
                        listArea.add(json.get("areaArr").toString());
                    }
                }
            }
            Log.d("sjha", listArea.toString());
            // Nothing is shown if the page never called loadCateJson, since jsonArray then stays
            // null and listArea empty.
            if (!listArea.isEmpty()) {
                for (int i = 0; i < listArea.size(); i++) {
                    JSONObject object = new JSONObject(listArea.get(i));
                    // Each areaArr holds comma-separated "no" and "name" strings, split into
                    // parallel arrays, so "1,2,3" gives three ids.
                    String no[] = object.get("no").toString().split(",");
                    String name[] = object.get("name").toString().split(",");
                    // Entries replace one another while each new one has at least as many ids as
                    // the one kept, and the first shorter entry stops the loop. With id counts 3,
                    // 5, 2, 6 the 5-id entry is kept, because 2 ends the loop before 6 is reached.
                    if (!listAreaNo.isEmpty()) {
                        if (listAreaNo.size() > no.length) {
                            break;
                        } else {
                            listAreaNo.clear();
                            listAreaName.clear();
                        }
                    }
                    for (int n = 0; n < no.length; n++) {
                        listAreaNo.add(no[n]);
                    }
                    for (int n = 0; n < name.length; n++) {
                        listAreaName.add(name[n]);
                    }
                }
                // Ids and names are paired by position and the loop runs over the id count, so the
                // name list must have at least as many entries as the id list, or get throws and
                // the catch ends the pass.
                for (int i = 0; i < listAreaNo.size(); i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("id", listAreaNo.get(i));
                    item.put("name", listAreaName.get(i));
                    listItem.add(item);
                }
                // Sent only when districts were found; listhandler then shows the new listItem.
                listhandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any failure while parsing is printed and ends the pass, so the lists may be left
            // partly filled.
            e.printStackTrace();
        }
    }
}
