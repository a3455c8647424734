package com.evnotro.sztjj.sjsz.bean;

/**
 * Plain data holder for a list row. index is the row's position in the whole list shown,
 * id the server item id.
 */
public class ListItem2 {

	public int index;
	public String id;
	public String title;
	public String cName;
	public String publishTime;
	public String realTime;
	public String ext;

	public String getRealTime() {
		return realTime;
	}

	public String getExt() {
		return ext;
	}
}
