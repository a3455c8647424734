/*
 * Lists content kinds, each pairing a code string that matches the constant's name with a Chinese
 * display label.
 */
package com.evnotro.sztjj.sjsz.constant;

/**
 * 
 * 类型：目录、指标、图片、新闻、资料、动态等
 */
public enum Type {
	CATE("CATE","目录"),GUID("GUID","指标"),IMGE("IMGE","图片"),NEWSCATE("NEWSCATE","新闻列表"),NEWS("NEWS","新闻"),INFOCATE("INFOCATE","资料列表"),INFO("INFO","资料"),DYNAMICCATE("DYNAMICCATE","动态列表"),DYNAMIC("DYNAMIC","动态");
	private String type;
	private String name;
	private Type(String type,String name){
		this.type = type;
		this.name = name;
	}
	/**
	 * getType returns the code, so NEWS gives "NEWS", while getName gives its label "新闻".
	 */
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	
	
}
