package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

import com.evnotro.sztjj.sjsz.ServerTestBase;

import standin.server.Request;

/** UNREACHED: the search task created and run as a caller would. */
public class SearchManagerTest extends ServerTestBase {

	@Test
	public void keywordSearchDeliversResults() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] cases = { { "统计", "" }, { "公报", "6" } };
		for (String[] c : cases) {
			JSONArray[] got = new JSONArray[1];
			SearchManager.SearchTask task = new SearchManager().new SearchTask(a, c[0], c[1]);
			task.setSearchDataListener(array -> got[0] = array);
			task.execute();
			waitFor(() -> got[0] != null);
			Request r = lastRequestTo("search.action");
			assertEquals(c[0], r.field("searchText"));
			assertEquals(c[1], r.field("searchArea"));
			assertTrue(got[0].length() > 1);
			for (int i = 0; i < got[0].length(); i++)
				assertTrue(got[0].getJSONObject(i).getString("name").contains(c[0]));
		}
	}
}
