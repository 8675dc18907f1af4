/* Part of the stand-in server (see Server): the opTypes of the daily missions. */
package server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mission state is worked out on each call by statu and never stored: a userMission row for today
 * comes first, then the end time, then today's calorie from CoreOps.today against target.
 * acceptAward writes that row, so a second claim on the same day reads 3 and answers rt 1. The
 * hasDailyMission flag gives 1 when any mission is done and unclaimed.
 */
class TaskOps {

	static void register() {
		Server.OPS.put("getDailyMissionList", TaskOps::getDailyMissionList);
		Server.OPS.put("getMissionInfo", TaskOps::getMissionInfo);
		Server.OPS.put("acceptAward", TaskOps::acceptAward);
		Server.FLAGS.put("hasDailyMission", userId -> {
			for (Map<String, String> m : Server.store.all("mission")) {
				if ("1".equals(statu(userId, m))) {
					return "1";
				}
			}
			return "0";
		});
	}

	/** Every mission with the user's status of today (mStatu). */
	static String getDailyMissionList(Request req) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : Store.page(Server.store.all("mission"), req.getInt("page", 1), req.getInt("size", 100))) {
			Map<String, String> item = Store.pick(m, "missionId", "mName", "mLength", "mPic");
			item.put("mId", item.remove("missionId"));
			item.put("mStatu", statu(req.get("userId"), m));
			out.add(item);
		}
		return Xml.list(out);
	}

	/** The mission's texts, reward and the user's state of it (mState: 2 done, 3 claimed, 1 neither). */
	static String getMissionInfo(Request req) {
		Map<String, String> m = Server.store.find("mission", "missionId", req.get("missionId"));
		if (m == null) {
			return Xml.rt("1");
		}
		Map<String, String> reply = Store.pick(m, "mDesc", "gDesc", "gold", "exp", "mPic");
		String statu = statu(req.get("userId"), m);
		reply.put("mState", "1".equals(statu) ? "2" : "3".equals(statu) ? "3" : "1");
		return Xml.obj("0", reply);
	}

	/** Pays a done mission's gold and experience once: rt 0; rt 2 when it is not done; rt 1 otherwise. */
	static String acceptAward(Request req) {
		Map<String, String> user = CoreOps.user(req);
		Map<String, String> m = Server.store.find("mission", "missionId", req.get("missionId"));
		if (user == null || m == null) {
			return Xml.rt("1");
		}
		String statu = statu(user.get("userId"), m);
		if ("3".equals(statu)) {
			return Xml.rt("1");
		}
		if (!"1".equals(statu)) {
			return Xml.rt("2");
		}
		Map<String, String> claim = Store.pick(m, "missionId");
		claim.put("userId", user.get("userId"));
		claim.put("day", LocalDate.now().toString());
		Server.store.insert("userMission", null, claim);
		user.put("userGold", String.valueOf(Integer.parseInt(user.get("userGold")) + Integer.parseInt(m.get("gold"))));
		user.put("userExperience",
				String.valueOf(Integer.parseInt(user.get("userExperience")) + Integer.parseInt(m.get("exp"))));
		return Xml.rt("0");
	}

	/**
	 * The user's status of the mission today: 3 reward claimed, 2 over (its end time passed unclaimed),
	 * 1 done (today's calorie reached the target), -1 under way.
	 */
	static String statu(String userId, Map<String, String> m) {
		String today = LocalDate.now().toString();
		if (!Server.store.where("userMission", c -> c.get("userId").equals(userId)
				&& c.get("missionId").equals(m.get("missionId")) && c.get("day").equals(today)).isEmpty()) {
			return "3";
		}
		if (!m.get("endTime").isEmpty() && LocalTime.now().isAfter(LocalTime.parse(m.get("endTime")))) {
			return "2";
		}
		if (Server.store.find("user", "userId", userId) != null
				&& Integer.parseInt(CoreOps.today(userId).get("calorie")) >= Integer.parseInt(m.get("target"))) {
			return "1";
		}
		return "-1";
	}
}
