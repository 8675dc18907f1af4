/*
 * Part of the stand-in server (see Server): the multipart uploads of index.php, the avatar (query
 * user/updataUserInfo: fields "img" and "userId") and a photo wall post (query photo/addPhotoWall: see
 * PhotoOps.addPhotoWall).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * take splits the body on the boundary as ISO-8859-1 text so that every byte survives unchanged,
 * keeping each named part's value minus its trailing CRLF. File parts are also collected in order,
 * and text re-reads a field as UTF-8.
 */
class Upload {

	/** Answers the upload that the query names; parts hold the fields' bytes as ISO-8859-1 text, files the files' bytes in order. */
	static String take(String query, String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		List<byte[]> files = new ArrayList<>();
		for (String part : text.split(Pattern.quote(boundary))) {
			Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			int start = part.indexOf("\r\n\r\n");
			if (m.find() && start >= 0) {
				String value = part.substring(start + 4);
				value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
				if (part.substring(0, start).contains("filename=")) {
					files.add(value.getBytes(StandardCharsets.ISO_8859_1));
				}
				parts.put(m.group(1), value);
			}
		}
		if ("photo/addPhotoWall".equals(query)) {
			return PhotoOps.addPhotoWall(parts, files);
		}
		// the avatar: stores the picture as the user's head and answers the whole user record with rt 0
		Map<String, String> user = Server.store.find("user", "userId", parts.getOrDefault("userId", "").trim());
		if (user == null || !parts.containsKey("img")) {
			return Xml.rt("1");
		}
		String name = "head_" + user.get("userId") + "_" + System.nanoTime() + ".png";
		Server.UPLOADS.put(name, parts.get("img").getBytes(StandardCharsets.ISO_8859_1));
		user.put("userHead", Server.img(name));
		return Xml.obj("0", user);
	}

	/** The field's text, sent as UTF-8. */
	static String text(Map<String, String> parts, String name) {
		return new String(parts.getOrDefault(name, "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
	}
}
