/*
 * Supplies Gallery items from a list of image paths set through setData, and draws each one as a
 * MyImageView that an SDCardImageLoader fills. The loader is sized from the screen width and
 * height. Each getView builds a new view instead of reusing convertView, tags it with its path and
 * asks the loader to fill it.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.evnotro.sztjj.sjsz.manager.SDCardImageLoader;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;
import com.evnotro.sztjj.sjsz.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private List<String> mItems;
	private SDCardImageLoader loader;
	private ArrayList<MyImageView> imageViews = new ArrayList<MyImageView>(); 
	public GalleryAdapter(Context context) {
		this.context = context;
		loader = new SDCardImageLoader(ScreenUtil.getScreenW(context), ScreenUtil.getScreenH(context));
	}

	public void setData(List<String> mItems) {
		this.mItems = mItems;
	}

	@Override
	public int getCount() {
		// Returns 0 until setData has been called with a non-null list.
		return (mItems != null) ? mItems.size() : 0;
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

		MyImageView imageView = new MyImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// The tag records which path this view was created for.
		imageView.setTag(mItems.get(position));
		loader.loadImage(1, mItems.get(position), imageView);
		if(!imageViews.contains(imageView)){
			imageViews.add(imageView);
		}
		return imageView;
	}

}
