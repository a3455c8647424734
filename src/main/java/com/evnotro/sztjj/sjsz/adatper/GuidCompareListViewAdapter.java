/*
 * Lists selectable indicators from string maps, one guid_compare_zbxz_listview_item row each, with
 * a check box on every row. Checked rows are remembered in checkMap by their id value, not by
 * position, so a row reused for another item shows that item's own state. getCheckData gives the
 * caller the same map to read the selection from.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuidCompareListViewAdapter extends BaseAdapter{

	private ArrayList<Map<String,String>> list = null; 
	private Context context;
	/**
	 * Only the presence of a key matters, and the stored value is always "1". Items with the same
	 * id share one check state.
	 */
	private HashMap<String, String> checkMap;
	private String compareType;
	
	public GuidCompareListViewAdapter(Context context,ArrayList<Map<String,String>> list,String compareType) {
        this.context = context; 
        this.list = list;
        this.compareType = compareType;
        checkMap = new HashMap<String, String>(); 
	}
	
	private class ViewHolder {  
        TextView zbxz_item_title;
        TextView zbxz_item_id;
        TextView zbxz_item_area_id;
        TextView zbxz_item_code_id;
        TextView zbxz_item_bgq_lx;
        TextView zbxz_item_uni_name;
        CheckBox zbxz_check_left;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		
		if (convertView == null)
        {
		convertView = LayoutInflater.from(context).inflate(R.layout.guid_compare_zbxz_listview_item, null);
         holder = new ViewHolder();
         holder.zbxz_item_title = (TextView) convertView.findViewById(R.id.zbxz_item_title);
         holder.zbxz_item_id = (TextView) convertView.findViewById(R.id.zbxz_item_id);
         holder.zbxz_item_area_id = (TextView) convertView.findViewById(R.id.zbxz_item_area_id);
         holder.zbxz_item_code_id = (TextView) convertView.findViewById(R.id.zbxz_item_code_id);
         holder.zbxz_item_bgq_lx = (TextView) convertView.findViewById(R.id.zbxz_item_bgq_lx);
         holder.zbxz_item_uni_name = (TextView) convertView.findViewById(R.id.zbxz_item_uni_name);
         holder.zbxz_check_left = (CheckBox) convertView.findViewById(R.id.zbxz_check_left);
         convertView.setTag(holder);
        }
     else
     {
      holder = (ViewHolder) convertView.getTag();
     }
		
 		// Captured as final so the click listener below records the id of the item bound now, not
 		// of whatever item the view shows later.
 		final String id = list.get(position).get("id");
        holder.zbxz_item_title.setText(list.get(position).get("name"));
        holder.zbxz_item_id.setText(list.get(position).get("id"));
        holder.zbxz_item_area_id.setText(list.get(position).get("area_id"));
        holder.zbxz_item_code_id.setText(list.get(position).get("code_id"));
        holder.zbxz_item_bgq_lx.setText(list.get(position).get("bgq_lx"));
        holder.zbxz_item_uni_name.setText(list.get(position).get("uni_name"));
        // Restoring the state from the map on every bind clears the mark a recycled check box
        // still carries from its previous item.
        holder.zbxz_check_left.setChecked(checkMap.containsKey(id));
        
        // An anonymous listener can use only effectively final locals, hence this copy of the
        // holder.
        final ViewHolder finalHolder = holder;
        
        // Each bind replaces the previous listener. By the time onClick runs the click has already
        // toggled the box, so isChecked gives the new state: checked adds the id and unchecked
        // removes it.
        holder.zbxz_check_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalHolder.zbxz_check_left.isChecked()) {
		        	checkMap.put(id, "1");
		        } else {
		        	checkMap.remove(id);
		        }
			}
		});
		return convertView;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, String> getCheckData(){
		return checkMap;
	}

}
