/*
 * Shows the stored favourites of one category ("single", "multi" or "article") in a list, with
 * tabs to switch category, an edit/delete toggle, and opening of the tapped entry. A tab press,
 * creation and each resume reload the list from the database through initData and then rebuild the
 * adapter through initAdapter, so list positions match adapter positions. The edit button and the
 * item click listener share a position-to-flag map taken from the adapter: in edit mode clicks set
 * flags, and the second press of the button deletes rows by those flags and reloads. Outside edit
 * mode a click reads the row's text views and builds an Intent for the activity that matches the
 * entry.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.FavortiteAdapter;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

public class FavortiteActivity extends Activity{
	private TextView single;
	private TextView multi;
	private TextView article;
	private ListView listView;
	private FavortiteAdapter adapter;
	/**
	 * Rows of the current category, replaced on every initData call; the adapter is built from
	 * this same list, so index i here is row i on screen.
	 */
	private List<Favortite> list;
	/**
	 * Current category, compared against the literals "single", "multi" and "article" used by the
	 * tabs.
	 */
	private String favorType;
	private RelativeLayout back;
	private RelativeLayout favortite_edit;
	private TextView favortite_btn_text;
	private Context context;
	/**
	 * True between the first and second press of the edit button; decides whether an item click
	 * sets a flag or opens the entry.
	 */
	private boolean isEdit;
	/**
	 * Re-read from the adapter before each use; keys are list positions, values the flags set by
	 * item clicks in edit mode.
	 */
	private HashMap<Integer, Boolean> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favortite_list);
		// The category must be set before initData, and initView must run first because initData
		// needs context and initAdapter needs listView.
		favorType = "single";
		initView();
		initData(favorType);
		initAdapter();
		BaseActivity.getInstance().addActivity(this);
	}
	
	private void initView(){
		// The application context is what the DAO lookups and the adapter receive, rather than
		// this activity.
		context = this.getApplicationContext();
		isEdit = false;
		single = (TextView)findViewById(R.id.favorite_single);
		single.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab highlights itself, switches the category, re-queries and rebuilds the
				// adapter, in that order.
				pageStateChange(0);
				favorType = "single";
				initData(favorType);
				initAdapter();
			}
		});
		multi = (TextView)findViewById(R.id.favorite_multi);
		multi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageStateChange(1);
				favorType = "multi";
				initData(favorType);
				initAdapter();
			}
		});
		article = (TextView)findViewById(R.id.favorite_article);
		article.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageStateChange(2);
				favorType = "article";
				initData(favorType);
				initAdapter();
			}
		});
		favortite_btn_text = (TextView)findViewById(R.id.favortite_btn_text);
		listView = (ListView)findViewById(R.id.favortite_list);
		listView.setOnItemClickListener(onItemClickListener);
		back = (RelativeLayout)findViewById(R.id.favortite_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		favortite_edit = (RelativeLayout)findViewById(R.id.favortite_edit);
		favortite_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				map = adapter.getFavortiteMap();
				// The button label doubles as the mode: if it shows the delete text, this press
				// commits; otherwise it enters edit mode.
				if(getResources().getText(R.string.favortite_del).equals(favortite_btn_text.getText())){
					favortite_btn_text.setText(getResources().getText(R.string.favortite_edit));
					isEdit = false;
					// Walks positions 0 to size-1 and deletes from the database the entry at that
					// position in list whose flag is false.
					int size = map.size();
					for(int i=0;i<size;i++){
						if(!map.get(i)){
							Favortite favortite = list.get(i);
							FavortiteDao favortiteDao=DBUtil.getFavortiteDao(context);
							favortiteDao.delete(favortite);
						}
					}
					// Clearing the flags and reloading drops the deleted rows from both list and
					// adapter.
					map.clear();
					initData(favorType);
					initAdapter();
				}else{
					// First press only switches the label and the mode; nothing is written to the
					// database.
					favortite_btn_text.setText(getResources().getText(R.string.favortite_del));
					isEdit = true;
				}
			}
		});
	}
	/**
	 * Resets all three tabs to the normal colours, then highlights the one chosen by type: 0
	 * single, 1 multi, 2 article.
	 */
	private void pageStateChange(int type){
		single.setTextColor(getResources().getColor(R.color.list_item_title));
		multi.setTextColor(getResources().getColor(R.color.list_item_title));
		article.setTextColor(getResources().getColor(R.color.list_item_title));
		single.setBackgroundColor(getResources().getColor(R.color.view_pager_text_bg));
		multi.setBackgroundColor(getResources().getColor(R.color.view_pager_text_bg));
		article.setBackgroundColor(getResources().getColor(R.color.view_pager_text_bg));
		TextView textView = null;
		if(type==0){
			textView = single;
		}else if(type==1){
			textView = multi;
		}else if(type==2){
			textView = article;
		}
		
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setBackgroundColor(getResources().getColor(R.color.toolbar));
	}
	/**
	 * Loads every favourite whose FavorType equals the argument into list.
	 */
	private void initData(String favorType){
		// A greenDAO query with one equality condition on FavorType; list() runs it at once on the
		// calling thread, here the UI thread.
		QueryBuilder<Favortite> querybuilder = DBUtil.getFavortiteDao(context).queryBuilder();
		Query<Favortite> query = querybuilder
				.where(FavortiteDao.Properties.FavorType.eq(favorType))
				.build();
		list = query.list();
	}
	
	private void initAdapter(){
		// A fresh adapter wraps the list just loaded, so it never shows rows of another category.
		adapter = new FavortiteAdapter(context, list);
		listView.setAdapter(adapter);
	}
	AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
        	map = adapter.getFavortiteMap();
            ImageView image = (ImageView)view.findViewById(R.id.favortite_check);
            TextView state = (TextView)view.findViewById(R.id.favortite_state);
            if(isEdit){
	            // The row's state text holds its selection: "yes" becomes "no" with flag false and
	            // the favortite_yes image; anything else becomes "yes" with flag true and the
	            // favortite_no image.
	            if("yes".equals(state.getText().toString())){
	            	state.setText("no");
	            	map.put(position, false);
	            	image.setBackgroundResource(R.drawable.favortite_yes);
	            }else{
	            	state.setText("yes");
	            	map.put(position, true);
	            	image.setBackgroundResource(R.drawable.favortite_no);
	            }
            }else{
            	// The entry's fields are read back from the row's text views rather than from
            	// list.
            	TextView favortite_id = (TextView)view.findViewById(R.id.favortite_id);
        		TextView favortite_text = (TextView)view.findViewById(R.id.favortite_text);
        		TextView favortite_type = (TextView)view.findViewById(R.id.favortite_type);
        		TextView favortite_index = (TextView)view.findViewById(R.id.favortite_index);
        		TextView favortite_fileType = (TextView)view.findViewById(R.id.favortite_fileType);
        		TextView favortite_favorType = (TextView)view.findViewById(R.id.favortite_favorType);
        		TextView favortite_subRegionId = (TextView)view.findViewById(R.id.favortite_subRegionId);
        		TextView favortite_industryId = (TextView)view.findViewById(R.id.favortite_industryId);
        		TextView favorite_cName = (TextView)view.findViewById(R.id.favorite_cName);
        		Intent intent = new Intent();
        		// For an article, file type empty, "zip", "rar" or "html" opens HtmlActivity for
        		// "html" and NewsActivity for the rest; any other type, for example "pdf", opens
        		// MuPDFActivity. Index text that is not an integer makes parseInt throw
        		// NumberFormatException.
        		if("article".equals(favortite_favorType.getText().toString())){
        			if("".equals(favortite_fileType.getText().toString())||"zip".equals(favortite_fileType.getText().toString())
        					||"rar".equals(favortite_fileType.getText().toString())||"html".equals(favortite_fileType.getText().toString())){
        				if("html".equals(favortite_fileType.getText().toString())){
	        				intent = new Intent(FavortiteActivity.this, HtmlActivity.class);
	        				intent.setAction(Intent.ACTION_VIEW);
	        				intent.putExtra("index", Integer.parseInt(favortite_index.getText().toString()));
        				}else{
	        				intent = new Intent(FavortiteActivity.this, NewsActivity.class);
	        				intent.setAction(Intent.ACTION_VIEW);
	        				intent.putExtra("index", Integer.parseInt(favortite_index.getText().toString()));
        				}
        			}else{
        				intent = new Intent(FavortiteActivity.this, MuPDFActivity.class);
        				intent.setAction(Intent.ACTION_VIEW);
        				intent.putExtra("index", Integer.parseInt(favortite_index.getText().toString()));
        			}
        		}else if("single".equals(favortite_favorType.getText().toString())){
	        		intent = new Intent(FavortiteActivity.this, GuidActivity.class);
	        		// The checks run in order "进度", "年度", "周边" and the first substring found picks
	        		// exportCName; if none matches, no exportCName is added.
	        		if(favorite_cName.getText().toString().indexOf("进度")!= -1){
	        			intent.putExtra("exportCName","【进度】");
	        		}else if(favorite_cName.getText().toString().indexOf("年度")!= -1){
	        			intent.putExtra("exportCName","【年度】");
	        		}else if(favorite_cName.getText().toString().indexOf("周边")!= -1){
	        			// Takes cName from "周边" onward and splits it on "/": "x周边/A/B" gives
	        			// ["周边","A","B"] and the extra "【周边】【A】". With no "/" after it, text[1]
	        			// throws ArrayIndexOutOfBoundsException.
	        			String[] text = favorite_cName.getText().toString().substring(favorite_cName.getText().toString().indexOf("周边")).split("/");
	        			intent.putExtra("exportCName","【"+text[0]+"】"+"【"+text[1]+"】");
	        		}
	        		intent.putExtra("areaId", favortite_index.getText().toString());
        		}
        		else if("multi".equals(favortite_favorType.getText().toString())){
	        		// A multi entry passes its type, id, text and index strings unchanged as type,
	        		// mobids, titles and areas.
	        		intent = new Intent(FavortiteActivity.this, GuidCompareResultActivity.class);
	        		intent.putExtra("type",favortite_type.getText().toString());
	        		intent.putExtra("mobids",favortite_id.getText().toString());
	        		intent.putExtra("titles",favortite_text.getText().toString());
	        		intent.putExtra("areas",favortite_index.getText().toString());
        		}
        		// These extras are added for every category, on top of the category-specific ones
        		// above.
        		intent.putExtra("no", favortite_id.getText().toString());
        		intent.putExtra("title", favortite_text.getText().toString());
        		intent.putExtra("array", "");
        		intent.putExtra("cName", favorite_cName.getText().toString());
        		intent.putExtra("ext", favortite_fileType.getText().toString());
        		intent.putExtra("typeId", favortite_type.getText().toString());
        		intent.putExtra("intent_type", "favortite");
        		intent.putExtra("subRegionId", favortite_subRegionId.getText().toString());
        		intent.putExtra("industryId", favortite_industryId.getText().toString());
        		startActivity(intent);
            	
            }
        }
    };
    /**
     * Re-queries on every resume, including the one right after onCreate, so the list matches the
     * database whenever the screen returns to the foreground.
     */
    protected void onResume() {
    	initData(favorType);
		initAdapter();
    	super.onResume();
    }

	/**
	 * Back finishes the activity; the method returns false for every key, back included, so no key
	 * is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
