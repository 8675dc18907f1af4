/* Part of the stand-in server (see Server): the multipart avatar upload (fields "img" and "userId"). */
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Upload {

	/** Stores the picture as the user's head and answers the whole user record with rt 0. */
	static String take(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : text.split(Pattern.quote(boundary))) {
			Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			int start = part.indexOf("\r\n\r\n");
			if (m.find() && start >= 0) {
				String value = part.substring(start + 4);
				parts.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			}
		}
		Map<String, String> user = Server.store.find("user", "userId", parts.getOrDefault("userId", "").trim());
		if (user == null || !parts.containsKey("img")) {
			return Xml.rt("1");
		}
		String name = "head_" + user.get("userId") + "_" + System.nanoTime() + ".png";
		Server.UPLOADS.put(name, parts.get("img").getBytes(StandardCharsets.ISO_8859_1));
		user.put("userHead", Server.img(name));
		return Xml.obj("0", user);
	}
}
