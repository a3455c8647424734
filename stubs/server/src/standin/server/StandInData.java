/*
 * Part of the stand-in for the app's content server: reads the data files of one data directory
 * (see stubs/server/README.md) and expands the list seeds into rows.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInData {

	/** One row of a paged list (E12); also an article (E14) and a document (E18). */
	static final class Row {
		String id;
		String name;
		String cName;
		String listId;
		long realTime;
		String updateTime;
		String ext;
		String nd;
		String sq;
		/** Position in its list, 0 = newest. */
		int k;

		Map<String, Object> json() {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", id);
			o.put("name", name);
			o.put("cName", cName);
			o.put("updateTime", updateTime);
			o.put("realTime", String.valueOf(realTime));
			o.put("ext", ext);
			if (nd != null) {
				o.put("nd", nd);
				o.put("sq", sq);
			}
			return o;
		}
	}

	static final class ListDef {
		String id;
		String name;
		/** Newest first. */
		final List<Row> rows = new ArrayList<>();
	}

	final Path dir;
	final Map<String, Object> cates;
	final Indicators indicators;
	final int pageSize;
	final int groupItems;
	final List<String> journals = new ArrayList<>();
	final List<String> leader = new ArrayList<>();
	final Map<String, List<String>> groups = new LinkedHashMap<>();
	final Map<String, ListDef> lists = new LinkedHashMap<>();
	final Map<String, Row> rows = new LinkedHashMap<>();
	final List<Object> users;
	final List<Object> notices;
	final List<Object> seedFeedback;
	final List<Object> banner;
	final Map<String, Object> portal;

	StandInData(Path dir) throws IOException {
		this.dir = dir;
		cates = Json.object(read("cates.json"));
		indicators = new Indicators(Json.object(read("indicators.json")));
		Map<String, Object> l = Json.object(read("lists.json"));
		pageSize = ((Number) l.get("pageSize")).intValue();
		groupItems = ((Number) l.get("groupItems")).intValue();
		for (Object o : Json.array(l.get("journals"))) {
			journals.add(Json.str(o));
		}
		for (Object o : Json.array(l.get("leader"))) {
			leader.add(Json.str(o));
		}
		for (Map.Entry<String, Object> e : Json.object(l.get("groups")).entrySet()) {
			List<String> ids = new ArrayList<>();
			for (Object o : Json.array(e.getValue())) {
				ids.add(Json.str(o));
			}
			groups.put(e.getKey(), ids);
		}
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of(Json.str(l.get("zone"))));
		for (Map.Entry<String, Object> e : Json.object(l.get("lists")).entrySet()) {
			Map<String, Object> s = Json.object(e.getValue());
			ListDef def = new ListDef();
			def.id = e.getKey();
			def.name = Json.str(s.get("name"));
			int count = ((Number) s.get("count")).intValue();
			long newest = Long.parseLong(Json.str(s.get("newest")));
			long interval = Long.parseLong(Json.str(s.get("interval")));
			int pdfEvery = ((Number) s.get("pdfEvery")).intValue();
			List<Object> titles = s.containsKey("titles") ? Json.array(s.get("titles")) : null;
			for (int k = 0; k < count; k++) {
				Row r = new Row();
				r.k = k;
				r.listId = def.id;
				r.id = Json.str(s.get("prefix")) + String.format("%02d", count - k);
				r.cName = def.name;
				r.realTime = newest - k * interval;
				r.updateTime = day.format(Instant.ofEpochMilli(r.realTime));
				r.ext = k % pdfEvery == pdfEvery - 1 ? "pdf" : "";
				if (s.containsKey("nd")) {
					int perYear = ((Number) s.get("perYear")).intValue();
					int t = ((Number) s.get("nd")).intValue() * perYear + ((Number) s.get("sq")).intValue() - 1 - k;
					r.nd = String.valueOf(t / perYear);
					r.sq = String.valueOf(t % perYear + 1);
					r.name = def.name + " " + r.nd + "年第" + r.sq + "期";
				} else {
					r.name = Json.str(titles.get(k % titles.size())) + "（" + (count - k) + "）";
				}
				def.rows.add(r);
				rows.put(r.id, r);
			}
			lists.put(def.id, def);
		}
		users = Json.array(read("users.json"));
		notices = Json.array(read("notices.json"));
		seedFeedback = Json.array(read("feedback.json"));
		banner = Json.array(read("banner.json"));
		portal = Json.object(read("portal.json"));
	}

	private Object read(String name) throws IOException {
		return Json.parse(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
	}

	/** The category elements of jd, nd or zb (data/cates.json). */
	List<Object> cateList(String id) {
		Object o = cates.get(id);
		return o == null ? new ArrayList<>() : Json.array(o);
	}

	/** id -> updateTime (the image stamp, E2) of every jd, nd and zb element. */
	Map<String, String> imageStamps() {
		Map<String, String> m = new LinkedHashMap<>();
		for (String tab : new String[] {"jd", "nd", "zb"}) {
			for (Object o : cateList(tab)) {
				Map<String, Object> e = Json.object(o);
				m.put(Json.str(e.get("id")), Json.str(e.get("updateTime")));
			}
		}
		return m;
	}

	Map<String, Object> user(String key, String value) {
		for (Object o : users) {
			Map<String, Object> u = Json.object(o);
			if (value != null && value.equals(Json.str(u.get(key)))) {
				return u;
			}
		}
		return null;
	}

	Map<String, Object> bannerItem(String id) {
		for (Object o : banner) {
			if (Json.str(Json.object(o).get("id")).equals(id)) {
				return Json.object(o);
			}
		}
		return null;
	}
}
