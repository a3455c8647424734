package com.evnotro.sztjj.sjsz.adatper;

import android.content.Context;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.manager.SDCardImageLoader;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows images stored under the sjszdownload/Picture folder of external storage. Items are file
 * names relative to that folder.
 */
public class PhotoWallAdapter extends BaseAdapter{
	private Context context;
	private SDCardImageLoader loader;
	private ArrayList<String> imagePathList = null;
	private SparseBooleanArray selectionMap;
	
	public PhotoWallAdapter(Context context, ArrayList<String> imagePathList){
		this.context = context;
		this.imagePathList = imagePathList;
		loader = new SDCardImageLoader(ScreenUtil.getScreenW(context),ScreenUtil.getScreenH(context));
		this.selectionMap = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return this.imagePathList == null ? 0 : imagePathList.size();
	}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return imagePathList.get(position);
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			String path = getPictureRootPath() + "/" + getItem(position);
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.photo_wall_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.imageView = (ImageView)view.findViewById(R.id.photo_wall_item_photo);
				holder.checkImageView = (ImageView) view.findViewById(R.id.photo_wall_item_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			} 
			// A bind shows the stored selection and does not change it: GridView binds item 0
			// again on every measure, e.g. when the title "已选N个" changes.
			// The title is the text between the last "/" and the first ".jpg", e.g. "chart.jpg"
			// gives "chart". A name without ".jpg" makes substring throw.
			String name = path.substring(path.lastIndexOf("/")+1, path.indexOf(".jpg"));
			holder.title.setText(name);
			holder.imageView.setTag(path);
			holder.checkImageView.setBackgroundDrawable(context.getResources().getDrawable(
					selectionMap.get(position) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal));
			
			loader.loadImage(4,path, holder.imageView);
			return view;
			
		}
		private class ViewHolder{
			 TextView title;
			 ImageView imageView;	
			 ImageView checkImageView;
		}
		public SparseBooleanArray getSelectionMap(){
			return selectionMap;
		}
		
		public void clearSelectionMap(){
			selectionMap.clear();
		}
		
		/**
		 * Called on every bind. It creates the folder if missing and ignores whether mkdirs
		 * succeeded.
		 */
		private String getPictureRootPath(){
			File filePath = Environment.getExternalStorageDirectory();
			File file = new File(filePath.getPath()+"/sjszdownload/Picture");
			if(!file.exists()){
				file.mkdirs();
			}
			return filePath.getPath()+"/sjszdownload/Picture";
		}

}
