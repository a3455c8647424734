/*
 * Feeds a list view with feedback records. getView reuses recycled rows through a ViewHolder kept
 * in each row's tag, then binds the record's content and time. Nothing here calls
 * notifyDataSetChanged after edits made through getItems() or clear(), so callers do that.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.bean.ListItem3;

import java.util.ArrayList;

/**
 * The adapter owns its list of ListItem3. Callers fill it through getItems(). Each row shows the
 * feedback content and its time, which the caller already gives with the "反馈时间：" prefix.
 */
public class ListItemAdapter3 extends BaseAdapter{
	
	private Context mContext;
	
	private ArrayList<ListItem3> mItems=null;
	
	private class ViewHolder {
		TextView contentView;
		TextView timeView;
	}
	
	public ListItemAdapter3(Context context) {
		this.mContext = context;
		this.mItems = new ArrayList<ListItem3>();
	}
	
	/**
	 * Returns the live list rather than a copy, so edits change what the adapter reports.
	 */
	public ArrayList<ListItem3> getItems() {
		return mItems;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		ListItem3 item = (ListItem3) getItem(position);
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_record_item, null);
			vh = new ViewHolder();
			vh.contentView = (TextView)convertView.findViewById(R.id.feedback_record_content);
			vh.timeView = (TextView)convertView.findViewById(R.id.feedback_record_time);
			
			// A recycled row later hands back this holder, skipping both findViewById lookups.
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.contentView.setText(item.getmContent());
		vh.timeView.setText(item.getmDateTime());
		return convertView;
	}
	
	public void clear(){
		mItems.clear();
	}

}
