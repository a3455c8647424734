package com.evnotro.sztjj.sjsz.bean;

/**
 * One entry of a list read from an HTML page: its id, title and date.
 */
public class HtmlBean {

	private String id;
	private String title;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
