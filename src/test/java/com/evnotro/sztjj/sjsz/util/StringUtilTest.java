package com.evnotro.sztjj.sjsz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** The journal search's year and period lists (SearchActivity) and the text rules the jobs rest on. */
public class StringUtilTest {

	@Test
	public void journalYearsAndPeriodsComeFromTheLastElementOfThePage() throws Exception {
		JSONArray page = new JSONArray("[{\"id\":\"1\"},{\"search\":["
				+ "{\"nd\":\"2016\",\"yd\":\"1,3\",\"fl\":\"5\"},"
				+ "{\"nd\":\"2015\",\"yd\":\"2,11\",\"fl\":\"5\"},"
				+ "{\"nd\":\"2014\",\"yd\":\"\",\"fl\":\"6\"},{\"nd\":\"2014\",\"yd\":\"\",\"fl\":\"6\"},"
				+ "{\"nd\":\"2013\",\"yd\":\"\",\"fl\":\"7\"}]}]");
		assertEquals(2, StringUtil.dzqkNd(page, "5").size());
		assertTrue(StringUtil.dzqkNd(page, null).containsAll(Arrays.asList("2016", "2015")));
		assertEquals(Arrays.asList("1期", "3期"), StringUtil.dzqkSq("2016"));
		assertEquals(Arrays.asList("2期", "11期"), StringUtil.dzqkSq("2015"));
		assertEquals(Arrays.asList("2014"), StringUtil.dzqkNd(page, "6"));
		assertEquals(Arrays.asList("2013"), StringUtil.dzqkNd(page, "7"));
		assertEquals(Arrays.asList("2013"), StringUtil.getList());
	}

	@Test
	public void periodLabelsConvertBothWays() {
		for (int i = 1; i <= 11; i++)
			assertEquals(String.valueOf(i), StringUtil.convertVal(StringUtil.convertStr(String.valueOf(i))));
		assertEquals("", StringUtil.convertVal("12期"));
		assertEquals("", StringUtil.convertStr("0"));
	}

	@Test
	public void versionsCompareTrimmedAndNeverEqualWhenEmpty() {
		assertTrue(StringUtil.equals(" 1.0", "1.0 "));
		assertFalse(StringUtil.equals("", ""));
		assertFalse(StringUtil.equals(null, null));
		assertEquals("", StringUtil.notNullStr("NULL"));
	}
}
