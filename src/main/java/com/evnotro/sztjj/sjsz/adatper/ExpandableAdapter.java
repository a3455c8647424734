/*
 * Feeds a two-level expandable list in which each entry of groupArray heads the child list at the
 * same index of childArray. Every child has a check state in statusMap, keyed by the child's
 * gui_no rather than by position, so the state follows the item through expand, collapse and view
 * reuse. The constructor seeds every child as unchecked. addStatusMap, or a direct write to the
 * public map, changes a state, and getChildView reads it back each time a row is drawn. Child
 * views are looked up on every bind instead of through a holder.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter{

	private Context context;
    private ArrayList<Map<String,String>> groupArray;//组列表
    private ArrayList<List<Map<String,String>>> childArray;//子列表
    /**
     * Public and live. A child whose gui_no has no entry makes getChildView throw when the null is
     * unboxed, and children that share a gui_no share one entry.
     */
    public HashMap<String,Boolean> statusMap;
    
    public ExpandableAdapter(Context context,ArrayList<Map<String,String>> groupArray,ArrayList<List<Map<String,String>>> childArray){
    	this.context = context;
    	this.groupArray = groupArray;
    	this.childArray = childArray;
    	statusMap = new HashMap<String, Boolean>();
    	// Groups are walked by groupArray's size, so childArray needs at least as many lists as
    	// there are groups, or get(i) throws.
    	for(int i=0;i<this.groupArray.size();i++){
    		for(int j=0;j<this.childArray.get(i).size();j++){
    			statusMap.put(this.childArray.get(i).get(j).get("gui_no"),false);
    		}
    	}
    }
    
	/**
	 * Returns only the child's gui_name text, not its whole map.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition).get("gui_name");
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		String name = childArray.get(groupPosition).get(childPosition).get("gui_name");
		String gui_no = childArray.get(groupPosition).get(childPosition).get("gui_no");
		String area_id = childArray.get(groupPosition).get(childPosition).get("area_id");
		String code_id = childArray.get(groupPosition).get(childPosition).get("code_id");
		String parent_id = childArray.get(groupPosition).get(childPosition).get("parent_id");
		String gui_bgqlx = childArray.get(groupPosition).get(childPosition).get("gui_bgqlx");
		String uni_name = childArray.get(groupPosition).get(childPosition).get("uni_name");
				
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_child, null);
		}
		TextView childto = (TextView) convertView.findViewById(R.id.childto);
		TextView child_id = (TextView) convertView.findViewById(R.id.child_id);
		CheckBox child_groupIcon = (CheckBox) convertView.findViewById(R.id.child_groupIcon);
		TextView area_id_bh = (TextView) convertView.findViewById(R.id.area_id);
		TextView code_id_bh = (TextView) convertView.findViewById(R.id.code_id);
		TextView parent_id_bh = (TextView) convertView.findViewById(R.id.parent_id);
		TextView gui_bgqlx_bh = (TextView) convertView.findViewById(R.id.bgq_lx);
		TextView uni_name_bh = (TextView) convertView.findViewById(R.id.uni_name);
		childto.setText(name);
		child_id.setText(gui_no);
		area_id_bh.setText(area_id);
		code_id_bh.setText(code_id);
		parent_id_bh.setText(parent_id);
		gui_bgqlx_bh.setText(gui_bgqlx);
		uni_name_bh.setText(uni_name);
		// statusMap.get returns a Boolean that is unboxed here, so this gui_no needs an entry.
		// Setting the state on every bind keeps a reused view from showing the previous child's
		// state.
		child_groupIcon.setChecked(statusMap.get(gui_no));
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition).get("name");
	}

	public int getGroupCount() {
		return groupArray.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String name = groupArray.get(groupPosition).get("name");
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_head, null);
		}
		TextView groupto = (TextView) convertView.findViewById(R.id.head_groupto);
		ImageView head_groupIcon = (ImageView) convertView.findViewById(R.id.head_groupIcon);
		// The arrow is set on every bind because a reused header may come from a group in the
		// other state.
		if(isExpanded)
			head_groupIcon.setImageResource(R.drawable.up);
		else
			head_groupIcon.setImageResource(R.drawable.down);
		groupto.setText(name);
		return convertView;
	}

	/**
	 * Ids are only positions, which change if the lists are reordered.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Puts or overwrites the state. This method does not call notifyDataSetChanged, so the change
	 * shows only when the child row is next drawn.
	 */
	public void addStatusMap(String key,boolean value){
		statusMap.put(key, value);
	}
}
