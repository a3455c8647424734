/*
 * Part of the stand-in for the app's content server: one request as it arrived, for tests to read
 * through {@link StandInServer#requests()}.
 */
package standin.server;

import java.util.Map;

public final class Request {

	private final String method;
	private final String host;
	private final String path;
	private final Map<String, String> fields;

	Request(String method, String host, String path, Map<String, String> fields) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.fields = fields;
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

	/** One decoded query or form field (its first occurrence), or null if it was not sent. */
	public String field(String name) {
		return fields.get(name);
	}

	@Override
	public String toString() {
		return method + " " + host + path + " " + fields;
	}
}
