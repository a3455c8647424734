/*
 * Lets the user choose a category, a year and, for one category, a third value from three
 * spinners, then runs a search with those choices and lists the results; tapping a row opens it.
 * The category listener sets searchType and rebuilds the year spinner from the JSON array in the
 * starting intent. The year listener rebuilds the third spinner when the type is "5" or still
 * unset, and the third spinner's listener stores searchSq. startDzqkSearch hands the three values
 * to a DzqkSearchManager task whose listener flattens the result into list and resultArray, then
 * posts a message so MyHandler binds a new adapter on the main thread.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.DzqkListViewAdapter;
import com.evnotro.sztjj.sjsz.listener.DzqkSearchDataListener;
import com.evnotro.sztjj.sjsz.manager.DzqkSearchManager;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity{
    private ListView search_listview;
    private ProgressDialog pd;
    private RelativeLayout search_back;
    private Button search_btn;
    private DzqkListViewAdapter mAdapter;
    /**
     * Rows backing the list view, one map per result holding index, id, title, publishTime,
     * realTime, ext, sq and nd; it is cleared and refilled in place on each search rather than
     * replaced.
     */
    private ArrayList<Map<String, String>> list;

    //电子期刊
    private String arrayJson;
    /**
     * Parsed from the "array" extra and used only as the source of year choices for each type
     * code.
     */
    private JSONArray searchArray;
    private List<String> yearList;
    private Spinner search_type,search_nd,search_sq;
    private ArrayAdapter<String> typeAdapter,ndAdapter,sqAdapter;

    /**
     * Current selections sent to the search; searchType stays null until the category listener
     * first runs, then holds "5", "6", "7" or "9".
     */
    private String searchType,searchNd,searchSq;
    /**
     * Last non-empty search result, passed whole to the opened screen, where a row's index locates
     * it in this array.
     */
    private JSONArray resultArray;

    private MyHandler myHandler;

    /**
     * Holds the activity weakly so a pending message does not keep it alive; what 0 means results
     * were found, 1 means none or a failure, and 2 only shows the no_title toast.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SearchActivity> mActivty;

        private MyHandler(SearchActivity activity) {
            mActivty = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mActivty.get().pd.dismiss();
                    // A new adapter is built for each result instead of notifying the old one, and
                    // it receives the searchType that was current when the message is handled.
                    mActivty.get().mAdapter = new DzqkListViewAdapter(mActivty.get(), mActivty.get().list, mActivty.get().searchType);
                    mActivty.get().search_listview.setAdapter(mActivty.get().mAdapter);
                    break;
                case 1:
                    mActivty.get().pd.dismiss();
                    // Case 1 still rebinds, so an empty result replaces earlier rows with the
                    // cleared list before the no_data toast.
                    mActivty.get().mAdapter = new DzqkListViewAdapter(mActivty.get(), mActivty.get().list, mActivty.get().searchType);
                    mActivty.get().search_listview.setAdapter(mActivty.get().mAdapter);
                    Toast.makeText(mActivty.get(), R.string.no_data, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mActivty.get(), R.string.no_title, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Created on the main thread in onCreate, so messages sent from the search callback are
        // handled on the UI thread.
        myHandler = new MyHandler(this);
        initView();
        BaseActivity.getInstance().addActivity(this);
    }

    /**
     * 参数初始化
     */
    private void initView() {
        // The caller passes the JSON array as a serializable String. If parsing fails, searchArray
        // stays null and is still passed to dzqkNd below.
        arrayJson = (String)getIntent().getSerializableExtra("array");
        try {
            searchArray = new JSONArray(arrayJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        list = new ArrayList<Map<String, String>>();
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在请求数据，请稍候...");

        search_listview = (ListView)findViewById(R.id.search_listview);
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewItemClick(position);
            }
        });

        search_back = (RelativeLayout)findViewById(R.id.search_back);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_btn = (Button)findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDzqkSearch();
            }
        });

        //电子期刊
        search_type = (Spinner)findViewById(R.id.search_type);
        search_nd = (Spinner)findViewById(R.id.search_nd);
        search_sq = (Spinner)findViewById(R.id.search_sq);

        typeAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkType());
        typeAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
        search_type.setAdapter(typeAdapter);
        search_type.setOnItemSelectedListener(searchTypeOnItemSelectedListener);


        // searchType is still null here, so this first year list is built with a null type; the
        // category spinner's initial selection of position 0 then rebuilds it with type "5".
        ndAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkNd(searchArray,searchType));
        ndAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
        search_nd.setAdapter(ndAdapter);
        search_nd.setOnItemSelectedListener(searchNdOnItemSelectedListener);

        yearList = StringUtil.getList();
        // Seeds the third spinner from the first entry of StringUtil.getList(); when that list is
        // empty the spinner gets neither adapter nor listener here.
        if(!yearList.isEmpty()) {
            sqAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkSq(yearList.get(0)));
            sqAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
            search_sq.setAdapter(sqAdapter);
            search_sq.setOnItemSelectedListener(searchSqOnItemSelectedListener);
        }
    }

    /**
     * dip转换像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 5dp gives
        // 7.5 + 0.5 = 8 instead of truncating to 7; at density 2.0, 205dp gives 410.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //电子期刊(期刊类型)
    AdapterView.OnItemSelectedListener searchTypeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Only position 0 uses the third spinner; for the others it is hidden and the year
            // spinner widened to 205dp with 10dp margins on both sides, otherwise it shrinks to
            // 100dp with only a left margin so both fit on one row.
            if(0 != position) {
                search_sq.setVisibility(View.GONE);

                int width = dip2px(SearchActivity.this,205);
                int height = dip2px(SearchActivity.this,50);
                int top = dip2px(SearchActivity.this,5);
                int left = dip2px(SearchActivity.this,10);
                int right = dip2px(SearchActivity.this,10);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width,height);
                linearParams.setMargins(left, top, right, 0);
                search_nd.setLayoutParams(linearParams);

            }else {
                search_sq.setVisibility(View.VISIBLE);

                int width = dip2px(SearchActivity.this,100);
                int height = dip2px(SearchActivity.this,50);
                int top = dip2px(SearchActivity.this,5);
                int left = dip2px(SearchActivity.this,10);

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width,height);
                linearParams.setMargins(left, top, 0, 0);
                search_nd.setLayoutParams(linearParams);
            }

            // Each position maps to a type code and reloads the year choices for that code;
            // positions 1 to 3 also clear searchNd and searchSq, while position 0 keeps them
            // because its third spinner stays in use. A position above 3 changes nothing.
            if(0 == position) {
                searchType = "5";
                ndAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkNd(searchArray,searchType));
                ndAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                search_nd.setAdapter(ndAdapter);

            }else if(1 == position){
                searchType = "6";
                searchNd = "";
                searchSq = "";
                ndAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkNd(searchArray,searchType));
                ndAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                search_nd.setAdapter(ndAdapter);

            }else if(2 == position){
                searchType = "7";
                searchNd = "";
                searchSq = "";
                ndAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkNd(searchArray,searchType));
                ndAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                search_nd.setAdapter(ndAdapter);
            }else if(3 == position){
                searchType = "9";
                searchNd = "";
                searchSq = "";
                ndAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkNd(searchArray,searchType));
                ndAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                search_nd.setAdapter(ndAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };


    //电子期刊(年度)
    AdapterView.OnItemSelectedListener searchNdOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Takes the displayed year text as the search value, then rebuilds the third spinner's
            // choices for that year only while the type is "5" or not yet set, the cases where
            // that spinner is visible.
            searchNd = ndAdapter.getItem(position);
            if("5".equals(searchType) || searchType == null) {
                sqAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, StringUtil.dzqkSq(searchNd));
                sqAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                search_sq.setAdapter(sqAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    //电子期刊(市区)
    AdapterView.OnItemSelectedListener searchSqOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the value produced by StringUtil.convertVal from the chosen label rather than
            // the label itself.
            searchSq = StringUtil.convertVal(sqAdapter.getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    //电子期刊
    private void startDzqkSearch() {
        DzqkSearchManager manager = new DzqkSearchManager();
        // DzqkSearchTask is an inner class of DzqkSearchManager, so it needs an outer instance; it
        // receives the three current selections, any of which may be null or empty.
        DzqkSearchManager.DzqkSearchTask task = manager.new DzqkSearchTask(SearchActivity.this,searchType,searchNd,searchSq);
        task.execute("");
        task.setDzqkSearchDataListener(new DzqkSearchDataListener() {
            @Override
            public void dzqkSearchListener(JSONArray jsonArray) {
                try {
                    // Cleared in place because the adapter from the previous search holds this
                    // same list object.
                    if (list.size() > 0) {
                        list.clear();
                    }
                    // For each result, index records its position in jsonArray so the opened
                    // screen can find it in resultArray; getString throws if a key is missing,
                    // which falls to the catch and sends 1 with the rows added so far still in
                    // list.
                    if(jsonArray.length() > 0) {
                        // Replaced only when results arrived, so an empty search leaves the
                        // previous resultArray in place.
                        resultArray = jsonArray;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("index",i + "");
                            map.put("id",jsonObject.getString("id"));
                            map.put("title",jsonObject.getString("name"));
                            map.put("publishTime",jsonObject.getString("updateTime"));
                            map.put("realTime",jsonObject.getString("realTime"));
                            map.put("ext",jsonObject.getString("ext"));
                            map.put("sq", StringUtil.convertStr(jsonObject.getString("sq")));
                            map.put("nd",jsonObject.getString("nd"));
                            list.add(map);
                        }
                        myHandler.sendEmptyMessage(0);
                    }else {
                        myHandler.sendEmptyMessage(1);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    //电子期刊(分项点击)
    private void listViewItemClick(int position) {
        Intent intent = new Intent(SearchActivity.this, NewsActivity.class);
        // Reads the row map from the adapter; position comes straight from the list view click.
        Map<String,String> map = (Map<String, String>) mAdapter.getItem(position);
        String ext = map.get("ext");

        // Any ext other than "", "zip" or "rar" opens MuPDFActivity with ACTION_VIEW; for example
        // "pdf" goes there, while "zip" or "" stays with NewsActivity.
        if(!"".equals(ext) && !"zip".equals(ext) && !"rar".equals(ext)) {
            intent = new Intent(SearchActivity.this, MuPDFActivity.class); //pdf阅读
            intent.setAction(Intent.ACTION_VIEW);
        }
        // index is kept as a string in the row map, so it is turned back into an Integer for the
        // extra.
        intent.putExtra("index",Integer.valueOf(map.get("index")));
        intent.putExtra("no",map.get("id"));
        intent.putExtra("title",map.get("title"));
        // The cName label follows the type code; a code outside these four puts no cName extra.
        if("5".equals(searchType)) {
            intent.putExtra("cName","电子期刊 : 统计月讯");
        }else if("6".equals(searchType)) {
            intent.putExtra("cName","电子期刊 : 统计公报");
        }else if("7".equals(searchType)) {
            intent.putExtra("cName","电子期刊 : 普查公报");
        }else if("9".equals(searchType)) {
            intent.putExtra("cName","电子期刊 : 市情市力");
        }
        intent.putExtra("ext",ext);
        // The whole result array goes along with index, letting the next screen reach neighbouring
        // entries.
        intent.putExtra("array",resultArray.toString());
        intent.putExtra("typeId",searchType);
        intent.putExtra("typeName","");
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen itself; returning false for every key reports the event as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
