package com.evnotro.sztjj.sjsz.bean;

/**
 * Plain data holder for a list row. index holds the server item id, not a position.
 */
public class ListItem {

	public String index;
	public String title;
}
