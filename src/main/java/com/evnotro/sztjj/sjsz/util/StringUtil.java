/*
 * Offers null-or-empty string checks, two-way conversion between period numbers 1 to 11 and their
 * 期 labels, fixed choice lists, and the parsing of a search result into year lists per category.
 * dzqkNd must run first. It rebuilds the static year lists and month map from the JSON, returns
 * the years for the requested category and stores them in resultList. dzqkSq then reads the month
 * map to list one year's periods, and getList returns the last result.
 */
package com.evnotro.sztjj.sjsz.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	
	/**
	 * dzqkNd fills this shared state afresh on each call, and dzqkSq and getList read it.
	 */
	private static Map<String, String> monthsByYear = new HashMap<String, String>();
	private static String year, month, category;
	private static List<String> yearsType6 = new ArrayList<String>();
	private static List<String> yearsType7 = new ArrayList<String>();
	private static List<String> yearsType9 = new ArrayList<String>();
	private static List<String> resultList = new ArrayList<String>(); 
	/**
	 * Index i holds the label for period i + 1, so dzqkSq maps month 3 to periodArray[2], 3期; a
	 * number outside 1 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] periodArray = new String[11];
	
	static {
		periodArray[0] = "1期";
		periodArray[1] = "2期";
		periodArray[2] = "3期";
		periodArray[3] = "4期";
		periodArray[4] = "5期";
		periodArray[5] = "6期";
		periodArray[6] = "7期";
		periodArray[7] = "8期";
		periodArray[8] = "9期";
		periodArray[9] = "10期";
		periodArray[10] = "11期";
	}
	
	public static boolean isNull(String str) {
		if(str == null || str.length() <= 0)
			return true;
		return false;
	}
	
	public static boolean isNotNull(String str) {
		return !isNull(str);
	}
	
	/**
	 * Null, empty and the exact upper-case text NULL all map to the empty string.
	 */
	public static String notNullStr(String str) {
		if(isNull(str) || "NULL".equals(str))
			return "";
		return str;
	}
	
	/**
	 * Both strings must be non-empty and match after trimming; two nulls or two empty strings give
	 * false.
	 */
	public static boolean equals(String str1, String str2) {
		if(isNotNull(str1) && isNotNull(str2) && str1.trim().equals(str2.trim()))
			return true;
		return false;
	}
	
	/**
	 * Each line replaces value only on an exact match, so 3期 gives 3 and anything else, null
	 * included, gives the empty string.
	 */
	public static String convertVal(String str) {
		String value = "";
		value = "1期".equals(str) ? "1":value;
		value = "2期".equals(str) ? "2":value;
		value = "3期".equals(str) ? "3":value;
		value = "4期".equals(str) ? "4":value;
		value = "5期".equals(str) ? "5":value;
		value = "6期".equals(str) ? "6":value;
		value = "7期".equals(str) ? "7":value;
		value = "8期".equals(str) ? "8":value;
		value = "9期".equals(str) ? "9":value;
		value = "10期".equals(str) ? "10":value;
		value = "11期".equals(str) ? "11":value;
		return value;
	}
	
	/**
	 * Inverse of convertVal: 10 gives 10期, while 0, 12 or 01 give the empty string.
	 */
	public static String convertStr(String str) {
		String value = "";
		if("1".equals(str)) 
			value = "1期";
		else if("2".equals(str)) 
			value = "2期";
		else if("3".equals(str)) 
			value = "3期";
		else if("4".equals(str)) 
			value = "4期";
		else if("5".equals(str)) 
			value = "5期";
		else if("6".equals(str)) 
			value = "6期";
		else if("7".equals(str)) 
			value = "7期";
		else if("8".equals(str)) 
			value = "8期";
		else if("9".equals(str)) 
			value = "9期";
		else if("10".equals(str)) 
			value = "10期";
		else if("11".equals(str)) 
			value = "11期";
		return value;
	}
	
	public static List<String> dzqkType() {
		List<String> list = new ArrayList<String>();
		list.add("统计月讯");
		list.add("统计公报");
		list.add("普查公报");
		list.add("市情市力");
		return list;
	}
	
	public static List<String> tblxType() {
		List<String> list = new ArrayList<String>();
		list.add("折线图");
		list.add("曲线图");
		list.add("柱形图");
		return list;
	}
	
	public static List<String> dzqkNd(JSONArray searchArray, String type) {
		JSONObject object;
		JSONArray jsonArray = null;
		monthsByYear = new HashMap<String, String>();
		yearsType6 = new ArrayList<String>();
		yearsType7 = new ArrayList<String>();
		yearsType9 = new ArrayList<String>();
		resultList = new ArrayList<String>();
		if (searchArray != null) {
			try {
				// Only the last element's search array is read. An empty searchArray makes index
				// -1 fail with a JSONException, which is caught below and leaves every list empty.
				// A failure partway through keeps the records already read.
				object = searchArray.getJSONObject(searchArray.length() - 1);
				jsonArray = (JSONArray) object.get("search");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jb = jsonArray.getJSONObject(i);
					month = jb.getString("yd");
					year = jb.getString("nd");
					category = jb.getString("fl");

					if ("5".equals(category)) {
						// For category 5, a later record of the same year overwrites the earlier
						// one; yd is stored as the comma-separated month text that dzqkSq splits.
						monthsByYear.put(year, month);
					} else if ("6".equals(category)) {
						// Categories 6, 7 and 9 keep each year once, in first-seen order; any
						// other category is ignored.
						if (!yearsType6.contains(year))
							yearsType6.add(year);
					} else if ("7".equals(category)) {
						if (!yearsType7.contains(year))
							yearsType7.add(year);
					} else if ("9".equals(category)) {
						if (!yearsType9.contains(year))
							yearsType9.add(year);
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			List yearsType5 = new ArrayList();
			List<SortUtil> list = new ArrayList<SortUtil>();
			List<String> result = new ArrayList<String>();
			// A null type is treated as "5". If the map is empty, the method falls through and
			// returns the empty resultList.
			if ("5".equals(type) || type == null) {
				if (!monthsByYear.isEmpty()) {
					for (String key : monthsByYear.keySet())
						yearsType5.add(key);
					// earlier keys get a higher order, so sorting reverses them
					for (int i = 0; i < yearsType5.size(); i++) {
						SortUtil sortItem = new SortUtil();
						sortItem.setNd(((String) yearsType5.get(i)));
						sortItem.setOrder(yearsType5.size() - i);
						list.add(sortItem);
					}
					// Example: keys visited as A, B, C get orders 3, 2, 1 and come out as C, B, A.
					// HashMap sets the visiting order, so the result is not sorted by year.
					Collections.sort(list);
					for (SortUtil sortUtil : list) 
						result.add(sortUtil.getNd());
					resultList = result;
					return result;
				}
			} else if("6".equals(type)) {
				// Returns the same list instance it stores, so changes a caller makes also show
				// through getList.
				resultList = yearsType6;
				return yearsType6;
			} else if("7".equals(type)) {
				resultList = yearsType7;
				return yearsType7;
			} else if("9".equals(type)) {
				resultList = yearsType9;
				return yearsType9;
			}
		}
		// Reached for a null searchArray, an unknown type, or type 5 with no category-5 records;
		// in each case resultList is the new empty list made above.
		return resultList;
	}
	
	public static List<String> getList() {
		return resultList;
	}
	
	public static List<String> dzqkSq(String year) {
		String period;
		List<String> list = new ArrayList<String>();
		// Example: a stored value of 1,3 gives [1期, 3期]. A year not in the map yields null, and
		// split then throws NullPointerException; a part that is not a bare integer, such as one
		// with a space, throws NumberFormatException.
		if (!monthsByYear.isEmpty()) {
			period = monthsByYear.get(year);
			String[] monthArray = period.split(",");
			for (int i = 0; i < monthArray.length; i++) {
				int j = Integer.parseInt(monthArray[i]);
				list.add(periodArray[j - 1]);
			}
		}
		return list;
	}
	
	/**
	 * Sorts in ascending order of order alone; nd plays no part, and a null order makes compareTo
	 * throw NullPointerException.
	 */
	public static class SortUtil implements Comparable<SortUtil> {
		
		private String nd;
		private Integer order;
		
		public String getNd() {
			return nd;
		}

		public void setNd(String nd) {
			this.nd = nd;
		}
		
		public Integer getOrder() {
			return order;
		}

		public void setOrder(Integer order) {
			this.order = order;
		}

		@Override
		public int compareTo(SortUtil other) {
			return this.getOrder().compareTo(other.getOrder());
		}
		
	}
}
