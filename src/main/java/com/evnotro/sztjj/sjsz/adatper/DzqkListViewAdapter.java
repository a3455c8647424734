/*
 * Binds a list of string maps to rows inflated from dzqk_list_item, one map per row, and copies
 * the title, publishTime and id values into fixed text views. Row views are reused through a
 * ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated. The
 * dzqkType given at construction decides, the same way for every row, whether the extra period
 * line is shown.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

import java.util.ArrayList;
import java.util.Map;

public class DzqkListViewAdapter extends BaseAdapter{

	private Context context;
	
	private String dzqkType;
	
	private class ViewHolder {  
        TextView dzqk_text_title;
        TextView dzqk_text_qx;
        TextView dzqk_text_publishTime;
        TextView dzqk_text_id;
	}
	
	/**
	 * Held by reference, not copied; getCount reads its size, so it must not be null.
	 */
	private ArrayList<Map<String,String>> list = null; 
	
	public DzqkListViewAdapter(Context context,ArrayList<Map<String,String>> list,String dzqkType) {
        this.context = context; 
        this.list = list;
        this.dzqkType = dzqkType;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.dzqk_list_item, null);
             holder = new ViewHolder();
             holder.dzqk_text_title = (TextView) convertView.findViewById(R.id.dzqk_text_title);
             holder.dzqk_text_qx = (TextView) convertView.findViewById(R.id.dzqk_text_qx);
             holder.dzqk_text_publishTime = (TextView) convertView.findViewById(R.id.dzqk_text_publishTime);
             holder.dzqk_text_id = (TextView) convertView.findViewById(R.id.dzqk_text_id);
             convertView.setTag(holder);
            }
         else
         {
          // A recycled row already carries the holder that was set when it was inflated, so its
          // child views are reused as they are.
          holder = (ViewHolder) convertView.getTag();
         }
        
        // Comparing from the literal side sends a null dzqkType to the hidden branch instead of
        // throwing. The shown text is the nd value, then the literal 年第, then the sq value; a
        // missing key appears as the text null.
        if("5".equals(dzqkType)){
        	holder.dzqk_text_qx.setVisibility(View.VISIBLE);
        	holder.dzqk_text_qx.setText(list.get(position).get("nd")+"年第"+list.get(position).get("sq"));
        }else{
        	holder.dzqk_text_qx.setVisibility(View.GONE);
        }
        
        holder.dzqk_text_title.setText(list.get(position).get("title"));
        holder.dzqk_text_publishTime.setText(list.get(position).get("publishTime"));
        holder.dzqk_text_id.setText(list.get(position).get("id"));
		return convertView;
	}

}
