/*
 * Part of the stand-in for the app's content server: the pages and files it makes from its data —
 * article HTML (E14, E15), the PDF of a document row (E18) and the portal pages (O1, O2).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInData.Row;

final class Documents {

	private Documents() {
	}

	/** A whole article document; its image is an absolute URL on the host the request reached. */
	static String article(String host, String title, String sub, String image, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + StandInServer.esc(title) + "</title></head><body>"
				+ "<p class=\"source\">" + StandInServer.esc(sub) + "</p>"
				+ "<p><img src=\"http://" + host + "/sztjj/images/news/" + image + "\" style=\"width:320px\"></p>"
				+ "<p>" + StandInServer.esc(text) + "</p></body></html>";
	}

	/**
	 * A one-page PDF for a document row: id, list, date and period as text, the title in the
	 * document information.
	 */
	static byte[] pdf(Row r) {
		String text = "BT /F1 14 Tf 24 150 Td (Document " + r.id + ") Tj 0 -22 Td (List " + r.listId + ", " + r.updateTime
				+ (r.nd == null ? "" : ", " + r.nd + "/" + r.sq) + ") Tj ET";
		StringBuilder title = new StringBuilder("<FEFF");
		for (char c : r.name.toCharArray()) {
			title.append(String.format("%04X", (int) c));
		}
		title.append('>');
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 320 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
		objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		objs.add("<< /Title " + title + " >>");
		StringBuilder b = new StringBuilder("%PDF-1.4\n% Stand-in for the server document " + r.id + " (E18), made from its list row\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(b.length());
			b.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			b.append(String.format("%010d 00000 n \n", off));
		}
		b.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static Map<String, Object> portalDef(StandInData data, String list) {
		Object o = Json.object(data.portal.get("lists")).get(list);
		return o == null ? null : Json.object(o);
	}

	private static String portalTitle(Map<String, Object> def, int n) {
		int count = ((Number) def.get("count")).intValue();
		List<Object> titles = Json.array(def.get("titles"));
		return Json.str(titles.get((count - n) % titles.size())) + "（" + n + "）";
	}

	private static String portalDate(Map<String, Object> def, int n) {
		int count = ((Number) def.get("count")).intValue();
		return LocalDate.parse(Json.str(def.get("newest"))).minusDays((long) (count - n) * ((Number) def.get("days")).intValue()).toString();
	}

	/** O1: page `page` of portal list `list`, newest first; null for an unknown list. */
	static String portalList(StandInData data, String list, int page) {
		Map<String, Object> def = portalDef(data, list);
		if (def == null) {
			return null;
		}
		int count = ((Number) def.get("count")).intValue();
		int size = ((Number) data.portal.get("pageSize")).intValue();
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(StandInServer.esc(Json.str(def.get("name")))).append("</title></head><body><div class=\"wb-list\"><ul>");
		for (int k = (page - 1) * size; k < Math.min(count, page * size); k++) {
			int n = count - k;
			b.append("<li class=\"wb-data-list\"><a href=\"/Portal/Article/").append(list).append('/').append(n).append(".htm\" target=\"_blank\">")
					.append(StandInServer.esc(portalTitle(def, n))).append("</a><span>").append(portalDate(def, n)).append("</span></li>");
		}
		b.append("</ul></div><div class=\"pager\">");
		for (int p = 1; (p - 1) * size < count; p++) {
			b.append("<a href=\"Default_").append(p).append(".htm\">").append(p).append("</a> ");
		}
		return b.append("</div></body></html>").toString();
	}

	/** O2: article n of portal list `list`; null if there is none. */
	static String portalArticle(StandInData data, String list, int n) {
		Map<String, Object> def = portalDef(data, list);
		if (def == null || n < 1 || n > ((Number) def.get("count")).intValue()) {
			return null;
		}
		String title = StandInServer.esc(portalTitle(def, n));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ "<h1>" + title + "</h1><div class=\"info\">" + portalDate(def, n) + "</div>"
				+ "<div id=\"mainContent\"><p>" + title + "，" + StandInServer.esc(Json.str(def.get("name"))) + "，发布日期 "
				+ portalDate(def, n) + "。</p><p><img src=\"/UploadFiles/" + Json.str(def.get("image"))
				+ "\" style=\"width:400px\" width=\"400\" height=\"250\"></p><p>以上数据为初步统计数。</p></div></body></html>";
	}
}
