/*
 * Holds the server, proxy and upgrade addresses and the relative path of each server action. It
 * builds full URLs from them by concatenation each time a method is called. Because the address
 * fields are public, static and not final, assigning SERVER_ADDRESS, PROXY_IP or PROXY_PORT at run
 * time changes every URL built afterwards. It also holds tag, page-number and preference-name
 * constants, and helpers that turn a page number into a local .html, .png or .pdf name and back.
 */
package com.evnotro.sztjj.sjsz.util;

import java.io.File;

public class Resources {
	//http request
	public static String HTTP_PRE = "http://";
	public static String SERVER_ADDRESS = "203.0.113.20:80";
	public static String SERVER_PROJECT = "/sztjj";

	/**
	 * Proxy host and port form the alternate route used by upgradeURL2 and upgradeHTML2;
	 * WebViewUtil.getUpgrade switches to it when the network status is Abnormal.
	 */
	public static String PROXY_IP = "203.0.113.20";	
	public static int PROXY_PORT = 80;
	
	/**
	 * The upgrade host is set apart from SERVER_ADDRESS, so the two can differ, while
	 * UPGRADE_PROJECT still begins with the same /sztjj prefix.
	 */
	public static String UPGRADE_ADDRESS = "203.0.113.20:80";
	public static String UPGRADE_PROJECT = "/sztjj/mobileSetup";
	public static String UPGRADE_URL = "/sjsz_sztjj.xml";
	public static String upgradeURL() {
		return HTTP_PRE + UPGRADE_ADDRESS + UPGRADE_PROJECT + UPGRADE_URL;
	}
	public static String upgradeURL2() {
		return HTTP_PRE + PROXY_IP + ":" + PROXY_PORT + UPGRADE_PROJECT + UPGRADE_URL;
	}
	/**
	 * upgradeURL is appended directly after UPGRADE_PROJECT with nothing in between, so it must
	 * begin with a slash.
	 */
	public static String upgradeHTML(String upgradeURL) {
		return HTTP_PRE + UPGRADE_ADDRESS + UPGRADE_PROJECT + upgradeURL;
	}
	public static String upgradeHTML2(String upgradeURL) {
		return HTTP_PRE + PROXY_IP + ":" + PROXY_PORT + UPGRADE_PROJECT + upgradeURL;
	}

	public static final int REQUEST_MSG = 1;
	public static String SEARCH_URL = "/mobile.mobile.search.action";
	public static String FEEDBACK_URL = "/mobile.mobile.feedback.action";
	public static String FEEDBACKRECORD_URL = "/mobile.mobile.feedback_record.action";
	public static String BINDINGDEVICE_URL = "/mobile.mobile.binding_code.action";
	public static String REMOVEBINDINGDEVICE_URL = "/mobile.mobile.removeBinding_device.action";
	public static String HTML_URL = "/mobile.mobile.getHtml.action";
	public static String TESTNETWORK_URL ="/mobile.mobile.testNetWork.action";
	/**
	 * IMAGE_URL and FILE_URL end with a slash, so a bare file name is appended to them;
	 * WebViewUtil.getInfo appends to fileURL this way.
	 */
	public static String IMAGE_URL = "/images/mobile/";
	public static String FILE_URL = "/file/xztj_tjxx/";
	public static String SEARCHGUID_URL = "/mobile.mobile.searchGuid.action";
	public static String SEARCHDZQK_URL = "/mobile.mobile.searchDzqk.action";
	public static String GUID_MENU = "/mobile.mobile.getGuidMenu.action";
	public static String COMPARE_CHART = "/mobile.mobile.getCompareChartData.action";
	public static String LEADERSHIPSERVICE_URL = "/mobile.mobile.getLeadershipService.action";
	public static String EXPORTTOEXCEL_URL = "/mobilebrowser.exportToExcel.action";
	/**
	 * This is a plain directory path rather than an action, so downLoadExcelURL yields a folder
	 * URL under the project.
	 */
	public static String DOWNLOADEXCEL_URL = "/upload";
	public static String DELETEEXCEL_URL = "/mobilebrowser.deleteExportToExcel.action";
	
	//tags
	private static final String TAG_CATE = "CATE";
	private static final String TAG_INFO = "INFO";
	private static final String TAG_FILE = "FILE";
	private static final String TAG_GUID = "GUID";
	private static final String TAG_NEWSCATE = "NEWSCATE";
	private static final String TAG_NEWS = "NEWS";
	private static final String TAG_GUIDRESULT = "GUIDRESULT";
	
	//html_no
	public static final String HTML_NO_CATE = "CATE";
	public static final String HTML_NO_HELP = "HELP";
	public static final String HTML_NO_ROLE = "ROLE";
	public static final String HTML_NO_CATE_PROG = "CATE_PROG";
	public static final String HTML_NO_GUID = "GUID";
	/**
	 * getNoImage puts this value and an underscore in front of image names, so image numbers start
	 * with IMAGE_.
	 */
	public static final String IMAGE_NO = "IMAGE";
	
