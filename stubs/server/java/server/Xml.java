/* Part of the stand-in server (see Server): the flat XML replies the app parses. */
package server;

import java.util.List;
import java.util.Map;

/**
 * fields writes each entry as an element, skipping any rt key so that a reply holds only one rt;
 * escape turns null into empty text.
 */
public class Xml {

	/** A reply holding only rt. */
	public static String rt(String rt) {
		return "<response><rt>" + rt + "</rt></response>";
	}

	/** A reply with rt and the record's fields, flat. */
	public static String obj(String rt, Map<String, String> row) {
		return "<response><rt>" + rt + "</rt>" + fields(row) + "</response>";
	}

	/** One <item> per record. */
	public static String list(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("<response><rt>0</rt>");
		for (Map<String, String> row : rows) {
			sb.append("<item>").append(fields(row)).append("</item>");
		}
		return sb.append("</response>").toString();
	}

	static String fields(Map<String, String> row) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : row.entrySet()) {
			if (!"rt".equals(e.getKey())) {
				sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.toString();
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
