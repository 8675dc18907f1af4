/* Part of the stand-in server (see Server): the opTypes of "mine" (name, signature, feedback) and the achievements. */
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineOps {

	static void register() {
		Server.OPS.put("updateUserName", req -> updateUser(req, "userName", req.get("userName").trim(), 12));
		Server.OPS.put("updateSign", req -> updateUser(req, "userSign", req.get("sign"), 40));
		Server.OPS.put("feedback", MineOps::feedback);
		Server.OPS.put("getAchiList", MineOps::getAchiList);
		Server.OPS.put("getAchRegion", MineOps::getAchRegion);
		Server.OPS.put("getAchAward", MineOps::getAchAward);
		Server.FLAGS.put("hasDailyAch", userId -> claimable(userId, "1"));
		Server.FLAGS.put("hasRegionAch", userId -> claimable(userId, "3"));
	}

	/** Sets the user's column to the text: rt 0, or rt 1 for an unknown user or a text too long (or an empty name). */
	static String updateUser(Request req, String column, String text, int max) {
		Map<String, String> user = CoreOps.user(req);
		if (user == null || text.length() > max || ("userName".equals(column) && text.isEmpty())) {
			return Xml.rt("1");
		}
		user.put(column, text);
		return Xml.rt("0");
	}

	/** Keeps the user's opinion (up to 500 characters): rt 0, or rt 1 when it is empty, too long or the user unknown. */
	static String feedback(Request req) {
		String content = req.get("content");
		if (CoreOps.user(req) == null || content.trim().isEmpty() || content.length() > 500) {
			return Xml.rt("1");
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userId", req.get("userId"));
		row.put("content", content);
		row.put("time", LocalDateTime.now().toString());
		Server.store.insert("feedback", "feedbackId", row);
		return Xml.rt("0");
	}

	/** The user's achievements not yet claimed: type 1 the daily ones, type 3 those of the region regionId. */
	static String getAchiList(Request req) {
		String userId = req.get("userId"), type = req.get("type"), regionId = req.get("regionId");
		List<Map<String, String>> rows = Server.store.where("ach",
				a -> a.get("type").equals(type) && (!"3".equals(type) || a.get("regionId").equals(regionId)));
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : rows) {
			Map<String, String> mine = progress(userId, a.get("achId"));
			if (!"1".equals(mine.get("claimed"))) {
				Map<String, String> item = Store.pick(a, "achId", "achName", "achDesc", "achValue", "awardsValue", "achPic");
				item.put("rate", mine.get("progress") + "/" + a.get("achValue"));
				item.put("canPrize", canPrize(a, mine) ? "1" : "0");
				out.add(item);
			}
		}
		return Xml.list(out);
	}

	/** The regions that have achievements. */
	static String getAchRegion(Request req) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : Server.store.all("region")) {
			if (!Server.store.where("ach", a -> a.get("regionId").equals(r.get("regionId"))).isEmpty()) {
				out.add(Store.pick(r, "regionId", "regionName"));
			}
		}
		return Xml.list(out);
	}

	/** Pays a claimable achievement's reward into the user's gold, once: rt 0; anything else rt 1. */
	static String getAchAward(Request req) {
		Map<String, String> user = CoreOps.user(req);
		Map<String, String> a = Server.store.find("ach", "achId", req.get("achId"));
		if (user == null || a == null) {
			return Xml.rt("1");
		}
		Map<String, String> mine = progress(user.get("userId"), a.get("achId"));
		if (!canPrize(a, mine)) {
			return Xml.rt("1");
		}
		mine.put("claimed", "1");
		user.put("userGold", String.valueOf(Integer.parseInt(user.get("userGold")) + Integer.parseInt(a.get("awardsValue"))));
		return Xml.rt("0");
	}

	/** Reached and not yet claimed. */
	static boolean canPrize(Map<String, String> ach, Map<String, String> mine) {
		return !"1".equals(mine.get("claimed"))
				&& Integer.parseInt(mine.get("progress")) >= Integer.parseInt(ach.get("achValue"));
	}

	/** "1" when the user has a claimable achievement of that type. */
	static String claimable(String userId, String type) {
		for (Map<String, String> a : Server.store.where("ach", a -> a.get("type").equals(type))) {
			if (canPrize(a, progress(userId, a.get("achId")))) {
				return "1";
			}
		}
		return "0";
	}

	/** The user's progress record of the achievement; a user without one has progress 0. */
	static Map<String, String> progress(String userId, String achId) {
		for (Map<String, String> p : Server.store.all("userAch")) {
			if (p.get("userId").equals(userId) && p.get("achId").equals(achId)) {
				return p;
			}
		}
		Map<String, String> p = new LinkedHashMap<>();
		p.put("progress", "0");
		p.put("claimed", "0");
		return p;
	}
}
