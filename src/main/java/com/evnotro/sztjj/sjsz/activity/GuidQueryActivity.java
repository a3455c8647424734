/*
 * Lets the user pick a start and end period from spinners, runs a search for the indicator passed
 * in as no, and returns the JSON result to the caller. Years arrive as a comma-separated yearList
 * extra. Choosing a start year limits the end-year choices to years not earlier than it, with "至今"
 * at position 0 meaning an open end. Months run from 2 to 12, and when the start and end years
 * match, the end months begin at the chosen start month. For areaId "nd" the month spinners are
 * hidden and only years are sent. The search runs on a new thread, which then sets the result
 * intent and finishes.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.SearchAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuidQueryActivity extends Activity {
	private Button query_btn;
	private ImageView query_reset;
	
	private Spinner startYear;
	private ArrayAdapter<String> startYearAdapter;
	private List<String> startYearList;
	
	private Spinner startMonth;
	private ArrayAdapter<String> startMonthAdapter;
	private List<String> startMonthList;
	
	private Spinner endYear;
	private ArrayAdapter<String> endYearAdapter;
	private List<String> endYearList;
	
	private Spinner endMonth;
	private ArrayAdapter<String> endMonthAdapter;
	private List<String> endMonthList;
	
	private String startYearStr;
	private String endYearStr;
	/**
	 * Both month values default to 2, the first month offered, until a spinner callback overwrites
	 * them.
	 */
	private int startMonthNumber = 2;
	private int endMonthNumber = 2;
	private String[] years;
	private String no;
	private String areaId;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guid_query);
		this.setFinishOnTouchOutside(false);
		
		init();
		
		BaseActivity.getInstance().addActivity(this);
	}
	
	private void init(){
		query_btn = (Button) findViewById(R.id.query_btn);
		query_btn.setOnClickListener(queryBtnOnClickListener);
		query_reset = (ImageView) findViewById(R.id.query_reset);
		query_reset.setOnClickListener(queryResetOnClickListener);
		
		startYear = (Spinner) findViewById(R.id.startYear);
		startMonth = (Spinner) findViewById(R.id.startMonth);
		endYear = (Spinner) findViewById(R.id.endYear);
		endMonth = (Spinner) findViewById(R.id.endMonth);
		
		String yearList = this.getIntent().getStringExtra("yearList");
		this.no = this.getIntent().getStringExtra("no");
		this.areaId = this.getIntent().getStringExtra("areaId");
		
		if(yearList != null){
			// Example: "2015,2016" gives years {"2015","2016"}, startYearList "2015年","2016年", and
			// endYearList "至今","2015年","2016年".
			years = yearList.split(",");
			startYearList = new ArrayList<String>();
			endYearList = new ArrayList<String>();
			
			endYearList.add("至今");
			for (int i=0;i<years.length;i++) {
				startYearList.add(years[i] + "年");
				endYearList.add(years[i] + "年");
			}
		}
		
		startMonthList = new ArrayList<String>();
		// Months start at 2, so month 1 is never offered: 11 entries from "2月" to "12月".
		for (int i=2;i<=12;i++) {
			startMonthList.add(i + "月");
		}
		
		startYearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, startYearList);
		startYearAdapter.setDropDownViewResource(R.layout.drop_down_item);
		startYear.setAdapter(startYearAdapter);
		startYear.setOnItemSelectedListener(startYearOnItemSelectedListener);
		
		startMonthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, startMonthList);
		startMonthAdapter.setDropDownViewResource(R.layout.drop_down_item);
		startMonth.setAdapter(startMonthAdapter);
		startMonth.setOnItemSelectedListener(startMonthOnItemSelectedListener);
		
		endYearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, endYearList);
		endYearAdapter.setDropDownViewResource(R.layout.drop_down_item);
		endYear.setAdapter(endYearAdapter);
		endYear.setOnItemSelectedListener(endYearOnItemSelectedListener);
		
		// endMonth gets no adapter here; the start-month and end-year listeners build one, because
		// its contents depend on both of those choices.
		endMonth.setOnItemSelectedListener(endMonthOnItemSelectedListener);
		if("nd".equals(areaId)){
			startMonth.setVisibility(View.GONE);
			endMonth.setVisibility(View.GONE);
		}
		// Both year strings keep the "年" suffix, so the start and end years can be compared as
		// text in the month listeners.
		startYearStr = startYear.getSelectedItem().toString();
		endYearStr = endYear.getSelectedItem().toString();
	}
	
	/**
	 * 起始年,月份change
	 */
	AdapterView.OnItemSelectedListener startYearOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 选择了 某一年
			startYearStr = startYear.getSelectedItem().toString();
			// "2016年" becomes 2016 for numeric comparison with years.
			int startYearNumber = Integer.parseInt(startYearStr.replace("年", ""));
			
			// Changing the start year resets the end to "至今" and hides the end months, because the
			// previously chosen end could now fall before the start.
			endMonth.setVisibility(View.GONE);
			endYear.setSelection(0);
			
			if(!endYearList.isEmpty()) endYearList.clear();
			
			endYearList.add("至今");
			for (int i=0;i<years.length;i++) {
				// Example: with years 2014, 2015 and 2016 and a start of 2015, the list becomes
				// 至今, 2015年, 2016年.
				if(Integer.parseInt(years[i]) >= startYearNumber){
					endYearList.add(years[i] + "年");
				}
			}
			// The adapter wraps endYearList itself, so changing the list and notifying is enough
			// to refresh the spinner.
			endYearAdapter.notifyDataSetChanged();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}  
    };
	
    AdapterView.OnItemSelectedListener startMonthOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(endMonthList == null)
				endMonthList = new ArrayList<String>();
			else
				endMonthList.clear();

			startMonthNumber = Integer.parseInt(startMonth.getSelectedItem().toString().replace("月", ""));   
			
			// When the start and end years are the same, the end months begin at the start month,
			// e.g. a start of 5月 gives 5月 to 12月; otherwise all of 2月 to 12月 are offered.
			if(startYearStr.equals(endYearStr)){
				for(int i=startMonthNumber;i<=12;i++){
					endMonthList.add(String.valueOf(i) + "月");
				}
			}else{
				for (int i=2;i<=12;i++) {
					endMonthList.add(i + "月");
				}
			}
			
			// A fresh adapter is built each time instead of notifying the previous one.
			endMonthAdapter = new ArrayAdapter<String>(GuidQueryActivity.this, android.R.layout.simple_spinner_item, endMonthList);
			endMonthAdapter.setDropDownViewResource(R.layout.drop_down_item);
			endMonth.setAdapter(endMonthAdapter);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}  
    };
	
	AdapterView.OnItemSelectedListener endYearOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			endYearStr = endYear.getSelectedItem().toString();
			
			// Position 0 is "至今", an open end, so no end month applies.
			if(position == 0){
				endMonth.setVisibility(View.GONE);
			}else{
				if(endMonthList == null)
					endMonthList = new ArrayList<String>();
				else
					endMonthList.clear();
				
				if(startYearStr.equals(endYearStr)){
					for(int i=startMonthNumber;i<=12;i++){
						endMonthList.add(String.valueOf(i) + "月");
					}
				}else{
					for (int i=2;i<=12;i++) {
						endMonthList.add(i + "月");
					}
				}
				
				endMonthAdapter = new ArrayAdapter<String>(GuidQueryActivity.this, android.R.layout.simple_spinner_item, endMonthList);
				endMonthAdapter.setDropDownViewResource(R.layout.drop_down_item);
				endMonth.setAdapter(endMonthAdapter);
				// In year-only mode the end month stays hidden, even after its list is rebuilt.
				if(!"nd".equals(areaId)){
					endMonth.setVisibility(View.VISIBLE);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}  
    };
    
    AdapterView.OnItemSelectedListener endMonthOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Strips the "月" suffix, e.g. "7月" becomes 7.
			endMonthNumber = Integer.parseInt(endMonth.getSelectedItem().toString().replace("月", ""));   
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}  
    };
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; returning false reports every key as not handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}
	
	View.OnClickListener queryBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			search();
		}
	};
	
	View.OnClickListener queryResetOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the screen without setting a result or running a search.
			finish();
		}
	};
	
	private void search(){
		// Runs on a new thread so the searchGuid call does not block the UI thread.
		new Thread(){
			public void run() {
				String startDate = startYearStr;
				// Months below 10 are zero-padded, and month text is added only outside year mode:
				// a start of 2016年 with month 3 gives "2016年03月", while for nd it stays "2016年".
				if(startMonthNumber < 10 && !"nd".equals(areaId)){
					startDate += "0" + startMonthNumber + "月";
				}else if (!"nd".equals(areaId)){
					startDate += startMonthNumber + "月";
				}
				
				String endDate = "";
				// An open end ("至今") leaves endDate empty.
				if(!"至今".equals(endYearStr)){
					endDate = endYearStr;
					if(endMonthNumber < 10 && !"nd".equals(areaId)){
						endDate += "0" + endMonthNumber + "月";
					}else if (!"nd".equals(areaId)){
						endDate += endMonthNumber + "月";
					}
				}
				
				// Example: "M,2016年03月,2017年11月", or "M,2016年03月," when the end is open.
				String date = "M," + startDate + "," + endDate;
				SearchAction action = new SearchAction(GuidQueryActivity.this);
				JSONObject json = action.searchGuid(no, date);
				
				Intent intent = new Intent();
				intent.putExtra("obj", json.toString());
				// The JSON text goes back to the caller in the "obj" extra under the result code
				// RESULT_CANCELED.
				GuidQueryActivity.this.setResult(RESULT_CANCELED, intent);
				GuidQueryActivity.this.finish();
			};
		}.start();
	}
}
