/*
 * Holds its own list of ListItem rows and draws each one from guid_item, showing the item's id and
 * title. A holder saved as the row's tag keeps the child views found at inflation. remove and top
 * change the list and then call notifyDataSetChanged, while clear and direct edits through
 * getItems leave the refresh to the caller.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.bean.ListItem;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener;

import java.util.ArrayList;

/**
 * The adapter owns its list. Callers fill it through getItems(). Tapping a row's button reports
 * the item's id and title.
 */
public class ListItemAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private ArrayList<ListItem> mItems=null;
	
	/**
	 * Must be set before any row's button is tapped, because onClick calls it without a null
	 * check.
	 */
	private BtnClickListener btnClickListener;
	
	private class ViewHolder {  
		RelativeLayout guid_btn;
        TextView indexView;  
        TextView titleView;  
	}
	
	public ListItemAdapter(Context context) {  
        this.mContext = context;  
        this.mItems = new ArrayList<ListItem>();  
	}
	
	public void setBtnClickListener(BtnClickListener listener){
		btnClickListener = listener;
	}
	
	public ArrayList<ListItem> getItems() {  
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
		final ListItem item = (ListItem) getItem(position);
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.guid_item, null);
			vh = new ViewHolder();
			vh.guid_btn = (RelativeLayout)convertView.findViewById(R.id.guid_btn);
			vh.indexView = (TextView)convertView.findViewById(R.id.text_index);  
			vh.titleView = (TextView)convertView.findViewById(R.id.text_title); 
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.indexView.setText(String.valueOf(item.id));  
		vh.titleView.setText(item.title); 
		
		// Set again on each bind so a recycled row reports the item it shows now.
		vh.guid_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnClickListener.btnListener(item.id, item.title);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Does not notify, so the view refreshes only when notifyDataSetChanged is next called.
	 */
	public void clear(){  
        mItems.clear();  
    }  
  
    public void remove(int position){  
        // getItem returns Object, so this calls remove(Object) and deletes the first element equal
        // to that item, rather than treating position as an index.
        mItems.remove(getItem(position));  
        notifyDataSetChanged();  
    }  
  
    /**
     * Moves the item to the front. Example: items A, B, C with top(2) become C, A, B.
     */
    public void top(int position){  
        ListItem item = (ListItem)getItem(position);  
        mItems.remove(item);  
        mItems.add(0, item);  
        notifyDataSetChanged();  
    }  

}
