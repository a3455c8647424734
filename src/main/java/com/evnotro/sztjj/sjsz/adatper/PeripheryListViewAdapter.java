/*
 * Shows a checklist whose rows come from maps with "id" and "name" keys. Each row's check state
 * lives outside the recycled views, in a list of "id,title" strings. getView sets the CheckBox
 * from that list, and a click listener adds or removes the row's string. getCheckData returns that
 * same list to the caller.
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
import java.util.Map;

public class PeripheryListViewAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> checkList;
	private ArrayList<Map<String, String>> list = null;
	
	public PeripheryListViewAdapter(Context context,ArrayList<Map<String, String>> list){
		this.context = context;
		this.list = list;
		checkList = new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {  
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.periphery_listview_item, null);
				holder = new ViewHolder();  
				holder.periphery_item_title = (TextView) convertView.findViewById(R.id.periphery_item_title);
				holder.periphery_item_id = (TextView)convertView.findViewById(R.id.periphery_item_id);
				holder.periphery_check = (CheckBox) convertView.findViewById( R.id.periphery_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			
			final String id = list.get(position).get("id");
			final String title = list.get(position).get("name");
			holder.periphery_item_title.setText(title);
			holder.periphery_item_id.setText(id);
			// The state has to be set on every bind because a recycled CheckBox keeps the previous
			// row's state; the key joins id and title, so two rows with the same pair share one
			// entry.
			holder.periphery_check.setChecked(checkList.contains(id+","+title));
			
			// The listener is replaced on each bind, so it always acts on the id and title of the
			// row now shown.
			final ViewHolder finalHolder = holder;
			holder.periphery_check.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) { 
					if (finalHolder.periphery_check.isChecked()) {
						checkList.add(id+","+title);
					}else{
						checkList.remove(id+","+title);
					}
				}  
			}); 
			return convertView;
		}
		
		private class ViewHolder{
			TextView  periphery_item_title;
			TextView  periphery_item_id;
			CheckBox  periphery_check; 
		}
		
		public ArrayList<String> getCheckData(){
			return  checkList;
		}
	

}
