package standin.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's content server: one request as it arrived, for tests to read
 * through {@link StandInServer#requests()}.
 */
public final class Request {

	private final String method;
	private final String host;
	private final String path;
	private final Map<String, String> fields;
	private final String body;
	private final long time;

	Request(String method, String host, String path, Map<String, String> fields, String body, long time) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
		this.body = body;
		this.time = time;
	}

	/** GET, POST, ... */
	public String method() {
		return method;
	}

	/** The host it was routed on (absolute-form authority or Host header), with port if given. */
	public String host() {
		return host;
	}

	/** The decoded path, e.g. /sztjj/mobile.mobile.cateJson.action. */
	public String path() {
		return path;
	}

	/** Decoded query and form fields, first occurrence of each name. */
	public Map<String, String> fields() {
		return fields;
	}

	/** One field, or null if it was not sent. */
	public String field(String name) {
		return fields.get(name);
	}

	/** The raw body as text. */
	public String body() {
		return body;
	}

	/** Receive time, epoch ms. */
	public long time() {
		return time;
	}

	@Override
	public String toString() {
		return method + " " + host + path + " " + fields;
	}
}
