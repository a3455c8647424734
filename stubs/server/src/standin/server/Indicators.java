/*
 * Part of the stand-in for the app's content server: the indicators of data/indicators.json and
 * everything computed from their values (E3 objects, period ranges, comparisons, the menu, the
 * export table).
 *
 * A value is computed from the seed of its series: base + step * t, where t is the position of the
 * period from the indicator's first period. For an area, a "%" series adds (w - 0.5) * 2, any
 * other series is multiplied by the area weight w.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Indicators {

	static final class Period {
		final int year;
		final int item;
		final boolean quarter;

		Period(int year, int item, boolean quarter) {
			this.year = year;
			this.item = item;
			this.quarter = quarter;
		}

		String y() {
			return year + "年";
		}

		String itemText() {
			return quarter ? item + "季度" : String.format("%02d月", item);
		}

		String label() {
			return y() + itemText();
		}

		int order() {
			return year * 100 + item;
		}
	}

	static final class Area {
		final String no;
		final String name;
		final double w;

		Area(String no, String name, double w) {
			this.no = no;
			this.name = name;
			this.w = w;
		}
	}

	static final class Series {
		final String name;
		final String unit;
		final double base;
		final double step;

		Series(String name, String unit, double base, double step) {
			this.name = name;
			this.unit = unit;
			this.base = base;
			this.step = step;
		}
	}

	static final class Indicator {
		String no;
		String title;
		String unit;
		String freq;
		String stamp;
		String remark;
		String remark2;
		String areaLabel;
		final List<Area> areas = new ArrayList<>();
		final List<Series> series = new ArrayList<>();
		/** Ascending. */
		final List<Period> periods = new ArrayList<>();

		double value(int s, int t, Area a) {
			Series se = series.get(s);
			double v = se.base + se.step * t;
			if (a != null) {
				v = "%".equals(se.unit) ? v + (a.w - 0.5) * 2 : v * a.w;
			}
			return Math.round(v * 10) / 10.0;
		}

		Area area(String areaNo) {
			for (Area a : areas) {
				if (a.no.equals(areaNo)) {
					return a;
				}
			}
			return null;
		}

		int indexOf(String label) {
			for (int t = 0; t < periods.size(); t++) {
				if (periods.get(t).label().equals(label)) {
					return t;
				}
			}
			return -1;
		}
	}

	final String regionId;
	final String regionName;
	final Map<String, Indicator> byNo = new LinkedHashMap<>();

	Indicators(Map<String, Object> json) {
		regionId = Json.str(json.get("regionId"));
		regionName = Json.str(json.get("regionName"));
		Map<String, Object> sets = Json.object(json.get("areaSets"));
		for (Map.Entry<String, Object> e : Json.object(json.get("indicators")).entrySet()) {
			Map<String, Object> o = Json.object(e.getValue());
			Indicator ind = new Indicator();
			ind.no = e.getKey();
			ind.title = Json.str(o.get("title"));
			ind.unit = Json.str(o.get("unit"));
			ind.freq = Json.str(o.get("freq"));
			ind.stamp = Json.str(o.get("stamp"));
			ind.remark = Json.str(o.get("remark"));
			ind.remark2 = Json.str(o.get("remark2"));
			for (Object so : Json.array(o.get("series"))) {
				Map<String, Object> s = Json.object(so);
				ind.series.add(new Series(Json.str(s.get("name")), Json.str(s.get("unit")),
						((Number) s.get("base")).doubleValue(), ((Number) s.get("step")).doubleValue()));
			}
			if (o.get("areas") != null) {
				Map<String, Object> set = Json.object(sets.get(Json.str(o.get("areas"))));
				ind.areaLabel = Json.str(set.get("label"));
				for (Object ao : Json.array(set.get("list"))) {
					Map<String, Object> a = Json.object(ao);
					ind.areas.add(new Area(Json.str(a.get("no")), Json.str(a.get("name")), ((Number) a.get("w")).doubleValue()));
				}
			}
			boolean q = "Q".equals(ind.freq);
			String[] from = Json.str(o.get("from")).split("-");
			String[] to = Json.str(o.get("to")).split("-");
			int y = Integer.parseInt(from[0]);
			int m = Integer.parseInt(from[1]);
			int last = Integer.parseInt(to[0]) * 100 + Integer.parseInt(to[1]);
			while (y * 100 + m <= last) {
				ind.periods.add(new Period(y, m, q));
				m++;
				if (m > (q ? 4 : 12)) {
					m = 1;
					y++;
				}
			}
			byNo.put(ind.no, ind);
		}
	}

	/** The indicator of a request's no, every "GUID_" removed; null if unknown. */
	Indicator get(String no) {
		return byNo.get(no == null ? "" : no.replace("GUID_", ""));
	}

	/** The E3 object over the periods whose position is in ts (ascending). */
	Map<String, Object> object(Indicator ind, List<Integer> ts) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("no", ind.no);
		o.put("title", ind.title);
		o.put("unit", ind.unit);
		StringBuilder button = new StringBuilder();
		for (int s = 0; s < ind.series.size(); s++) {
			button.append(s == 0 ? "" : ";").append(ind.series.get(s).name).append(',').append(s);
		}
		o.put("button", button.toString());
		List<Period> ps = new ArrayList<>();
		for (int t : ts) {
			ps.add(ind.periods.get(t));
		}
		o.put("bgq", bgq(ps));
		o.put("bgqIndex", bgqIndex(ps));
		o.put("remark", ind.remark);
		o.put("remark2", ind.remark2);
		Set<String> years = new LinkedHashSet<>();
		for (Period p : ind.periods) {
			years.add(String.valueOf(p.year));
		}
		Map<String, Object> tableBtn = new LinkedHashMap<>();
		tableBtn.put("F_BGQ_NF", String.join(",", years));
		o.put("tableBtn", tableBtn);
		Map<String, Object> chart = new LinkedHashMap<>();
		for (int s = 0; s < ind.series.size(); s++) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("name", ind.series.get(s).name);
			c.put("unit", ind.series.get(s).unit);
			List<Object> labels = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			for (int t : ts) {
				labels.add(ind.periods.get(t).label());
				values.add(ind.value(s, t, null));
			}
			c.put("labels", labels);
			c.put("values", values);
			chart.put(String.valueOf(s), c);
		}
		o.put("chart", chart);
		Map<String, Object> table = new LinkedHashMap<>();
		for (int i = 0; i < ts.size(); i++) {
			int t = ts.get(ts.size() - 1 - i);
			table.put(String.valueOf(i), table(ind, t));
		}
		o.put("table", table);
		return o;
	}

	List<Integer> all(Indicator ind) {
		List<Integer> ts = new ArrayList<>();
		for (int t = 0; t < ind.periods.size(); t++) {
			ts.add(t);
		}
		return ts;
	}

	/** Positions of the periods from start to end ("YYYY年MM月", "YYYY年", or "" for open). */
	List<Integer> range(Indicator ind, String start, String end) {
		int lo = bound(start, false);
		int hi = bound(end, true);
		List<Integer> ts = new ArrayList<>();
		for (int t = 0; t < ind.periods.size(); t++) {
			int k = ind.periods.get(t).order();
			if (k >= lo && k <= hi) {
				ts.add(t);
			}
		}
		return ts;
	}

	private static int bound(String label, boolean upper) {
		String v = label == null ? "" : label.trim();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{4})年?(?:(\\d{1,2})(?:月|季度)?)?").matcher(v);
		if (!m.find()) {
			return upper ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
		int y = Integer.parseInt(m.group(1));
		if (m.group(2) == null) {
			return upper ? y * 100 + 99 : y * 100;
		}
		return y * 100 + Integer.parseInt(m.group(2));
	}

	/** One table (one period): series rows, or one row per area with series 0. */
	Map<String, Object> table(Indicator ind, int t) {
		Map<String, Object> tb = new LinkedHashMap<>();
		tb.put("title", ind.periods.get(t).label());
		List<Object> rows = new ArrayList<>();
		if (ind.areas.isEmpty()) {
			tb.put("head", List.of("指标", "数值"));
			for (int s = 0; s < ind.series.size(); s++) {
				Series se = ind.series.get(s);
				rows.add(List.of(se.name + "(" + se.unit + ")", fmt(ind.value(s, t, null))));
			}
		} else {
			tb.put("head", List.of(ind.areaLabel, "数值"));
			for (Area a : ind.areas) {
				rows.add(List.of(a.name, fmt(ind.value(0, t, a))));
			}
		}
		tb.put("rows", rows);
		return tb;
	}

	static String fmt(double v) {
		return String.format("%.1f", v);
	}

	/** {"bgq":[{"Y":…,"M"|"Q":…}]}: years newest first, items ascending. */
	static Object bgq(List<Period> ps) {
		Map<String, List<String>> byYear = new LinkedHashMap<>();
		boolean q = false;
		for (int k = ps.size() - 1; k >= 0; k--) {
			Period p = ps.get(k);
			q = p.quarter;
			byYear.computeIfAbsent(p.y(), x -> new ArrayList<>()).add(0, p.itemText());
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : byYear.entrySet()) {
			Map<String, Object> y = new LinkedHashMap<>();
			y.put("Y", e.getKey());
			y.put(q ? "Q" : "M", String.join(",", e.getValue()));
			list.add(y);
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("bgq", list);
		return o;
	}

	/** "0" = the newest period, then backwards. */
	static Map<String, Object> bgqIndex(List<Period> ps) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < ps.size(); i++) {
			o.put(String.valueOf(i), ps.get(ps.size() - 1 - i).label());
		}
		return o;
	}

	/**
	 * E8. type "1": series 0 of each indicator; type "2": series 0 of each indicator for each area
	 * of areas ("id,name_id,name_" or bare ids). Over the periods the indicators share. mobids is
	 * "no,no", or the picker's entries "area_id_code_id_id,chart,view,area,name,unit;", whose
	 * indicator is code_id as the menu (E9) wrote it.
	 */
	Map<String, Object> compare(String mobids, String areas, String type) {
		List<Indicator> inds = new ArrayList<>();
		for (String no : mobids.contains(";") ? mobids.split(";") : mobids.split(",")) {
			String[] id = no.split(",")[0].split("_"); // area_id, code_id, id; or a bare no
			Indicator ind = get((id.length > 1 ? id[1] : id[0]).trim());
			if (ind != null && !inds.contains(ind)) {
				inds.add(ind);
			}
		}
		List<String> areaIds = new ArrayList<>();
		if ("2".equals(type)) {
			for (String a : areas.split("_")) {
				String id = a.split(",")[0].trim();
				if (!id.isEmpty() && !areaIds.contains(id)) {
					areaIds.add(id);
				}
			}
		}
		// the common periods, in the first indicator's (ascending) order
		List<Period> common = new ArrayList<>();
		if (!inds.isEmpty()) {
			for (Period p : inds.get(0).periods) {
				boolean everywhere = true;
				for (Indicator ind : inds) {
					everywhere &= ind.indexOf(p.label()) >= 0;
				}
				if (everywhere) {
					common.add(p);
				}
			}
		}
		// the lines: indicator, or indicator x area; each gives a chart series and a table row per period
		List<List<Object>> rows = new ArrayList<>();
		for (int k = 0; k < common.size(); k++) {
			rows.add(new ArrayList<>());
		}
		List<Object> series = new ArrayList<>();
		for (Indicator ind : inds) {
			List<Area> lineAreas = new ArrayList<>();
			if ("2".equals(type)) {
				for (String id : areaIds) {
					Area a = ind.area(id);
					if (a != null) {
						lineAreas.add(a);
					}
				}
			} else {
				lineAreas.add(null);
			}
			for (Area a : lineAreas) {
				String place = a == null ? regionName : a.name;
				List<Object> values = new ArrayList<>();
				for (int k = 0; k < common.size(); k++) {
					double v = ind.value(0, ind.indexOf(common.get(k).label()), a);
					values.add(v);
					rows.get(k).add(List.of(ind.title, place, fmt(v)));
				}
				Map<String, Object> s = new LinkedHashMap<>();
				s.put("name", ind.title + "(" + place + ")");
				s.put("unit", ind.series.get(0).unit);
				s.put("values", values);
				series.add(s);
			}
		}
		Map<String, Object> table = new LinkedHashMap<>();
		table.put("bgq", common.isEmpty() ? "" : bgq(common));
		table.put("bgqIndex", bgqIndex(common));
		Map<String, Object> data = new LinkedHashMap<>();
		for (int i = 0; i < common.size(); i++) {
			int k = common.size() - 1 - i;
			Map<String, Object> tb = new LinkedHashMap<>();
			tb.put("title", common.get(k).label());
			tb.put("head", List.of("指标", "地区", "数值"));
			tb.put("rows", rows.get(k));
			data.put(String.valueOf(i), tb);
		}
		table.put("data", data);
		Map<String, Object> chart = new LinkedHashMap<>();
		List<Object> labels = new ArrayList<>();
		for (Period p : common) {
			labels.add(p.label());
		}
		chart.put("labels", labels);
		chart.put("series", series);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("table", table);
		o.put("chart", chart);
		return o;
	}

	/** E9 group: a category with its indicators and the periods of its first one, newest first. */
	Map<String, Object> menuGroup(String id, String name, List<String> nos) {
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("id", id);
		g.put("name", name);
		g.put("area_id", regionId);
		List<Object> child = new ArrayList<>();
		Indicator first = null;
		for (String no : nos) {
			Indicator ind = get(no);
			if (ind == null) {
				continue;
			}
			if (first == null) {
				first = ind;
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("code_id", ind.no);
			c.put("uni_name", ind.unit);
			c.put("graph_id", ind.no);
			c.put("gui_name", ind.title);
			child.add(c);
		}
		g.put("bgq_lx", first == null ? "" : first.freq);
		List<Object> bgq = new ArrayList<>();
		if (first != null) {
			for (int t = first.periods.size() - 1; t >= 0; t--) {
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("text", first.periods.get(t).label());
				bgq.add(p);
			}
		}
		g.put("bgq", bgq);
		g.put("child", child);
		return g;
	}
}
