/*
 * Part of the stand-in for the app's content server: JSON text to and from plain maps and lists,
 * through Android's org.json (android-all, on the test class path). Objects are LinkedHashMap
 * (key order kept), arrays ArrayList, numbers Long or Double.
 */
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class Json {

	private Json() {
	}

	static Object parse(String text) {
		try {
			return plain(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static Object plain(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Map<String, Object> map = new LinkedHashMap<>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, plain(o.get(key)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<>();
			for (int k = 0; k < a.length(); k++) {
				list.add(plain(a.get(k)));
			}
			return list;
		}
		if (v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof Integer) {
			return Long.valueOf((Integer) v);
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> array(Object o) {
		return (List<Object>) o;
	}

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double) {
			return num((Double) o);
		}
		return o.toString();
	}

	static String write(Object o) {
		Object v = JSONObject.wrap(o);
		if (v instanceof String) {
			return JSONObject.quote((String) v);
		}
		return v == null ? "null" : v.toString();
	}

	static String num(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}
}
