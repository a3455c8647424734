/*
 * Loads a two-level JSON menu on a background thread, shows it in an expandable list, and, in the
 * "1" layout, lets the user pick up to three entries to compare as a chart. onCreateView inflates
 * the view once and calls lazyLoad. lazyLoad runs initView, which wires the widgets and starts the
 * loader thread. The thread fills groupArray and childArray and posts numbered messages to the
 * Handler. All list binding and all toasts happen there on the looper thread. Ticking children
 * fills listViewArray and refills the period spinners, and the compare button turns that selection
 * into a params map for the result activity.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.activity.GuidCompareResultActivity;
import com.evnotro.sztjj.sjsz.adatper.ExpandableAdapter;
import com.evnotro.sztjj.sjsz.adatper.GuidCompareListViewAdapter;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuidCompareFragment extends BaseFragment {

    /**
     * Read from the arguments on every onCreateView; "1" selects the chart-selection layout and
     * its listeners, and any other value selects the plain list layout with no click handling.
     */
    private String type;
    private Context context = null;

    private View view = null;
    /**
     * Set once the view is inflated, so lazyLoad knows findViewById calls can succeed.
     */
    private boolean isPrepared;
    /**
     * Becomes true only in message 0, so a failed load (message 1) leaves it false and a later
     * lazyLoad can run initView again.
     */
    private boolean hasLoadedOnce;
    private ExpandableListView listView;
    private ExpandableAdapter adapter;
    /**
     * Parallel to childArray: element i of childArray holds the child maps of group i. Both are
     * filled on the worker thread and handed to the adapter only when message 0 arrives.
     */
    private ArrayList<Map<String, String>> groupArray;
    private ArrayList<List<Map<String, String>>> childArray;
    private List<Map<String, String>> listChild;
    private GuidCompareListViewAdapter listViewAdapter;
    private ArrayList<Map<String, String>> listViewArray;
    /**
     * Maps a group id to that group's raw "bgq" JSON string. It is looked up with the ticked row's
     * parent_id to refill the period spinners.
     */
    private HashMap<String, String> mapBgq;
    private ArrayList<String> listTbuni;
    /**
     * Start and end period text with every 年 and 月 removed, set only by the spinner listeners, so
     * they stay null until a spinner reports a selection.
     */
    private String s_bgq;
    private String e_bgq;
    /**
     * One list shared by both period spinner adapters, so clearing and refilling it updates both
     * spinners.
     */
    private ArrayList<String> listBgq;
    private ArrayAdapter<String> sjfwcAdapter;
    private ArrayAdapter<String> sjfwdAdapter;
    private HashMap<String, String> params;
    private DrawerLayout drawer_layout;
    private Spinner zbxz_tblx;
    private String tblxType;
    private ArrayAdapter<String> tblxAdapter;
    private Spinner zbxz_sjfw_c;
    private Spinner zbxz_sjfw_d;
    private Button ksdb_btn;
    private TextView zbxz_text;
    private ListView zbxz_list_right;
    /**
     * Number of ticked children. The child click handler reverts any tick that would push it above
     * 3.
     */
    private int count;
    private ArrayList<String> listBgqlx;
    private ProgressDialog pd;
    // 比对结果
    private String guidResult;

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment. Worker-thread and click-handler results reach the views only through these message
     * codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 绑定原始表列表 ExpandableListView
                    // pd is built in initView before startThread shows it, so messages 0 and 1
                    // always find it.
                    pd.dismiss();
                    hasLoadedOnce = true;
                    adapter = new ExpandableAdapter(context, groupArray, childArray);
                    listView.setAdapter(adapter);
                    break;
                case 1:
                    pd.dismiss();
                    Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
                    break;
                case 2: // 绑定已选择的原始表ListView
                    // Built once over the same listViewArray object, so later additions and
                    // removals only need notifyDataSetChanged through message 3.
                    listViewAdapter = new GuidCompareListViewAdapter(context, listViewArray, "1");
                    zbxz_list_right.setAdapter(listViewAdapter);
                    break;
                case 3:
                    // Sent only after the click handler has seen a non-null listViewAdapter, so
                    // the adapter exists here.
                    listViewAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    Toast.makeText(context, R.string.not_bgq, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // 页面跳转
                    Intent intent = new Intent(getActivity(), GuidCompareResultActivity.class);
                    // params is a HashMap, which is Serializable, so it travels in the intent as a
                    // serializable extra.
                    intent.putExtra("params", params);
                    intent.putExtra("type", "1");
                    getActivity().startActivity(intent);
                    break;
                case 6:
                    Toast.makeText(context, R.string.compare_dbzb, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        type = getArguments().getString("type");
        // The inflated view is cached in the field and reused across calls, so inflation and
        // lazyLoad happen only the first time.
        if (view == null) {
            context = inflater.getContext();
            if ("1".equals(type)) {
                view = inflater.inflate(R.layout.guid_compare_zbxz_fragment, null);
            } else {
                view = inflater.inflate(R.layout.guid_compare_yxzb_fragment, null);
            }
            isPrepared = true;
            lazyLoad();
        }
        // A cached view may still be attached to the previous container; it is detached first
        // because a view cannot be added to a second parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        // Every collection is recreated here, so a retried initView after a failed load starts
        // from empty lists.
        groupArray = new ArrayList<Map<String, String>>();
        childArray = new ArrayList<List<Map<String, String>>>();
        listViewArray = new ArrayList<Map<String, String>>();
        mapBgq = new HashMap<String, String>();
        listTbuni = new ArrayList<String>();
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在请求数据，请稍候...");
        if ("1".equals(type)) {
            // 设置DrawerLayout
            drawer_layout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            // 下拉列表
            zbxz_tblx = (Spinner) view.findViewById(R.id.zbxz_tblx);
            zbxz_sjfw_c = (Spinner) view.findViewById(R.id.zbxz_sjfw_c);
            zbxz_sjfw_d = (Spinner) view.findViewById(R.id.zbxz_sjfw_d);
            tblxAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                    StringUtil.tblxType());
            tblxAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
            zbxz_tblx.setAdapter(tblxAdapter);
            zbxz_tblx.setOnItemSelectedListener(tblxTypeOnItemSelectedListener);
            // 开始对比
            ksdb_btn = (Button) view.findViewById(R.id.ksdb_btn);
            ksdb_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compareParams();
                }
            });
            zbxz_text = (TextView) view.findViewById(R.id.zbxz_text);
            zbxz_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                        drawer_layout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawer_layout.openDrawer(Gravity.RIGHT);
                    }
                }
            });
            zbxz_list_right = (ListView) view.findViewById(R.id.zbxz_list_right);
            listView = (ExpandableListView) view.findViewById(R.id.explistview);
            // Passing null removes the default expand arrow from the group rows.
            listView.setGroupIndicator(null);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view,
                                            int groupPosition, int childPosition, long id) {
                    // The selection data is read from hidden TextViews in the clicked row, not
                    // from childArray, so the row layout must contain all these ids.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.child_groupIcon);
                    TextView tid = (TextView) view.findViewById(R.id.child_id);
                    TextView tname = (TextView) view.findViewById(R.id.childto);
                    TextView area_id = (TextView) view.findViewById(R.id.area_id);
                    TextView code_id = (TextView) view.findViewById(R.id.code_id);
                    TextView parent_id = (TextView) view.findViewById(R.id.parent_id);
                    TextView bgqLx = (TextView) view.findViewById(R.id.bgq_lx);
                    TextView uni_name = (TextView) view.findViewById(R.id.uni_name);
                    // 选中状态改变
                    checkBox.toggle();
                    // 未勾选
                    if (!checkBox.isChecked()) {
                        // On untick, every entry in listViewArray whose "id" equals the row's id
                        // text is removed.
                        count--;
                        for (int i = 0; i < listViewArray.size(); i++) {
                            Map<String, String> map = listViewArray.get(i);
                            if (tid.getText().toString().equals(map.get("id"))) {
                                listViewArray.remove(i);
                            }
                        }
                    } else {
                        count++;
                    }
                    // 限制最多选择3个指标
                    if (count > 3) {
                        count--;
                        // 恢复选中状态
                        checkBox.toggle();
                        Toast.makeText(context, R.string.more_zbxz_txt, Toast.LENGTH_SHORT).show();
                    } else {
                        // 勾选
                        if (checkBox.isChecked()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", tid.getText().toString());
                            map.put("name", tname.getText().toString());
                            map.put("area_id", area_id.getText().toString());
                            map.put("code_id", code_id.getText().toString());
                            map.put("bgq_lx", bgqLx.getText().toString());
                            map.put("uni_name", uni_name.getText().toString());
                            // Refills both period spinners with the periods of the group this row
                            // belongs to. The spinners therefore always show the periods of the
                            // most recently ticked item's group.
                            loadSpinnerData(mapBgq.get(parent_id.getText().toString()));
                            listViewArray.add(map);
                        }
                        // The first selection creates and binds the right-hand adapter (message
                        // 2); every later one just refreshes it (message 3).
                        if (listViewAdapter != null) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                        // The id and the new tick state are passed to the expandable adapter,
                        // keyed by id.
                        adapter.addStatusMap(tid.getText().toString(), checkBox.isChecked());
                        zbxz_text.setText("您已选择" + count + "条指标");
                    }
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
        } else {
            // This layout only displays the menu; no child click listener is set.
            listView = (ExpandableListView) view.findViewById(R.id.compare_yxzb_listview);
        }
        startThread();
    }

    /**
     * Spinner position 0, 1 or 2 sets tblxType to "8", "9" or "10". compareParams turns these into
     * the "line", "spline" and "column" suffixes, and any other position leaves the previous
     * value.
     */
    AdapterView.OnItemSelectedListener tblxTypeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                tblxType = "8";
            } else if (position == 1) {
                tblxType = "9";
            } else if (position == 2) {
                tblxType = "10";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener sjfwcOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Maps the chosen position back into listBgq, the list both spinners share. Every 年
            // and 月 character is then removed and the remaining characters are kept in order.
            s_bgq = listBgq.get(position);
            s_bgq = s_bgq.replace("年", "");
            s_bgq = s_bgq.replace("月", "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener sjfwdOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same conversion as the start spinner, stored as the end period.
            e_bgq = listBgq.get(position);
            e_bgq = e_bgq.replace("年", "");
            e_bgq = e_bgq.replace("月", "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void startThread() {
        // The dialog is shown on the calling thread before the worker starts; the Handler
        // dismisses it in message 0 or 1.
        pd.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // With no network, with a null response, or when any parse step throws, the worker
                // sends message 1 instead of binding.
                if (NetWorkUtil.netIsOpen(context)) {
                    String guidMenu = NetWorkUtil.httpGet(context, Resources.guidMenuURL());
                    try {
                        if (guidMenu != null) {
                            // Expected shape: element 0 holds key "jd" and element 1 holds key
                            // "nd". Each is a string holding a JSON array of groups with id, name,
                            // area_id, bgq_lx, bgq and child. A missing key throws JSONException
                            // and ends in message 1, with any groups already added left in the
                            // lists.
                            JSONArray array = new JSONArray(guidMenu);
                            JSONObject jd_map = (JSONObject) array.get(0);
                            JSONObject nd_map = (JSONObject) array.get(1);
                            JSONArray jdList_group = new JSONArray(jd_map.getString("jd"));
                            JSONArray ndList_group = new JSONArray(nd_map.getString("nd"));
                            for (int i = 0; i < jdList_group.length(); i++) {
                                JSONObject group_Item = (JSONObject) jdList_group.get(i);
                                Map<String, String> group_map = new HashMap<String, String>();
                                group_map.put("type", "jd");
                                group_map.put("id", group_Item.getString("id"));
                                group_map.put("name", group_Item.getString("name"));
                                group_map.put("area_id", group_Item.getString("area_id"));
                                // 用于判断比对期是否一致
                                String bgq_lx = group_Item.getString("bgq_lx");
                                String area_id = group_Item.getString("area_id");
                                String parent_id = group_Item.getString("id");
                                mapBgq.put(group_Item.getString("id"), group_Item.getString("bgq"));
                                groupArray.add(group_map);
                                // A fresh child list is made for each group and appended to
                                // childArray right after the group itself, keeping the two lists
                                // index-aligned.
                                listChild = new ArrayList<Map<String, String>>();
                                JSONArray jdlist_child = new JSONArray(group_Item.getString("child"));
                                for (int j = 0; j < jdlist_child.length(); j++) {
                                    JSONObject child_Item = (JSONObject) jdlist_child.get(j);
                                    Map<String, String> p_map = new HashMap<String, String>();
                                    p_map.put("gui_bgqlx", bgq_lx);
                                    p_map.put("area_id", area_id);
                                    p_map.put("parent_id", parent_id);
                                    p_map.put("code_id", child_Item.getString("code_id"));
                                    p_map.put("uni_name", child_Item.getString("uni_name"));
                                    p_map.put("gui_no", child_Item.getString("graph_id"));
                                    // The display name has the form "gui_name(uni_name)";
                                    // compareParams later cuts it at the last "(" to get the bare
                                    // name back.
                                    p_map.put("gui_name", child_Item.getString("gui_name") + "(" + child_Item.getString("uni_name") + ")");
                                    listChild.add(p_map);
                                }
                                childArray.add(listChild);
                            }
                            // The "nd" groups are appended after all "jd" groups in the same two
                            // lists, so their indices continue from where "jd" ended.
                            for (int i = 0; i < ndList_group.length(); i++) {
                                JSONObject group_Item = (JSONObject) ndList_group.get(i);
                                Map<String, String> group_map = new HashMap<String, String>();
                                group_map.put("type", "nd");
                                group_map.put("id", group_Item.getString("id"));
                                group_map.put("name", group_Item.getString("name"));
                                group_map.put("area_id", group_Item.getString("area_id"));
                                // 用于判断比对期是否一致
                                String bgq_lx = group_Item.getString("bgq_lx");
                                String area_id = group_Item.getString("area_id");
                                String parent_id = group_Item.getString("id");
                                mapBgq.put(group_Item.getString("id"), group_Item.getString("bgq"));
                                groupArray.add(group_map);
                                listChild = new ArrayList<Map<String, String>>();
                                JSONArray ndlist_child = new JSONArray(group_Item.getString("child"));
                                for (int j = 0; j < ndlist_child.length(); j++) {
                                    JSONObject child_Item = (JSONObject) ndlist_child.get(j);
                                    Map<String, String> p_map = new HashMap<String, String>();
                                    p_map.put("gui_bgqlx", bgq_lx);
                                    p_map.put("parent_id", parent_id);
                                    p_map.put("area_id", area_id);
                                    p_map.put("code_id", child_Item.getString("code_id"));
                                    p_map.put("uni_name", child_Item.getString("uni_name"));
                                    p_map.put("gui_no", child_Item.getString("graph_id"));
                                    p_map.put("gui_name", child_Item.getString("gui_name") + "(" + child_Item.getString("uni_name") + ")");
                                    listChild.add(p_map);
                                }
                                childArray.add(listChild);
                            }
                            // Sent only after both loops finish, so the adapter never sees a
                            // half-built menu on success.
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    private void compareParams() {
        // A null adapter means nothing has ever been ticked; the user only gets the
        // empty-selection toast (message 6).
        if (listViewAdapter == null) {
            handler.sendEmptyMessage(6);
            return;
        }
        String g_data = "";
        // The adapter's check map is keyed by item id; only the value "1" marks an item as
        // flagged, and any other value, including a missing one, counts as "0".
        HashMap<String, String> check_map = listViewAdapter.getCheckData();
        params = new HashMap<String, String>();
        listBgqlx = new ArrayList<String>();
        listTbuni = new ArrayList<String>();
        if (!listViewArray.isEmpty()) {
            for (int i = 0; i < listViewArray.size(); i++) {
                Map<String, String> map = listViewArray.get(i);
                String area_id = map.get("area_id");
                String code_id = map.get("code_id");
                String gui_id = map.get("id");
                // Each selected item contributes one segment to g_data. Example: area "a", code
                // "c", id "g", chart type "9", flag "1", name "N(u)", unit "u" gives
                // "a_c_g,spline,1," plus the area label, then "N,u;".
                String gui_str = area_id + "_" + code_id + "_" + gui_id;
                // If tblxType is still null or holds another value, no chart suffix is added, but
                // the rest of the segment is still appended.
                if ("8".equals(tblxType)) {
                    g_data += gui_str + ",line";
                } else if ("9".equals(tblxType)) {
                    g_data += gui_str + ",spline";
                } else if ("10".equals(tblxType)) {
                    g_data += gui_str + ",column";
                }
                String area_label = "320500 苏州市,";
                String gui_code_name = map.get("name");
                String uni_code_name = map.get("uni_name");
                String viewFlag = check_map.get(map.get("id"));
                String gui_view;
                if ("1".equals(viewFlag)) {
                    viewFlag = "1";
                    // Each unit and view pair is stored once per press, e.g. "t_1".
                    if (!listTbuni.contains(map.get("uni_name") + "_" + viewFlag)) {
                        listTbuni.add(map.get("uni_name") + "_" + viewFlag);
                    }
                } else {
                    viewFlag = "0";
                    if (!listTbuni.contains(map.get("uni_name") + "_" + viewFlag)) {
                        listTbuni.add(map.get("uni_name") + "_" + viewFlag);
                    }
                }
                gui_view = viewFlag + ",";
                // Expects the name to contain "(", as the "gui_name(uni_name)" format does. The
                // text before the last "(" becomes the bare name.
                g_data += "," + gui_view + area_label + gui_code_name.subSequence(0, gui_code_name.lastIndexOf("(")) + "," + uni_code_name + ";";
                // 判断比对时期是否一致
                if (!listBgqlx.contains(map.get("bgq_lx"))) {
                    listBgqlx.add(map.get("bgq_lx"));
                }
            }
        }
        // 比对时期不一致时给予提示
        if (listBgqlx.size() > 1) {
            handler.sendEmptyMessage(4);
        } else {
            if (!"".equals(g_data)) {
                params.put("g_data", g_data);
                params.put("g_char_type", tblxType);
                params.put("g_s_bgq", s_bgq);
                params.put("g_e_bgq", e_bgq);
                String tb_uni = "";
                // Joins the unit and flag pairs with commas and no trailing comma, for example
                // ["u_1", "v_0"] becomes "u_1,v_0".
                if (!listTbuni.isEmpty()) {
                    for (int i = 0; i < listTbuni.size(); i++) {
                        tb_uni += listTbuni.get(i);
                        if (i < listTbuni.size() - 1) {
                            tb_uni += ",";
                        }
                    }
                }
                params.put("g_tb_uni", tb_uni);
                handler.sendEmptyMessage(5);
            } else {
                handler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class. All three checks are needed: the view must exist,
        // the page must be shown, and a successful load must not already have happened.
        if (isPrepared && isVisible && !hasLoadedOnce) {
            initView();
        }
    }

    /**
     * bgq must be a JSON array of objects, each with a "text" entry. A parse failure is thrown
     * before the list is cleared, so the spinners keep their previous entries.
     */
    private void loadSpinnerData(String bgq) {
        try {
            JSONArray array = new JSONArray(bgq);
            // 复用已绑定到下拉列表的集合，以便刷新后显示新数据
            if (listBgq == null) {
                listBgq = new ArrayList<String>();
            } else {
                listBgq.clear();
            }
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObject = (JSONObject) array.get(i);
                    listBgq.add(jObject.get("text").toString());
                }
                // Both adapters and their listeners are created only the first time a non-empty
                // period list arrives. Later calls just notify them because they wrap the same
                // listBgq.
                if (sjfwcAdapter == null) {
                    sjfwcAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                            listBgq);
                    sjfwcAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                    zbxz_sjfw_c.setAdapter(sjfwcAdapter);
                    zbxz_sjfw_c.setOnItemSelectedListener(sjfwcOnItemSelectedListener);
                } else {
                    sjfwcAdapter.notifyDataSetChanged();
                }
                if (sjfwdAdapter == null) {
                    sjfwdAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                            listBgq);
                    sjfwdAdapter.setDropDownViewResource(R.layout.search_drop_down_item);
                    zbxz_sjfw_d.setAdapter(sjfwdAdapter);
                    zbxz_sjfw_d.setOnItemSelectedListener(sjfwdOnItemSelectedListener);
                } else {
                    sjfwdAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Parse errors are only printed; the selection itself still goes ahead in the click
            // handler.
            e.printStackTrace();
        }
    }
}
