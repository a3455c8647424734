package com.evnotro.sztjj.sjsz.bean;

/**
 * Plain data holder for a list row: the server item id and its title.
 */
public class ListItem {

	public String id;
	public String title;
}
