/*
 * Holds its own list of ListItem2 news entries and draws each one from news_item with its id,
 * title, cName and publishTime. A holder saved as the row's tag keeps the child views found at
 * inflation. Tapping a row's news_btn passes the item's index, id and title to the registered
 * BtnClickListener2. remove and top refresh the list themselves, but clear and edits through
 * getItems do not.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener2;

import java.util.ArrayList;

public class ListItemAdapter2 extends BaseAdapter{
	
	private Context mContext;
	
	private ArrayList<ListItem2> mItems=null;
	
	/**
	 * Must be set before any row is tapped, because onClick calls it without a null check.
	 */
	private BtnClickListener2 btnClickListener2;
	
	private class ViewHolder {  
		LinearLayout news_btn;
        TextView text_id;  
        TextView text_title;  
        TextView text_cName;  
        TextView text_publishTime;  
	}
	
	public ListItemAdapter2(Context context) {  
        this.mContext = context;  
        this.mItems = new ArrayList<ListItem2>();  
	}
	
	public void setBtnClickListener2(BtnClickListener2 listener2){
		btnClickListener2 = listener2;
	}
	
	public ArrayList<ListItem2> getItems() {  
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final ListItem2 item = (ListItem2) getItem(position);
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
			vh = new ViewHolder();
			vh.news_btn = (LinearLayout)convertView.findViewById(R.id.news_btn);
			vh.text_id = (TextView)convertView.findViewById(R.id.text_id);  
			vh.text_title = (TextView)convertView.findViewById(R.id.text_title); 
			vh.text_cName = (TextView)convertView.findViewById(R.id.text_cName); 
			vh.text_publishTime = (TextView)convertView.findViewById(R.id.text_publishTime); 
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		vh.text_id.setText(String.valueOf(item.id));  
		vh.text_title.setText(item.title); 
		vh.text_cName.setText(item.cName); 
		vh.text_publishTime.setText(item.publishTime); 
		
		// A new listener is attached on each bind so a reused row reports the item it now shows.
		// The index passed is the item's own index field, not its position in the list.
		vh.news_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnClickListener2.btnListener(item.index, item.id, item.title);
			}
		});
		return convertView;
	}
	
	public void clear(){  
        mItems.clear();  
    }  
  
    public void remove(int position){  
        // getItem returns Object, so this is remove(Object): it deletes the first element equal to
        // that item, not the element at an index.
        mItems.remove(getItem(position));  
        notifyDataSetChanged();  
    }  
  
    /**
     * Example: items A, B, C with top(1) become B, A, C.
     */
    public void top(int position){  
    	ListItem2 item = (ListItem2)getItem(position);  
        mItems.remove(item);  
        mItems.add(0, item);  
        notifyDataSetChanged();  
    }  

}
