/* Part of the stand-in server (see Server): one `<request>…</request>` body as the app sends it. */
package server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private final String body;

	Request(String body) {
		this.body = body;
	}

	public String opType() {
		return get("opType");
	}

	/** The text of the first element of that name, unescaped; "" when there is none. */
	public String get(String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? Xml.unescape(m.group(1)) : "";
	}

	public int getInt(String name, int dflt) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public String body() {
		return body;
	}
}
