package com.evnotro.sztjj.sjsz.bean;

/**
 * Plain data holder for an exported file.
 */
public class ListItem4 {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
