/*
 * Binds a list of file items to rows that show the file name, a state text and a toggle image. A
 * map from row position, written as a decimal string, to a mark decides how each row looks.
 * getView stores "false" for any row that has no mark yet, and "false" shows "yes" with
 * favortite_no while any other value shows "no" with favortite_yes. remove and top reorder the
 * items and the marks together so that each mark stays with its item, and getDeleteMap gives
 * callers the same map.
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
import com.evnotro.sztjj.sjsz.bean.ListItem4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays") public class ListItemAdapter4 extends BaseAdapter {  
  
    private Context mContext = null; 
    private ArrayList<ListItem4> mItems = null;  
    private   HashMap<String, String> map=null;
    public ListItemAdapter4(Context context, List<ListItem4> items)  
    {  
        mContext = context;   
        // The caller's list is kept as is, so the caller and the adapter share changes to it; any
        // list that is not an ArrayList makes this cast throw.
        mItems = (ArrayList<ListItem4>) items;
        map=new HashMap<String, String>();
    }  
     public ArrayList<ListItem4>  getItems()
    { return mItems;}
    public int getCount()  
    {  
        return mItems.size();  
    }  
  
 
    public Object getItem(int position)  
    {  
        return mItems.get(position);  
    }  
  

    public long getItemId(int position)  
    {  
        // The id is the position itself, so it changes when remove or top shift rows.
        return position;  
    }  
  

    public View getView(final int position,View convertView,ViewGroup parent)  
    {  
    	
        ListItem4 item = (ListItem4)getItem(position);  
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);  
        // A view is inflated only when none is recycled; a reused view still shows the previous
        // row's state, so every field is set again below.
        if(convertView == null)  
        {  
            convertView = inflater.inflate(R.layout.file_item, null); 
            holder = new ViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.text_title);  
        	holder.check_btn = (ImageView)convertView.findViewById(R.id.file_check); 
        	holder.file_state= (TextView) convertView.findViewById(R.id.file_state);
            convertView.setTag(holder);
        }else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getFileName());  
        holder.check_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			
				
			}
		});
        // Every path leaves a mark at this position, so a later bind reads whatever value callers
        // have put there through getDeleteMap.
        if(!map.isEmpty())
        {if(null==map.get(position+""))
        	{map.put(position+"", "false");
        	
        	holder.file_state.setText("yes");}
        	if(map.get(position+"").equals("false"))
        	{ holder.file_state.setText("yes"); 
        	 holder.check_btn.setBackgroundResource(R.drawable.favortite_no);
        	}
        	else{ holder.file_state.setText("no"); 
        		holder.check_btn.setBackgroundResource(R.drawable.favortite_yes);
        	}
        }else
        {
        	holder.file_state.setText("yes");
     	   holder.check_btn.setBackgroundResource(R.drawable.favortite_no);
     	  map.put(position+"","false");
        }
        return convertView;  
    }  
   public HashMap<String, String>getDeleteMap()
    {return map;}
    public void clear() {
		mItems.clear();
		map.clear();
	}
    public void remove(int position) {
		
		 // Removes the first element equal to the item at position, then refreshes the view. The
		 // marks of the rows after it move up one place with them.
		 mItems.remove(getItem(position));  
		 map.remove(position+"");
		 // The bound is the new size, which equals the old last index: removing position 1 from
		 // four rows leaves size 3, and marks "2" and "3" become "1" and "2".
		 for(int i=position+1;i<=mItems.size();i++)
			 if(map.containsKey(i+"")) map.put((i-1)+"", map.remove(i+""));
		 notifyDataSetChanged();
		
	}
    
    public void top(int position) {
    	 ListItem4 item=(ListItem4) getItem(position);
    	 String mark=map.remove(position+"");
    	
    	 // Removing before adding at 0 moves the item to the front instead of duplicating it. The
    	 // items that were ahead of it shift down by one, and their marks with them.
    	 mItems.remove(item);
		 mItems.add(0,item);
		 // For top(2) the mark at "1" moves to "2", then the one at "0" moves to "1", and the
		 // saved mark lands on "0"; walking downward moves each key before it can be overwritten.
		 for(int i=position;i>0;i--)
			 if(map.containsKey((i-1)+"")) map.put(i+"", map.remove((i-1)+""));
		 if(mark!=null) map.put("0", mark);
		 notifyDataSetChanged();
		 
	}
    private class ViewHolder
    {
    	   TextView titleView;   
         TextView file_state; 
          ImageView check_btn;   
        
    }
}
