/*
 * Stand-in for the app's content server, which can't be had here (see stubs/server/README.md and
 * ../shared/spec/server.md). It answers the main server's paths under /sztjj (E1-E30), the portal
 * stats-portal.example (O1, O2) and www.stats-bureau.example (O3), routing on the authority of an
 * absolute-form request target or else the Host header, and works from the files of its data
 * directory. Run alone: {@code java standin.server.StandInServer <port> [dataDir]}.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import standin.server.Indicators.Indicator;
import standin.server.StandInData.ListDef;
import standin.server.StandInData.Row;

public final class StandInServer {

	static final String PORTAL = "stats-portal.example";
	static final String BUREAU = "www.stats-bureau.example";
	static final String JSON = "application/json; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";

	private final HttpServer server;
	private final ExecutorService executor;
	private final StandInData data;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	/** device (IMEI) -> userId, made by E19, removed by E20. */
	private final Map<String, String> bindings = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
	private final List<Map<String, Object>> letters = Collections.synchronizedList(new ArrayList<>());
	private final List<Map<String, Object>> crashLogs = Collections.synchronizedList(new ArrayList<>());
	/** Export files (E5) by name until E7 deletes them. */
	private final Map<String, byte[]> exports = new ConcurrentHashMap<>();
	private final AtomicInteger exportSeq = new AtomicInteger();

	private StandInServer(InetAddress host, int port, Path dataDir) throws IOException {
		data = new StandInData(dataDir);
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the data of stubs/server/data. */
	public static StandInServer start(int port) {
		return start(port, defaultDataDir());
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the data files of dataDir. */
	public static StandInServer start(int port, Path dataDir) {
		try {
			return start(InetAddress.getLoopbackAddress(), port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts on host:port (a loopback address, e.g. 127.1.2.3, and port 80 for the outside sites). */
	public static StandInServer start(InetAddress host, int port, Path dataDir) throws IOException {
		return new StandInServer(host, port, dataDir);
	}

	/**
	 * The system property standin.server.data if set, else stubs/server/data under the working
	 * directory or one of its parents.
	 */
	public static Path defaultDataDir() {
		String p = System.getProperty("standin.server.data");
		if (p != null) {
			return Paths.get(p);
		}
		Path cwd = Paths.get("").toAbsolutePath();
		for (Path d = cwd; d != null; d = d.getParent()) {
			Path c = d.resolve("stubs/server/data");
			if (Files.isDirectory(c)) {
				return c;
			}
		}
		throw new IllegalStateException("stubs/server/data not found from " + cwd);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "<host>:<port>", e.g. "127.0.0.1:<port>", as the app's Resources address fields take it. */
	public String address() {
		return server.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	public Path dataDir() {
		return data.dir;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("stand-in server on http://" + s.address() + "/sztjj (data " + s.dataDir() + ")");
	}

	// ---------------------------------------------------------------- transport

	private static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;
		/** Last-Modified in ms, 0 = none. */
		long modified;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private static Reply json(Object o) {
		return new Reply(200, JSON, Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String type, String s) {
		return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private Reply file(Path base, String name) throws IOException {
		if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".")) {
			return notFound();
		}
		Path f = base.resolve(name);
		if (!Files.isRegularFile(f)) {
			return notFound();
		}
		Reply r = new Reply(200, type(name), Files.readAllBytes(f));
		r.modified = Files.getLastModifiedTime(f).toMillis();
		return r;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".html") || n.endsWith(".htm")) {
			return HTML;
		}
		return "application/octet-stream";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Charset cs = charset(ex.getRequestHeaders().getFirst("Content-Type"));
			String bodyText = new String(body, cs);
			Map<String, String> fields = new LinkedHashMap<>();
			form(uri.getRawQuery(), cs, fields);
			form(bodyText, cs, fields);
			String path = uri.getPath() == null ? "/" : uri.getPath();
			requests.add(new Request(ex.getRequestMethod(), host, path, fields));
			String name = host.toLowerCase();
			if (name.lastIndexOf(':') > name.lastIndexOf(']')) {
				name = name.substring(0, name.lastIndexOf(':'));
			}
			Reply r;
			if (PORTAL.equals(name)) {
				r = portal(path);
			} else if (BUREAU.equals(name)) {
				r = path.startsWith("/UploadFiles/") ? file(data.dir.resolve("bureau/UploadFiles"), path.substring(13)) : notFound();
			} else if (path.startsWith("/sztjj/")) {
				r = main(path.substring(6), host, fields);
			} else {
				r = notFound();
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			if (r.modified > 0) {
				ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
						.format(java.time.Instant.ofEpochMilli(r.modified).atZone(java.time.ZoneOffset.UTC)));
			}
			ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
			if (r.bytes.length > 0) {
				ex.getResponseBody().write(r.bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(p.substring(8).replace("\"", "").trim());
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** Decodes name=value&... into fields, keeping the first occurrence; a bare name is "". */
	private static void form(String s, Charset cs, Map<String, String> fields) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq), cs);
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1), cs);
			fields.putIfAbsent(k, v);
		}
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** An ordered JSON object of name, value, name, value, ... */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String f(Map<String, String> fields, String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- binding crypto (server.md §5)

	/** RSA/PKCS#1 v1.5 "decrypt" with the public key of the request (Base64 X.509). */
	static String decrypt(String value, String publicKey) throws Exception {
		Base64.Decoder b64 = Base64.getMimeDecoder();
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b64.decode(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(b64.decode(value)), StandardCharsets.UTF_8);
	}

	/** The user whose encrypted userId the extras carry, or null. */
	private Map<String, Object> extrasUser(Map<String, String> fields) {
		try {
			return data.user("userId", decrypt(f(fields, "userId"), f(fields, "publicKey")));
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- main server

	private Reply main(String p, String host, Map<String, String> fields) throws Exception {
		if (p.startsWith("/images/mobile/")) {
			return file(data.dir.resolve("images/mobile"), p.substring(15));
		}
		if (p.startsWith("/images/news/")) {
			return file(data.dir.resolve("images/news"), p.substring(13));
		}
		if (p.startsWith("/upload/")) {
			byte[] b = exports.get(p.substring(8));
			return b == null ? notFound() : new Reply(200, "application/vnd.ms-excel", b);
		}
		if (p.startsWith("/file/xztj_tjxx/")) {
			String name = p.substring(16);
			Row r = data.rows.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
			return r == null ? notFound() : new Reply(200, "application/pdf", Documents.pdf(r));
		}
		if (p.equals("/mobileSetup/sjsz_sztjj.xml")) {
			String xml = new String(Files.readAllBytes(data.dir.resolve("mobileSetup/sjsz_sztjj.xml")), StandardCharsets.UTF_8);
			return text("text/xml; charset=utf-8", xml.replace("{HOST}", host));
		}
		if (p.startsWith("/mobileSetup/")) {
			return file(data.dir.resolve("mobileSetup"), p.substring(13));
		}
		switch (p) {
		case "/mobile.mobile.cateJson.action":
			return json(cate(f(fields, "id")));
		case "/mobile.mobile.guidHtml.action":
			return json(guid(f(fields, "no"), f(fields, "updateTime")));
		case "/mobile.mobile.searchGuid.action": {
			Indicator ind = data.indicators.get(f(fields, "no"));
			Map<String, Object> o = new LinkedHashMap<>();
			if (ind != null) {
				String[] s = f(fields, "searchStr").split(",", -1);
				List<Integer> ts = data.indicators.range(ind, s.length > 1 ? s[1] : "", s.length > 2 ? s[2] : "");
				o.put("html", Json.write(data.indicators.object(ind, ts)));
			}
			return json(o);
		}
		case "/mobilebrowser.exportToExcel.action":
			return export(fields);
		case "/mobilebrowser.deleteExportToExcel.action":
			exports.remove(f(fields, "anotherFileName"));
			return text("text/plain; charset=utf-8", "success");
		case "/mobile.mobile.getCompareChartData.action":
			return json(data.indicators.compare(f(fields, "mobids"), f(fields, "areas"), f(fields, "type")));
		case "/mobile.mobile.getGuidMenu.action":
			return json(List.of(map("jd", menu("jd")), map("nd", menu("nd"))));
		case "/mobile.mobile.newsCateJson.action":
			return json(newsCate(f(fields, "id")));
		case "/mobile.mobile.newsListJson.action":
			return json(newsList(f(fields, "id"), f(fields, "pageNow"), f(fields, "pageTime")));
		case "/mobile.mobile.getLeadershipService.action":
			return json(leaderService(fields));
		case "/mobile.mobile.newsJson.action":
		case "/mobile.mobile.infoJson.action":
			return news(host, f(fields, "no"), f(fields, "updateTime"));
		case "/mobile.mobile.newsImgJson.action":
			return json(banner(host));
		case "/mobile.mobile.search.action":
			return json(search(f(fields, "searchText"), f(fields, "searchArea")));
		case "/mobile.mobile.getHtml.action":
			return json(html(f(fields, "no"), f(fields, "updateTime"), f(fields, "roleUpdateTime")));
		case "/mobile.mobile.searchDzqk.action":
			return json(searchDzqk(f(fields, "searchType"), f(fields, "searchNd"), f(fields, "searchSq")));
		case "/mobile.mobile.binding_code.action":
			return json(bind(fields));
		case "/mobile.mobile.removeBinding_device.action":
			return json(unbind(fields));
		case "/mobile.mobile.feedback.action": {
			Map<String, Object> rec = new LinkedHashMap<>();
			rec.put("content", f(fields, "content"));
			rec.put("contact", f(fields, "contact"));
			rec.put("deviceInfo", f(fields, "deviceInfo"));
			Map<String, Object> u = extrasUser(fields);
			rec.put("userId", u == null ? "" : Json.str(u.get("userId")));
			rec.put("updateTime", System.currentTimeMillis());
			feedback.add(rec);
			return json(map("success", true));
		}
		case "/mobile.mobile.feedback_record.action":
			return json(feedbackRecord(f(fields, "deviceInfo")));
		case "/mobile.mobile.notice.action":
			return json(notice(f(fields, "id")));
		case "/mobile.mobile.testNetWork.action":
			return json(testNetWork(f(fields, "deviceInfo")));
		case "/mobile.mobile.offline.action":
			return json(offline(fields));
		case "/mb_report_fill_index.jumpPage.action": {
			String page = new String(Files.readAllBytes(data.dir.resolve("mailbox.html")), StandardCharsets.UTF_8);
			return text(HTML, page.replace("{PAGE_FROM}", esc(f(fields, "page_from"))));
		}
		case "/mb_report_fill_index.saveLetter.action": {
			Map<String, Object> letter = new LinkedHashMap<>(fields);
			letter.put("time", System.currentTimeMillis());
			letters.add(letter);
			return text(HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>提交成功</title></head><body>"
					+ "<h3>提交成功</h3><p>您的来信《" + esc(f(fields, "title")) + "》已收到，编号 " + letters.size()
					+ "。</p><p><a href=\"mb_report_fill_index.jumpPage.action?page_from=" + esc(f(fields, "page_from"))
					+ "\">返回</a></p></body></html>");
		}
		case "/mb_index.saveMobileUploadLog.action": {
			Map<String, Object> log = new LinkedHashMap<>();
			log.put("message", f(fields, "message"));
			log.put("time", System.currentTimeMillis());
			crashLogs.add(log);
			return text("text/plain; charset=utf-8", "success");
		}
		default:
			return notFound();
		}
	}

	/** E1. */
	private List<Object> cate(String id) {
		List<Object> out = new ArrayList<>();
		if (id.startsWith("zb_")) {
			for (Object o : data.cateList("zb")) {
				Map<String, Object> e = Json.object(o);
				if (!Json.str(e.get("id")).equals(id.substring(3))) {
					continue;
				}
				Map<String, Object> copy = new LinkedHashMap<>(e);
				List<Object> guid = new ArrayList<>();
				for (Object g : Json.array(e.get("guid"))) {
					Map<String, Object> entry = new LinkedHashMap<>(Json.object(g));
					Indicator ind = data.indicators.get(Json.str(entry.get("no")));
					List<String> nos = new ArrayList<>();
					List<String> names = new ArrayList<>();
					if (ind != null) {
						for (Indicators.Area a : ind.areas) {
							nos.add(a.no);
							names.add(a.name);
						}
					}
					entry.put("areaArr", map("no", String.join(",", nos), "name", String.join(",", names)));
					guid.add(entry);
				}
				copy.put("guid", guid);
				out.add(copy);
			}
			return out;
		}
		for (Object o : data.cateList(id)) {
			Map<String, Object> copy = new LinkedHashMap<>(Json.object(o));
			if ("zb".equals(id)) {
				copy.put("guid", new ArrayList<>());
			}
			out.add(copy);
		}
		return out;
	}

	/** E3. */
	private Map<String, Object> guid(String no, String updateTime) {
		Indicator ind = data.indicators.get(no);
		Map<String, Object> o = new LinkedHashMap<>();
		if (ind == null) {
			return o;
		}
		o.put("html", ind.stamp.equals(updateTime) ? "" : Json.write(data.indicators.object(ind, data.indicators.all(ind))));
		o.put("updateTime", ind.stamp);
		return o;
	}

	/** E5: the table of indicator no for the period named by selecttext, kept as a new file. */
	private Reply export(Map<String, String> fields) throws Exception {
		Indicator ind = data.indicators.get(f(fields, "no"));
		String label = decode(f(fields, "selecttext"), StandardCharsets.UTF_8);
		int t = ind == null ? -1 : ind.indexOf(label);
		if (t < 0) {
			return notFound();
		}
		Map<String, Object> tb = data.indicators.table(ind, t);
		StringBuilder h = new StringBuilder("<table border=\"1\"><caption>").append(esc(ind.title)).append(' ')
				.append(esc(label)).append("</caption><tr>");
		for (Object c : Json.array(tb.get("head"))) {
			h.append("<th>").append(esc(Json.str(c))).append("</th>");
		}
		h.append("</tr>");
		for (Object r : Json.array(tb.get("rows"))) {
			h.append("<tr>");
			for (Object c : Json.array(r)) {
				h.append("<td>").append(esc(Json.str(c))).append("</td>");
			}
			h.append("</tr>");
		}
		h.append("</table>");
		String name = "export_" + ind.no + "_" + exportSeq.incrementAndGet() + ".xls";
		String xls = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">"
				+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>" + esc(ind.title)
				+ "</title></head><body>" + h + "</body></html>";
		exports.put(name, xls.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("name", name);
		o.put("fileName", ind.title + label + ".xls");
		o.put("fileHtml", h.toString());
		return json(o);
	}

	/** E9 groups of jd or nd. */
	private List<Object> menu(String tab) {
		List<Object> groups = new ArrayList<>();
		for (Object o : data.cateList(tab)) {
			Map<String, Object> e = Json.object(o);
			List<String> nos = new ArrayList<>();
			for (Object g : Json.array(e.get("guid"))) {
				nos.add(Json.str(Json.object(g).get("no")));
			}
			groups.add(data.indicators.menuGroup(Json.str(e.get("id")), Json.str(e.get("name")), nos));
		}
		return groups;
	}

	/** E10 (NEWSCATE, INFOCATE, DYNAMICCATE) and E11 (DZQK). */
	private List<Object> newsCate(String id) {
		List<Object> out = new ArrayList<>();
		if ("DZQK".equals(id)) {
			for (String j : data.journals) {
				out.add(map("id", j, "name", data.lists.get(j).name));
			}
			return out;
		}
		List<String> cats = data.groups.get(id);
		if (cats == null) {
			return out;
		}
		for (String c : cats) {
			ListDef def = data.lists.get(c);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", def.id);
			o.put("name", def.name);
			List<Object> news = new ArrayList<>();
			for (int k = 0; k < Math.min(data.groupItems, def.rows.size()); k++) {
				news.add(def.rows.get(k).json());
			}
			o.put("news", news);
			out.add(o);
		}
		return out;
	}

	/** E12. */
	private List<Object> newsList(String id, String pageNow, String pageTime) {
		List<Object> out = new ArrayList<>();
		ListDef def = data.lists.get(id);
		if (def == null) {
			return out;
		}
		long after = number(pageTime, 0);
		List<Row> rows = new ArrayList<>();
		for (Row r : def.rows) {
			if (after == 0 || r.realTime > after) {
				rows.add(r);
			}
		}
		int page = (int) Math.max(1, number(pageNow, 1));
		for (int k = (page - 1) * data.pageSize; k < Math.min(rows.size(), page * data.pageSize); k++) {
			out.add(rows.get(k).json());
		}
		if ("5".equals(id)) {
			out.add(map("search", searchElement()));
		}
		return out;
	}

	private static long number(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The search element of list "5": per year the periods of series 5, and the years of 6/7/9. */
	private List<Object> searchElement() {
		List<Object> out = new ArrayList<>();
		for (String j : data.journals) {
			Map<String, List<String>> years = new LinkedHashMap<>();
			for (Row r : data.lists.get(j).rows) {
				years.computeIfAbsent(r.nd, y -> new ArrayList<>()).add(0, r.sq);
			}
			for (Map.Entry<String, List<String>> e : years.entrySet()) {
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("nd", e.getKey());
				o.put("yd", "5".equals(j) ? String.join(",", e.getValue()) : "");
				o.put("fl", j);
				out.add(o);
			}
		}
		return out;
	}

	/** E13: the categories of the bound user, or all when the extras name no user. */
	private List<Object> leaderService(Map<String, String> fields) {
		Map<String, Object> u = extrasUser(fields);
		List<Object> ids = u == null ? new ArrayList<>(data.leader) : Json.array(u.get("leader"));
		List<Object> out = new ArrayList<>();
		for (Object id : ids) {
			out.add(map("id", Json.str(id), "name", data.lists.get(Json.str(id)).name));
		}
		return out;
	}

	/** E14: a row's article or a banner article. */
	private Reply news(String host, String no, String updateTime) {
		Row r = data.rows.get(no);
		Map<String, Object> b = data.bannerItem(no);
		String stamp;
		String content;
		if (r != null) {
			stamp = String.valueOf(r.realTime);
			content = Documents.article(host, r.name, r.cName + "　" + r.updateTime, "article" + (r.k % 2 + 1) + ".png",
					r.name + "。本文由" + r.cName + "栏目于" + r.updateTime + "发布" + (r.nd == null ? "" : "，" + r.nd + "年第" + r.sq + "期") + "。");
		} else if (b != null) {
			stamp = Json.str(b.get("updateTime"));
			content = bannerContent(host, b);
		} else {
			return notFound();
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("content", stamp.equals(updateTime) ? "" : content);
		o.put("updateTime", stamp);
		return json(o);
	}

	private String bannerContent(String host, Map<String, Object> b) {
		return Documents.article(host, Json.str(b.get("name")), "图片新闻", Json.str(b.get("image")), Json.str(b.get("text")));
	}

	/** E15: the picture articles, newest first. */
	private List<Object> banner(String host) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Object o : data.banner) {
			Map<String, Object> b = Json.object(o);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", Json.str(b.get("id")));
			item.put("name", Json.str(b.get("name")));
			item.put("content", bannerContent(host, b));
			item.put("updateTime", Json.str(b.get("updateTime")));
			items.add(item);
		}
		items.sort(Comparator.comparingLong((Map<String, Object> m) -> Long.parseLong(Json.str(m.get("updateTime")))).reversed());
		return new ArrayList<>(items);
	}

	/** E17. */
	private List<Object> searchDzqk(String type, String nd, String sq) {
		List<Row> found = new ArrayList<>();
		for (String j : data.journals) {
			if (!type.isEmpty() && !type.equals(j)) {
				continue;
			}
			for (Row r : data.lists.get(j).rows) {
				if ((nd.isEmpty() || nd.equals(r.nd)) && (!"5".equals(j) || sq.isEmpty() || sq.equals(r.sq))) {
					found.add(r);
				}
			}
		}
		return newestFirst(found);
	}

	private static List<Object> newestFirst(List<Row> rows) {
		rows.sort(Comparator.comparingLong((Row r) -> r.realTime).reversed());
		List<Object> out = new ArrayList<>();
		for (Row r : rows) {
			out.add(r.json());
		}
		return out;
	}

	/** §9 search: the rows whose name holds searchText, of list searchArea (all lists if empty); newest first. */
	private List<Object> search(String text, String area) {
		List<Row> found = new ArrayList<>();
		for (Row r : data.rows.values()) {
			if (r.name.contains(text) && (area.isEmpty() || area.equals(r.listId))) {
				found.add(r);
			}
		}
		return newestFirst(found);
	}

	static final long HTML_STAMP = 1458201600000L;

	/** §9 getHtml: page no when the client's stamp differs; for CATE* also the role page and the category images. */
	private Map<String, Object> html(String no, String updateTime, String roleUpdateTime) {
		Map<String, Object> o = new LinkedHashMap<>();
		String stamp = String.valueOf(HTML_STAMP);
		o.put("updateTime", HTML_STAMP);
		if (!stamp.equals(updateTime)) {
			o.put("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + esc(no) + "</body></html>");
		}
		if (no.startsWith("CATE")) {
			boolean role = !stamp.equals(roleUpdateTime);
			o.put("role", role ? "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>ROLE</body></html>" : "");
			if (role) {
				o.put("roleUpdateTime", HTML_STAMP);
			}
			List<Object> image = new ArrayList<>();
			for (Map.Entry<String, String> e : data.imageStamps().entrySet()) {
				image.add(map("id", e.getKey(), "updateTime", e.getValue()));
			}
			o.put("image", image);
		}
		return o;
	}

	/** E19. */
	private Map<String, Object> bind(Map<String, String> fields) {
		Map<String, Object> o = new LinkedHashMap<>();
		try {
			String pk = f(fields, "publicKey");
			String imei = decrypt(f(fields, "deviceInfo"), pk);
			String code = new String(Base64.getMimeDecoder().decode(decrypt(f(fields, "userName"), pk)), StandardCharsets.UTF_8);
			Map<String, Object> u = data.user("code", code);
			if (u != null) {
				bindings.put(imei, Json.str(u.get("userId")));
				o.put("success", true);
				for (String k : new String[] {"userId", "userName", "loginName", "roleId", "roleName"}) {
					o.put(k, Json.str(u.get(k)));
				}
				return o;
			}
		} catch (Exception e) {
			// undecryptable fields: no binding
		}
		o.put("success", false);
		return o;
	}

	/** E20. */
	private Map<String, Object> unbind(Map<String, String> fields) {
		boolean ok = false;
		try {
			String pk = f(fields, "publicKey");
			String imei = decrypt(f(fields, "deviceInfo"), pk);
			String userName = decrypt(f(fields, "userName"), pk);
			String userId = bindings.get(imei);
			Map<String, Object> u = userId == null ? null : data.user("userId", userId);
			if (u != null && (userName.isEmpty() || userName.equals(Json.str(u.get("userName"))))) {
				bindings.remove(imei);
				ok = true;
			}
		} catch (Exception e) {
			// undecryptable fields: refused
		}
		return map("success", ok);
	}

	/** E22: this device's own records and the seeded ones, newest first. */
	private List<Object> feedbackRecord(String device) {
		List<Map<String, Object>> records = new ArrayList<>();
		synchronized (feedback) {
			for (Map<String, Object> r : feedback) {
				if (device.equals(r.get("deviceInfo"))) {
					records.add(r);
				}
			}
		}
		for (Object o : data.seedFeedback) {
			records.add(Json.object(o));
		}
		records.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("updateTime")).longValue()).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : records) {
			out.add(map("content", r.get("content"), "updateTime", r.get("updateTime")));
		}
		return out;
	}

	/** E23: the first notice after id. */
	private Map<String, Object> notice(String id) {
		long after = number(id, 0);
		Map<String, Object> next = null;
		for (Object o : data.notices) {
			Map<String, Object> n = Json.object(o);
			long nid = ((Number) n.get("id")).longValue();
			if (nid > after && (next == null || nid < ((Number) next.get("id")).longValue())) {
				next = n;
			}
		}
		return next == null ? new LinkedHashMap<>() : next;
	}

	/** E24. */
	private Map<String, Object> testNetWork(String device) {
		Indicators.Period latest = null;
		for (Object o : data.cateList("jd")) {
			for (Object g : Json.array(Json.object(o).get("guid"))) {
				Indicator ind = data.indicators.get(Json.str(Json.object(g).get("no")));
				if (ind != null) {
					Indicators.Period p = ind.periods.get(ind.periods.size() - 1);
					if (latest == null || p.order() > latest.order()) {
						latest = p;
					}
				}
			}
		}
		String userId = bindings.get(device);
		Map<String, Object> u = userId == null ? null : data.user("userId", userId);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("status", 1);
		o.put("bgq", latest == null ? "" : latest.label());
		o.put("code", u == null ? "" : Json.str(u.get("code")));
		return o;
	}

	/** E25. */
	private Map<String, Object> offline(Map<String, String> fields) {
		Map<String, Object> o = new LinkedHashMap<>();
		List<Object> html = new ArrayList<>();
		for (Map<String, Object> c : clientRows(fields, "offline_html")) {
			Indicator ind = data.indicators.get(Json.str(c.get("no")));
			if (ind != null && !ind.stamp.equals(Json.str(c.get("updateTime")))) {
				html.add(map("no", Json.str(c.get("no"))));
			}
		}
		Map<String, String> images = new LinkedHashMap<>();
		for (Map<String, Object> c : clientRows(fields, "offline_image")) {
			images.put(Json.str(c.get("no")), Json.str(c.get("updateTime")));
		}
		List<Object> image = new ArrayList<>();
		for (Map.Entry<String, String> e : data.imageStamps().entrySet()) {
			if (!e.getValue().equals(images.get(e.getKey()))) {
				image.add(map("id", e.getKey(), "updateTime", e.getValue()));
			}
		}
		List<Object> cate = new ArrayList<>();
		for (Map<String, Object> c : clientRows(fields, "offline_cate")) {
			String id = Json.str(c.get("no"));
			long changed = 0;
			for (Object e : id.startsWith("zb_") ? data.cateList("zb") : data.cateList(id)) {
				Map<String, Object> m = Json.object(e);
				if (!id.startsWith("zb_") || id.substring(3).equals(Json.str(m.get("id")))) {
					changed = Math.max(changed, number(Json.str(m.get("updateTime")), 0));
				}
			}
			if (changed > number(Json.str(c.get("updateTime")), 0)) {
				cate.add(map("id", id));
			}
		}
		o.put("offline_html", html);
		o.put("offline_image", image);
		o.put("offline_cate", cate);
		return o;
	}

	private static List<Map<String, Object>> clientRows(Map<String, String> fields, String name) {
		List<Map<String, Object>> out = new ArrayList<>();
		String v = f(fields, name).trim();
		if (v.isEmpty()) {
			return out;
		}
		for (Object o : Json.array(Json.parse(v))) {
			out.add(Json.object(o));
		}
		return out;
	}

	// ---------------------------------------------------------------- portal (O1, O2)

	private Reply portal(String path) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Portal/CateogryPaging/(\\d+)/Default_(\\d+)\\.htm").matcher(path);
		if (m.matches()) {
			String page = Documents.portalList(data, m.group(1), Integer.parseInt(m.group(2)));
			return page == null ? notFound() : text(HTML, page);
		}
		m = java.util.regex.Pattern.compile("/Portal/Article/(\\d+)/(\\d+)\\.htm").matcher(path);
		if (m.matches()) {
			String page = Documents.portalArticle(data, m.group(1), Integer.parseInt(m.group(2)));
			return page == null ? notFound() : text(HTML, page);
		}
		return notFound();
	}
}
