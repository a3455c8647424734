/*
 * Shows a list of Favortite records and copies their title, ids, index, type and name fields into
 * the text views of each favortite_item row. Beside the list it keeps a position-to-Boolean map in
 * which each position gets true the first time its row is drawn. A true entry shows the text yes
 * with the favortite_no background; a false one shows no with favortite_yes. getFavortiteMap hands
 * out that same map, so a value written into it changes what the row shows on its next redraw.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.dao.Favortite;

import java.util.HashMap;
import java.util.List;

public class FavortiteAdapter extends BaseAdapter {

	private Context context;
	private List<Favortite> list;
	/**
	 * Keyed by list position, not by record, so removing or reordering records leaves the states
	 * on the old positions.
	 */
	private HashMap<Integer, Boolean> map;
	
	private class ViewHolder {  
        TextView favortite_text;
        TextView favortite_id;
        TextView favortite_index;
        TextView favortite_type;
        TextView favortite_fileType;
        TextView favortite_favorType;
        TextView favortite_subRegionId;
        TextView favortite_industryId;
        TextView favorite_cName;
        TextView favorite_state;
        ImageView iv; 
	}
	
	
	/**
	 * Suppresses the lint hint to use SparseArray for Integer keys.
	 */
	@SuppressLint("UseSparseArrays")
	public FavortiteAdapter(Context context,List<Favortite> list) {
        this.context = context; 
        this.list = list;
        map = new HashMap<Integer, Boolean>(); 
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
             convertView = LayoutInflater.from(context).inflate(R.layout.favortite_item, null);
             holder = new ViewHolder();
             holder.iv = (ImageView) convertView.findViewById(R.id.favortite_check);
             holder.favortite_text = (TextView) convertView.findViewById(R.id.favortite_text);
             holder.favortite_id = (TextView) convertView.findViewById(R.id.favortite_id);
             holder.favortite_index = (TextView) convertView.findViewById(R.id.favortite_index);
             holder.favortite_type = (TextView) convertView.findViewById(R.id.favortite_type);
             holder.favortite_fileType = (TextView) convertView.findViewById(R.id.favortite_fileType);
             holder.favortite_favorType = (TextView) convertView.findViewById(R.id.favortite_favorType);
             holder.favortite_subRegionId = (TextView) convertView.findViewById(R.id.favortite_subRegionId);
             holder.favortite_industryId = (TextView) convertView.findViewById(R.id.favortite_industryId);
             holder.favorite_state = (TextView) convertView.findViewById(R.id.favortite_state);
             holder.favorite_cName = (TextView) convertView.findViewById(R.id.favorite_cName);
             convertView.setTag(holder);
            }
         else
         {
          holder = (ViewHolder) convertView.getTag();
         }
         
         holder.favortite_text.setText(list.get(position).getTitle());
         holder.favortite_id.setText(list.get(position).getDataId());
         holder.favortite_index.setText(list.get(position).getIndex());
         holder.favortite_type.setText(list.get(position).getType());
         holder.favortite_fileType.setText(list.get(position).getFileType());
         holder.favortite_favorType.setText(list.get(position).getFavorType());
         holder.favortite_subRegionId.setText(list.get(position).getSubRegionId());
         holder.favortite_industryId.setText(list.get(position).getIndustryId());
         holder.favorite_cName.setText(list.get(position).getcName());
         
         // On the first bind the map is empty and this branch records true. Later binds go to the
         // else branch, which also stores true for any position not yet seen, so both paths give
         // an unseen row true.
         if(map.isEmpty()){
        	 map.put(position, true);
        	 holder.favorite_state.setText("yes");
             holder.iv.setBackgroundResource(R.drawable.favortite_no);
         }else{
        	 // Entries are only added here, never removed, so a position keeps the value it last
        	 // held, whether the default or one written through getFavortiteMap. Example: drawing
        	 // rows 0 to 2 once gives {0:true, 1:true, 2:true}; if entry 1 is then set to false,
        	 // row 1 redraws as no with favortite_yes.
        	 if(map.get(position) == null){
        		 map.put(position, true);
        	 }
        	 if(map.get(position)){
        		holder.favorite_state.setText("yes");
        		holder.iv.setBackgroundResource(R.drawable.favortite_no);
        	 }else{
        		holder.favorite_state.setText("no");
        		holder.iv.setBackgroundResource(R.drawable.favortite_yes);
        	 }
         }
		return convertView;
	}
	
	/**
	 * Returns the map itself, not a copy.
	 */
	public HashMap<Integer, Boolean> getFavortiteMap(){
		return map;
	}
	
}
