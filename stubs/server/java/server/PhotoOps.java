/*
 * Part of the stand-in server (see Server): the opTypes of the photo wall.
 * Table photowall: one post (photoWallId, owner userId, regionId ("0" when in no hot spot), cityCode, type
 * 0 约拍 / 1 选景 / 2 采风, textContent, regTime, score). Table photo: its pictures ("big_" names; the
 * original is the "yt_" name), with width and height. Tables photo_support (likes), photo_comment,
 * photo_report, ad (regionId / cityCode "0" = shown everywhere), photo_pk (the posts each user has reviewed). Hot
 * spots are the region table's rows.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class PhotoOps {

	static final String[] TYPES = { "约拍", "选景", "采风" };
	static final Comparator<Map<String, String>> NEWEST = Comparator.comparing((Map<String, String> r) -> r.get("regTime"))
			.thenComparing(r -> Integer.parseInt(r.get("photoWallId"))).reversed();

	static void register() {
		Server.OPS.put("getPhotoWall", PhotoOps::getPhotoWall);
		Server.OPS.put("getFriendPhotoWall", PhotoOps::getFriendPhotoWall);
		Server.OPS.put("getMyPhotoWall", PhotoOps::getMyPhotoWall);
		Server.OPS.put("getPhotoWallAd", PhotoOps::getPhotoWallAd);
		Server.OPS.put("getHotspot", PhotoOps::getHotspot);
		Server.OPS.put("hasPhotoWall", req -> Xml.rt(walls(w -> w.get("userId").equals(req.get("userId"))).isEmpty() ? "1" : "0"));
		Server.OPS.put("getPhotoWallInfo", PhotoOps::getPhotoWallInfo);
		Server.OPS.put("getPhotoByPhotoWallId", req -> Xml.list(photos(req.get("photoWallId"))));
		Server.OPS.put("getPhotoWallSupportUser", PhotoOps::getPhotoWallSupportUser);
		Server.OPS.put("getPhotoWallComment", PhotoOps::getPhotoWallComment);
		Server.OPS.put("addPhotoWallSupport", PhotoOps::addPhotoWallSupport);
		Server.OPS.put("delSupport", PhotoOps::delSupport);
		Server.OPS.put("addPhotoWallComment", PhotoOps::addPhotoWallComment);
		Server.OPS.put("addCommentReply", PhotoOps::addCommentReply);
		Server.OPS.put("delPhotoWallComment", PhotoOps::delPhotoWallComment);
		Server.OPS.put("addPhotoWallReport", PhotoOps::addPhotoWallReport);
		Server.OPS.put("getSharePhotoWallUrl", PhotoOps::getSharePhotoWallUrl);
		Server.OPS.put("delPhotoWall", PhotoOps::delPhotoWall);
		Server.OPS.put("getPhotoWallPk", PhotoOps::getPhotoWallPk);
		Server.OPS.put("addPhotoWallPk", PhotoOps::addPhotoWallPk);
		Server.OPS.put("getPhotoWallRanking", PhotoOps::getPhotoWallRanking);
	}

	static List<Map<String, String>> walls(Predicate<Map<String, String>> p) {
		return Server.store.where("photowall", p);
	}

	static Map<String, String> wall(String id) {
		return Server.store.find("photowall", "photoWallId", id);
	}

	static List<Map<String, String>> photos(String wallId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : Server.store.where("photo", r -> r.get("photoWallId").equals(wallId))) {
			out.add(Store.pick(p, "photoUrl", "width", "height"));
		}
		return out;
	}

	static List<Map<String, String>> likes(String wallId) {
		return Server.store.where("photo_support", r -> r.get("photoWallId").equals(wallId));
	}

	static List<Map<String, String>> comments(String wallId) {
		return Server.store.where("photo_comment", r -> r.get("photoWallId").equals(wallId));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** One list row: the post, its first picture, its counts and its owner. */
	static Map<String, String> row(Map<String, String> w) {
		Map<String, String> out = Store.pick(w, "photoWallId");
		List<Map<String, String>> pics = photos(w.get("photoWallId"));
		out.putAll(pics.get(0));
		out.put("commentCount", String.valueOf(comments(w.get("photoWallId")).size()));
		out.put("supportCount", String.valueOf(likes(w.get("photoWallId")).size()));
		out.put("regTime", w.get("regTime"));
		out.putAll(Store.pick(Server.store.find("user", "userId", w.get("userId")), "userId", "userName", "userHead"));
		return out;
	}

	/** The page of the posts of that type (-1 all); order 0 newest first, 1 most liked first. */
	static String page(Request req, Predicate<Map<String, String>> p) {
		String type = req.get("type");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> w : walls(p.and(w -> type.isEmpty() || "-1".equals(type) || type.equals(w.get("type"))))) {
			rows.add(row(w));
		}
		rows.sort("1".equals(req.get("order"))
				? Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("supportCount"))).reversed().thenComparing(NEWEST)
				: NEWEST);
		return Xml.list(Store.page(rows, req.getInt("page", 1), req.getInt("size", 24)));
	}

	/** The posts of the request's place: cityCode "0" is the whole country, regionId "0" the whole city. */
	static Predicate<Map<String, String>> place(Request req) {
		String city = req.get("cityCode"), region = req.get("regionId");
		return w -> ("0".equals(city) || city.equals(w.get("cityCode"))) && ("0".equals(region) || region.equals(w.get("regionId")));
	}

	static String getPhotoWall(Request req) {
		return page(req, place(req));
	}

	/** The posts of the user's friends. */
	static String getFriendPhotoWall(Request req) {
		String u = req.get("userId");
		return page(req, w -> {
			Map<String, String> r = FriendOps.relation(u, w.get("userId"));
			return r != null && "1".equals(r.get("state"));
		});
	}

	static String getMyPhotoWall(Request req) {
		return page(req, w -> w.get("userId").equals(req.get("userId")));
	}

	/** The ads of the region and city (and those shown everywhere), at most 5. */
	static String getPhotoWallAd(Request req) {
		String city = req.get("cityCode"), region = req.get("regionId");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> ad : Server.store.where("ad", a -> ("0".equals(a.get("regionId")) || a.get("regionId").equals(region))
				&& ("0".equals(a.get("cityCode")) || a.get("cityCode").equals(city)))) {
			rows.add(Store.pick(ad, "path", "url", "title"));
		}
		return Xml.list(rows.subList(0, Math.min(5, rows.size())));
	}

	/** The hot spots (regions) within 5 km, nearest first. */
	static String getHotspot(Request req) {
		double lat = CoreOps.parse(req.get("lat")), lon = CoreOps.parse(req.get("lon"));
		List<Map<String, String>> near = new ArrayList<>();
		for (Map<String, String> r : Server.store.all("region")) {
			double km = 111 * Math.hypot(CoreOps.parse(r.get("lat")) - lat,
					(CoreOps.parse(r.get("lon")) - lon) * Math.cos(Math.toRadians(lat)));
			if (km < 5) {
				Map<String, String> spot = new LinkedHashMap<>();
				spot.put("id", r.get("regionId"));
				spot.put("name", r.get("regionName"));
				spot.put("km", String.valueOf(km));
				near.add(spot);
			}
		}
		near.sort(Comparator.comparing(s -> Double.parseDouble(s.get("km"))));
		near.forEach(s -> s.remove("km"));
		return Xml.list(near);
	}

	/**
	 * The post as the asking user sees it: counts, owner, its score with its rank among the posts of its
	 * region (or city), and isSupport 1 when the user likes it.
	 */
	static String getPhotoWallInfo(Request req) {
		Map<String, String> w = wall(req.get("photoWallId"));
		if (w == null) {
			return Xml.rt("1");
		}
		Map<String, String> out = row(w);
		List<Map<String, String>> peers = walls(o -> o.get("cityCode").equals(w.get("cityCode"))
				&& o.get("regionId").equals(w.get("regionId")));
		double score = Double.parseDouble(w.get("score"));
		int rank = 1, below = 0;
		for (Map<String, String> o : peers) {
			double s = Double.parseDouble(o.get("score"));
			rank += s > score ? 1 : 0;
			below += s < score ? 1 : 0;
		}
		Map<String, String> region = Server.store.find("region", "regionId", w.get("regionId"));
		String place = region != null ? region.get("regionName") : w.get("cityName");
		out.put("score", w.get("score"));
		out.put("percent", (peers.size() > 1 ? below * 100 / (peers.size() - 1) : 100) + "%");
		out.put("photoTypeName", "超过" + place + "的照片");
		out.put("photoType", place + "排行");
		out.put("leaderboardDesc", "第" + rank + "名");
		out.put("regionName", place);
		out.put("typeName", TYPES[Integer.parseInt(w.get("type"))]);
		out.put("textContent", w.get("textContent"));
		out.put("isSupport", likes(w.get("photoWallId")).stream().anyMatch(l -> l.get("userId").equals(req.get("userId"))) ? "1" : "0");
		return Xml.obj("0", out);
	}

	/** The users who like the post, latest first; size, when given, limits them. */
	static String getPhotoWallSupportUser(Request req) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> l : likes(req.get("photoWallId"))) {
			rows.add(0, FriendOps.card(Server.store.find("user", "userId", l.get("userId"))));
		}
		int size = req.getInt("size", rows.size());
		return Xml.list(rows.subList(0, Math.min(size, rows.size())));
	}

	/** A page of the comments, newest first; isDelete 1 on the asking user's own ones. */
	static String getPhotoWallComment(Request req) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> c : comments(req.get("photoWallId"))) {
			Map<String, String> out = Store.pick(c, "commentId", "content", "regTime");
			out.putAll(Store.pick(Server.store.find("user", "userId", c.get("userId")), "userName", "userHead", "userId"));
			out.put("isDelete", c.get("userId").equals(req.get("userId")) ? "1" : "0");
			rows.add(0, out);
		}
		return Xml.list(Store.page(rows, req.getInt("page", 1), req.getInt("size", 13)));
	}

	/** rt 0 liked, 1 unknown user, 2 no such post, 3 liked already. */
	static String addPhotoWallSupport(Request req) {
		String u = req.get("userId"), id = req.get("photoWallId");
		if (CoreOps.user(req) == null) {
			return Xml.rt("1");
		}
		if (wall(id) == null) {
			return Xml.rt("2");
		}
		if (likes(id).stream().anyMatch(l -> l.get("userId").equals(u))) {
			return Xml.rt("3");
		}
		Map<String, String> l = new LinkedHashMap<>();
		l.put("photoWallId", id);
		l.put("userId", u);
		l.put("regTime", now());
		Server.store.insert("photo_support", null, l);
		return Xml.rt("0");
	}

	/** rt 0 unliked, 1 unknown user, 2 not liked, 3 no such post. */
	static String delSupport(Request req) {
		String u = req.get("userId"), id = req.get("photoWallId");
		if (CoreOps.user(req) == null) {
			return Xml.rt("1");
		}
		if (wall(id) == null) {
			return Xml.rt("3");
		}
		List<Map<String, String>> mine = Server.store.where("photo_support", l -> l.get("photoWallId").equals(id) && l.get("userId").equals(u));
		if (mine.isEmpty()) {
			return Xml.rt("2");
		}
		Server.store.all("photo_support").removeAll(mine);
		return Xml.rt("0");
	}

	static String comment(Request req, String wallId, String content) {
		if (CoreOps.user(req) == null || content.trim().isEmpty()) {
			return Xml.rt("1");
		}
		if (wall(wallId) == null) {
			return Xml.rt("2");
		}
		Map<String, String> c = new LinkedHashMap<>();
		c.put("photoWallId", wallId);
		c.put("userId", req.get("userId"));
		c.put("content", content);
		c.put("regTime", now());
		Server.store.insert("photo_comment", "commentId", c);
		return Xml.rt("0");
	}

	/** rt 0 added, 1 unknown user or empty text, 2 no such post. */
	static String addPhotoWallComment(Request req) {
		return comment(req, req.get("photoWallId"), req.get("content"));
	}

	/** A reply is a comment on the same post, naming whom it answers; rt as addPhotoWallComment (2 also for a gone comment). */
	static String addCommentReply(Request req) {
		Map<String, String> c = Server.store.find("photo_comment", "commentId", req.get("commentId"));
		if (c == null) {
			return CoreOps.user(req) == null ? Xml.rt("1") : Xml.rt("2");
		}
		String to = Server.store.find("user", "userId", c.get("userId")).get("userName");
		return comment(req, c.get("photoWallId"), req.get("content").trim().isEmpty() ? "" : "回复" + to + ":" + req.get("content"));
	}

	/** rt 0 deleted, 1 unknown user, 2 not the author's, 3 no such comment. */
	static String delPhotoWallComment(Request req) {
		Map<String, String> c = Server.store.find("photo_comment", "commentId", req.get("commentId"));
		if (CoreOps.user(req) == null) {
			return Xml.rt("1");
		}
		if (c == null) {
			return Xml.rt("3");
		}
		if (!c.get("userId").equals(req.get("userId"))) {
			return Xml.rt("2");
		}
		Server.store.all("photo_comment").remove(c);
		return Xml.rt("0");
	}

	/** rt 0 reported, 1 unknown user or post, 2 reported already by the user. */
	static String addPhotoWallReport(Request req) {
		String u = req.get("userId"), id = req.get("photoWallId");
		if (CoreOps.user(req) == null || wall(id) == null) {
			return Xml.rt("1");
		}
		if (!Server.store.where("photo_report", r -> r.get("photoWallId").equals(id) && r.get("userId").equals(u)).isEmpty()) {
			return Xml.rt("2");
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("photoWallId", id);
		r.put("userId", u);
		r.put("regTime", now());
		Server.store.insert("photo_report", null, r);
		return Xml.rt("0");
	}

	/** rt 0 with the web page of the post's first picture, 1 when the post is gone. */
	static String getSharePhotoWallUrl(Request req) {
		String id = req.get("photoWallId");
		List<Map<String, String>> pics = photos(id);
		if (wall(id) == null || pics.isEmpty()) {
			return Xml.rt("1");
		}
		return Xml.obj("0", Map.of("url", pics.get(0).get("photoUrl").replace("big_", "yt_")));
	}

	/** Deletes the user's posts of the comma-joined ids (with their pictures, likes and comments): rt 0, or 1 when one is not the user's. */
	static String delPhotoWall(Request req) {
		List<String> ids = Arrays.asList(req.get("photoWallId").split(","));
		List<Map<String, String>> gone = walls(w -> ids.contains(w.get("photoWallId")) && w.get("userId").equals(req.get("userId")));
		if (gone.size() != ids.size()) {
			return Xml.rt("1");
		}
		Server.store.all("photowall").removeAll(gone);
		for (String table : new String[] { "photo", "photo_support", "photo_comment", "photo_report" }) {
			Server.store.all(table).removeIf(r -> ids.contains(r.get("photoWallId")));
		}
		return Xml.rt("0");
	}

	/**
	 * A new post of the user (upload photo/addPhotoWall: fields userId, type, textContent, regionId ("0" in no hot spot), cityCode,
	 * cityName, and the pictures), score 0; each picture is kept as shown ("big_") and original ("yt_"), with its size. rt 0 with
	 * the photoWallId; 1 for an unknown user, a type other than 0/1/2, no picture or a file that is no picture.
	 */
	static String addPhotoWall(Map<String, String> parts, List<byte[]> pics) {
		Map<String, String> user = Server.store.find("user", "userId", Upload.text(parts, "userId"));
		String type = Upload.text(parts, "type");
		List<BufferedImage> images = new ArrayList<>();
		try {
			for (byte[] pic : pics) {
				images.add(ImageIO.read(new ByteArrayInputStream(pic)));
			}
		} catch (IOException e) {
			return Xml.rt("1");
		}
		if (user == null || !type.matches("[012]") || images.isEmpty() || images.contains(null)) {
			return Xml.rt("1");
		}
		Map<String, String> region = Server.store.find("region", "regionId", Upload.text(parts, "regionId"));
		Map<String, String> w = new LinkedHashMap<>();
		w.put("userId", user.get("userId"));
		w.put("regionId", region == null ? "0" : region.get("regionId"));
		w.put("cityCode", region == null ? Upload.text(parts, "cityCode") : region.get("cityCode"));
		w.put("cityName", region == null ? Upload.text(parts, "cityName") : region.get("cityName"));
		w.put("type", type);
		w.put("textContent", Upload.text(parts, "textContent"));
		w.put("regTime", now());
		w.put("score", "0");
		String id = Server.store.insert("photowall", "photoWallId", w).get("photoWallId");
		for (int i = 0; i < pics.size(); i++) {
			String name = id + "_" + i + ".png";
			Server.UPLOADS.put("big_" + name, pics.get(i));
			Server.UPLOADS.put("yt_" + name, pics.get(i));
			Map<String, String> p = new LinkedHashMap<>();
			p.put("photoWallId", id);
			p.put("photoUrl", Server.img("big_" + name));
			p.put("width", String.valueOf(images.get(i).getWidth()));
			p.put("height", String.valueOf(images.get(i).getHeight()));
			Server.store.insert("photo", null, p);
		}
		return Xml.obj("0", Map.of("photoWallId", id));
	}

	static boolean reviewed(String userId, Map<String, String> w) {
		return !Server.store.where("photo_pk", r -> r.get("userId").equals(userId) && r.get("photoWallId").equals(w.get("photoWallId"))).isEmpty();
	}

	/** The user's next pair to review: the two newest posts of the place that are not the user's and not reviewed by the user; none when fewer are left. */
	static String getPhotoWallPk(Request req) {
		String u = req.get("userId");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> w : walls(place(req).and(w -> !w.get("userId").equals(u) && !reviewed(u, w)))) {
			rows.add(row(w));
		}
		rows.sort(NEWEST);
		return Xml.list(rows.size() < 2 ? new ArrayList<>() : rows.subList(0, 2));
	}

	/**
	 * The user picks the post photoWallId over otherPhotoWallId: the pick's score rises by 1 and the user has reviewed both.
	 * rt 0; 1 for an unknown user or post, the user's own post, or one the user has reviewed.
	 */
	static String addPhotoWallPk(Request req) {
		String u = req.get("userId");
		Map<String, String> pick = wall(req.get("photoWallId")), other = wall(req.get("otherPhotoWallId"));
		if (CoreOps.user(req) == null || pick == null || other == null || pick == other) {
			return Xml.rt("1");
		}
		for (Map<String, String> w : List.of(pick, other)) {
			if (w.get("userId").equals(u) || reviewed(u, w)) {
				return Xml.rt("1");
			}
		}
		for (Map<String, String> w : List.of(pick, other)) {
			Map<String, String> r = new LinkedHashMap<>();
			r.put("userId", u);
			r.put("photoWallId", w.get("photoWallId"));
			Server.store.insert("photo_pk", null, r);
		}
		pick.put("score", String.valueOf(Integer.parseInt(pick.get("score")) + 1));
		return Xml.rt("0");
	}

	/** A page of the posts of the place by score, highest first (newest first among equals), each with its score. */
	static String getPhotoWallRanking(Request req) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> w : walls(place(req))) {
			Map<String, String> r = row(w);
			r.put("score", w.get("score"));
			rows.add(r);
		}
		rows.sort(Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("score"))).reversed().thenComparing(NEWEST));
		return Xml.list(Store.page(rows, req.getInt("page", 1), req.getInt("size", 24)));
	}
}
