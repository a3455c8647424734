package com.evnotro.sztjj.sjsz.manager;

import com.evnotro.sztjj.sjsz.bean.HtmlBean;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlResolveManager {
	//统计分析的url成分
	public static final String tjfxUrl="http://stats-portal.example/Portal/CateogryPaging/009";
	
	//统计信息的url成分
	public static final String tjxxUrl="http://stats-portal.example/Portal/CateogryPaging/010";
	
	//根路径
	public static final String rootUrl="http://stats-portal.example";
	
	/**
	 * Fetches a listing page with Jsoup on the calling thread, so it must not run on Android's
	 * main thread. Type "2" uses tjfxUrl and any other type uses tjxxUrl, for example page "3"
	 * gives ".../Default_3.htm". Only li elements with class wb-data-list become beans. Any
	 * exception returns the items collected so far.
	 */
	public static List<HtmlBean> getHtmlBeanList(String type,String page){
		List<HtmlBean> contentList = new ArrayList<HtmlBean>();
		try {
			Document doc =null;
			if("2".equals(type)){
				doc = Jsoup.connect(tjfxUrl+"/Default_"+page+".htm").get();
			}else{
				doc = Jsoup.connect(tjxxUrl+"/Default_"+page+".htm").get();
			}

		
			Elements elements= doc.getElementsByTag("li");
			for(Element element:elements){  
				boolean isDataListItem = element.hasClass("wb-data-list");
				//只得到有wb-data-list的属性
				if(isDataListItem){
					Elements subElements = element.getElementsByTag("a");
					HtmlBean hb = new HtmlBean();
					hb.setTitle(subElements.text().trim());
					String id = subElements.attr("href").trim();
					// Keeps the text after the first "=", so "a.htm?x=42" gives "42". Without "=",
					// indexOf returns -1 and the whole href is kept.
					id = id.substring(id.indexOf("=")+1,id.length());
					hb.setId(id);
					hb.setDate(element.getElementsByTag("span").html());
					contentList.add(hb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentList;
	 }
	
	/**
	 * Fetches rootUrl + id as a page and returns the combined inner HTML of the elements whose id
	 * is mainContent.
	 */
	public static String getHtmlBeanById(String id,String type){
		String content="";
		try {
			Document doc = null;
			if("2".equals(type)){
				doc =Jsoup.connect(rootUrl+id).get();
			}else if("10".equals(type)){
				doc =Jsoup.connect(rootUrl+id).get();
			}
			content= doc.getElementsByAttributeValue("id", "mainContent").html();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
}
