/* Part of the stand-in server (see Server): the opTypes of the start, login, home and background poll. */
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreOps {

	static void register() {
		Server.OPS.put("checkVersion", CoreOps::checkVersion);
		Server.OPS.put("matchLogin", CoreOps::matchLogin);
		Server.OPS.put("updateUserDev", CoreOps::updateUserDev);
		Server.OPS.put("qqLogin1", req -> bound(req, "qqOpenId"));
		Server.OPS.put("wxLogin1", req -> bound(req, "wxOpenId"));
		Server.OPS.put("bindUser", CoreOps::bindUser);
		Server.OPS.put("updateUserInfo", CoreOps::updateUserInfo);
		Server.OPS.put("getUserInfoById", CoreOps::getUserInfoById);
		Server.OPS.put("uploadGPS", CoreOps::uploadGPS);
		Server.OPS.put("uploadCalorie", CoreOps::uploadCalorie);
		Server.OPS.put("getCalorieRankList", CoreOps::getCalorieRankList);
		for (String flag : new String[] { "hasDailyMission", "hasDailyAch", "hasRegionAch", "hasFriendVerify",
				"hasNewFriend", "hasNewMsg" }) {
			Server.FLAGS.put(flag, userId -> "0");
		}
	}

	/** isUpdate 0 when the app's version is the latest, else 1 (optional) or 2 (forced), with the file's url. */
	static String checkVersion(Request req) {
		Map<String, String> latest = Server.store.all("version").get(0);
		boolean old = compare(req.get("version"), latest.get("version")) < 0;
		Map<String, String> reply = new LinkedHashMap<>();
		reply.put("isUpdate", !old ? "0" : "1".equals(latest.get("force")) ? "2" : "1");
		reply.put("url", latest.get("url"));
		return Xml.obj("0", reply);
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** rt 0 with the user's record when the phone's password has that MD5, else rt 1. */
	static String matchLogin(Request req) throws Exception {
		Map<String, String> user = Server.store.find("user", "userPhone", req.get("userPhone"));
		if (user == null || !md5(user.get("userPass")).equals(req.get("userPassword"))) {
			return Xml.rt("1");
		}
		user.put("userDev", req.get("userDev"));
		user.put("userChannel", req.get("userChannel"));
		return Xml.obj("0", withCalorie(user));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	static String updateUserDev(Request req) {
		Map<String, String> user = user(req);
		if (user == null) {
			return Xml.rt("1");
		}
		user.put("userDev", req.get("userDev"));
		return Xml.rt("0");
	}

	/** QQ or WeChat sign-in: rt 0 with the account bound to the openId, rt 3 when none is. */
	static String bound(Request req, String column) {
		Map<String, String> user = Server.store.find("user", column, req.get("openId"));
		if (req.get("openId").isEmpty() || user == null) {
			return Xml.rt("3");
		}
		user.put("userDev", req.get("userDev"));
		return Xml.obj("0", withCalorie(user));
	}

	/**
	 * Links a QQ (tokenType qqToken) or WeChat (wxToken) openId to the phone's account, rt 2 when the
	 * password is not that account's, or to a new account with the sign-in's name and head and the
	 * password (userPass), isRegist 0; rt 0 with the user's record as matchLogin, rt 1 for a request
	 * without identity or phone.
	 */
	static String bindUser(Request req) throws Exception {
		String column = "qqToken".equals(req.get("tokenType")) ? "qqOpenId"
				: "wxToken".equals(req.get("tokenType")) ? "wxOpenId" : null;
		if (column == null || req.get("openId").isEmpty() || req.get("userPhone").isEmpty()) {
			return Xml.rt("1");
		}
		Map<String, String> user = Server.store.find("user", "userPhone", req.get("userPhone"));
		if (user != null && !md5(user.get("userPass")).equals(req.get("userPassword"))) {
			return Xml.rt("2");
		}
		if (user == null) {
			Map<String, String> values = new LinkedHashMap<>();
			String[] fields = { "userName", req.get("userName"), "userHead", req.get("userHead"), "userPhone",
					req.get("userPhone"), "userPass", req.get("userPass"), "userLevel", "1", "userGold", "0",
					"userFigure", "boy1.png", "background", "main_background.png", "isRegist", "0", "userExperience",
					"0", "nextLvExp", "100", "userStamina", "100", "maxStamina", "100" };
			for (int i = 0; i < fields.length; i += 2) {
				values.put(fields[i], fields[i + 1]);
			}
			user = Server.store.insert("user", "userId", values);
		}
		user.put(column, req.get("openId"));
		user.put("userDev", req.get("userDev"));
		return Xml.obj("0", withCalorie(user));
	}

	/** Completes a new user's profile: rt 0 with the name and sex kept and isRegist 1; rt 1 for an unknown user or a name empty or over 12. */
	static String updateUserInfo(Request req) {
		Map<String, String> user = user(req);
		String name = req.get("userName").trim();
		if (user == null || name.isEmpty() || name.length() > 12) {
			return Xml.rt("1");
		}
		user.put("userName", name);
		user.put("userSex", req.get("userSex"));
		user.put("isRegist", "1");
		return Xml.rt("0");
	}

	static String getUserInfoById(Request req) {
		Map<String, String> user = user(req);
		return user == null ? Xml.rt("1") : Xml.obj("0", withCalorie(user));
	}

	/**
	 * rt 4 when the user is logged in on another device, 3 when the user is unknown; otherwise rt 0 with
	 * the region of the nearest hot spot within 5 km, or rt 2 when there is none; and the badge flags.
	 */
	static String uploadGPS(Request req) {
		Map<String, String> user = user(req);
		if (user == null) {
			return Xml.rt("3");
		}
		if (!user.get("userDev").equals(req.get("dev"))) {
			return Xml.rt("4");
		}
		double lat = parse(req.get("lat")), lon = parse(req.get("lon"));
		Map<String, String> reply = new LinkedHashMap<>();
		String rt = "2";
		double best = 5;
		for (Map<String, String> r : Server.store.all("region")) {
			double km = 111 * Math.hypot(parse(r.get("lat")) - lat,
					(parse(r.get("lon")) - lon) * Math.cos(Math.toRadians(lat)));
			if (km < best) {
				best = km;
				rt = "0";
				reply.put("regionId", r.get("regionId"));
				reply.put("regionName", r.get("regionName"));
			}
		}
		for (Map.Entry<String, java.util.function.Function<String, String>> f : Server.FLAGS.entrySet()) {
			reply.put(f.getKey(), f.getValue().apply(user.get("userId")));
		}
		return Xml.obj(rt, reply);
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Adds the calorie to the user's total of the day and answers that total. */
	static String uploadCalorie(Request req) {
		Map<String, String> user = user(req);
		if (user == null) {
			return Xml.rt("1");
		}
		Map<String, String> day = today(user.get("userId"));
		day.put("calorie", String.valueOf(Integer.parseInt(day.get("calorie")) + req.getInt("calorie", 0)));
		Map<String, String> reply = new LinkedHashMap<>();
		reply.put("calorie", day.get("calorie"));
		return Xml.obj("0", reply);
	}

	/** The energy ranking of RankMainActivity: every user with today's calorie, highest first. */
	static String getCalorieRankList(Request req) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> user : Server.store.all("user")) {
			rows.add(Store.pick(withCalorie(user), "userId", "userName", "userHead", "userCalorie"));
		}
		rows.sort((a, b) -> Integer.parseInt(b.get("userCalorie")) - Integer.parseInt(a.get("userCalorie")));
		return Xml.list(rows);
	}

	/** The user's calorie record of today, made when missing. */
	static Map<String, String> today(String userId) {
		String date = LocalDate.now().toString();
		for (Map<String, String> r : Server.store.all("calorie")) {
			if (r.get("userId").equals(userId) && r.get("day").equals(date)) {
				return r;
			}
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("userId", userId);
		r.put("day", date);
		r.put("calorie", "0");
		return Server.store.insert("calorie", null, r);
	}

	static Map<String, String> withCalorie(Map<String, String> user) {
		Map<String, String> out = new LinkedHashMap<>(user);
		out.put("userCalorie", today(user.get("userId")).get("calorie"));
		return out;
	}

	/** The user named by the request's userId, or null. */
	static Map<String, String> user(Request req) {
		return Server.store.find("user", "userId", req.get("userId"));
	}
}