	//sharedPreferences
	public static String SP_CACHE_HTML = "cache";
	public static String SP_CACHE_IMAGE = "image";
	public static String SP_CACHE_INFO = "binding_info";
	public static String SP_CACHE_FAVORITE = "favorite";
	public static String SP_CACHE_CHAR = "char";
	public static String SP_NETWORK_INFO = "network_info";
	public static String SP_BGQ = "bgq";
	public static String SP_EXCEL = "excel";
	
	
	public static String CATE_URL = "/mobile.mobile.cateJson.action";
	public static String GUID_URL = "/mobile.mobile.guidHtml.action";
	public static String NEWSCATE_URL = "/mobile.mobile.newsCateJson.action";
	public static String NEWSLIST_URL = "/mobile.mobile.newsListJson.action";
	public static String NEWS_URL = "/mobile.mobile.newsJson.action";
	public static String NEWSIMG_URL = "/mobile.mobile.newsImgJson.action";
	public static String INFO_URL = "/mobile.mobile.infoJson.action";
	public static String NOTICE_URL = "/mobile.mobile.notice.action";
	public static String OFFLINE_URL = "/mobile.mobile.offline.action";
	
	
	public static String getTagCate() {
		return TAG_CATE;
	}
	public static String getTagFile() {
		return TAG_FILE;
	}
	public static String getTagGuid() {
		return TAG_GUID;
	}
	public static String getTagInfo() {
		return TAG_INFO;
	}
	public static String getTagNewsCate() {
		return TAG_NEWSCATE;
	}
	public static String getTagNews() {
		return TAG_NEWS;
	}
	public static String getTagGuidResult() {
		return TAG_GUIDRESULT;
	}
	   
    public static String getServerURL(){
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT;
    }
    
    public static String searchURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.SEARCH_URL;
	}
    public static String feedbackURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.FEEDBACK_URL;
	}
    public static String feedbackRecordURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.FEEDBACKRECORD_URL;
	}
    public static String bindingDeviceURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.BINDINGDEVICE_URL;
	}
    public static String removeBindingDeviceURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.REMOVEBINDINGDEVICE_URL;
	}
    public static String htmlURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.HTML_URL;
	}
    public static String offlineURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.OFFLINE_URL;
	}
    public static String cateURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.CATE_URL;
	}
    public static String guidURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.GUID_URL;
	}
    public static String newsCateURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.NEWSCATE_URL;
	}
    public static String newsListURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.NEWSLIST_URL;
	}
    public static String newsURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.NEWS_URL;
	}
    public static String newsImgURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.NEWSIMG_URL;
	}
    public static String infoURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.INFO_URL;
	}
    public static String noticeURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.NOTICE_URL;
	}
    
    public static String testNetWorkURL() {
		return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.TESTNETWORK_URL;
	}
    
    public static String imageURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.IMAGE_URL;
    }
    
    public static String fileURL() {
    	return (HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.FILE_URL);
    }
	
    public static String searchGuidURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.SEARCHGUID_URL;
    }
    
    public static String searchDzqkURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.SEARCHDZQK_URL;
    }
    
    public static String guidMenuURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.GUID_MENU;
    }
    
    public static String guidCompareURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.COMPARE_CHART;
    }
    
    public static String getLeaderShipServiceURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.LEADERSHIPSERVICE_URL;
    }

    public static String getFileURL(File filePath, String fileNo) {
    	return "file://" + filePath + "/" + getFileName(fileNo);
    }
    
    public static String getFileNo(File filePath, String url) {
    	return url.replace("file://" + filePath + "/", "").replace(".html", "");
    }
    
    public static String getFileName(String fileNo) {
    	return fileNo + ".html";
    }
    
    /**
     * Removes every occurrence of .html, not only a trailing one.
     */
    public static String getNoHtml(String fileName) {
    	return fileName.replace(".html", "");
    }
    
    /**
     * Example: logo.png gives IMAGE_logo. getImageFileName does not add the prefix back, so the
     * two methods are not inverses.
     */
    public static String getNoImage(String fileName) {
    	return IMAGE_NO + "_" + fileName.replace(".png", "");
    }
    
    public static String getImageFileName(String fileNo) {
    	return fileNo + ".png";
    }
    
    public static String getPDFURL(File filePath, String fileNo) {
    	return filePath + "/" + fileNo + ".pdf";
    }
    
    public static String exportToExcelURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.EXPORTTOEXCEL_URL;
    }    
    
    public static String downLoadExcelURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.DOWNLOADEXCEL_URL;
    }
    
    public static String deleteExcelURL() {
    	return HTTP_PRE + SERVER_ADDRESS + SERVER_PROJECT + Resources.DELETEEXCEL_URL;
    }
}
