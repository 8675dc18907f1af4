/*
 * Part of the stand-in server (see Server): the opTypes of friends and chat, and the home flags they feed.
 * Table friend: one row per request, userId asked friendId; state 0 pending, 1 friends; news "1" while the
 * other side has not seen it (the asked one a pending request, the asker its acceptance).
 * Table message: msgId, userId (sender), friendId (receiver), content, regTime, isRead.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendOps {

	static void register() {
		Server.OPS.put("getFriendList", FriendOps::getFriendList);
		Server.OPS.put("findFriend", FriendOps::findFriend);
		Server.OPS.put("getFriendInfoById", FriendOps::getFriendInfoById);
		Server.OPS.put("addFriend", FriendOps::addFriend);
		Server.OPS.put("acceptFriend", FriendOps::acceptFriend);
		Server.OPS.put("delFriend", FriendOps::delFriend);
		Server.OPS.put("getMsgList", FriendOps::getMsgList);
		Server.OPS.put("addMessage", FriendOps::addMessage);
		Server.OPS.put("checkNewMessage", FriendOps::checkNewMessage);
		// new friend requests (refreshNewFriend), accepted requests (refreshFriend), unread messages (refreshNewTalk)
		Server.FLAGS.put("hasFriendVerify", u -> flag(!where(r -> "0".equals(r.get("state")) && u.equals(r.get("friendId"))
				&& "1".equals(r.get("news"))).isEmpty()));
		Server.FLAGS.put("hasNewFriend", u -> flag(!where(r -> "1".equals(r.get("state")) && u.equals(r.get("userId"))
				&& "1".equals(r.get("news"))).isEmpty()));
		Server.FLAGS.put("hasNewMsg", u -> flag(!Server.store.where("message", m -> u.equals(m.get("friendId"))
				&& "0".equals(m.get("isRead"))).isEmpty()));
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static List<Map<String, String>> where(java.util.function.Predicate<Map<String, String>> p) {
		return Server.store.where("friend", p);
	}

	/** The request between the two users, either way, or null. */
	static Map<String, String> relation(String a, String b) {
		List<Map<String, String>> rows = where(r -> a.equals(r.get("userId")) && b.equals(r.get("friendId"))
				|| b.equals(r.get("userId")) && a.equals(r.get("friendId")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	static Map<String, String> card(Map<String, String> user) {
		return Store.pick(user, "userId", "userName", "userSign", "userSex", "userHead");
	}

	/**
	 * type 1: the user's friends, marking the accepted requests seen (the friends tab); type 2: the same list for the
	 * recent chats, marking nothing; type 0: the requests to the user, with their message, marking them seen.
	 */
	static String getFriendList(Request req) {
		String u = req.get("userId");
		List<Map<String, String>> out = new ArrayList<>();
		if (!"0".equals(req.get("type"))) {
			for (Map<String, String> r : where(r -> "1".equals(r.get("state"))
					&& (u.equals(r.get("userId")) || u.equals(r.get("friendId"))))) {
				String other = u.equals(r.get("userId")) ? r.get("friendId") : r.get("userId");
				out.add(card(Server.store.find("user", "userId", other)));
				if (u.equals(r.get("userId")) && "1".equals(req.get("type"))) {
					r.put("news", "0");
				}
			}
		} else {
			for (Map<String, String> r : where(r -> "0".equals(r.get("state")) && u.equals(r.get("friendId")))) {
				Map<String, String> row = card(Server.store.find("user", "userId", r.get("userId")));
				row.put("msg", r.get("remarkMsg"));
				out.add(row);
				r.put("news", "0");
			}
		}
		return Xml.list(out);
	}

	/** The other users whose name holds the typed text. */
	static String findFriend(Request req) {
		String name = req.get("userName").toLowerCase();
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> user : Server.store.where("user", r -> !r.get("userId").equals(req.get("userId"))
				&& r.get("userName").toLowerCase().contains(name))) {
			out.add(card(user));
		}
		return Xml.list(out);
	}

	/** The friend's record and state from the user's side: 0 none, 1 friends, 2 the user asked, 3 the friend asked. */
	static String getFriendInfoById(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		Map<String, String> friend = Server.store.find("user", "userId", f);
		if (CoreOps.user(req) == null) {
			return Xml.rt("2");
		}
		if (friend == null) {
			return Xml.rt("1");
		}
		Map<String, String> row = Store.pick(friend, "userId", "userName", "userHead", "userSex", "userSign", "userLevel");
		Map<String, String> r = relation(u, f);
		row.put("state", r == null ? "0" : "1".equals(r.get("state")) ? "1" : u.equals(r.get("userId")) ? "2" : "3");
		row.put("msg", r == null ? "" : r.get("remarkMsg"));
		return Xml.obj("0", row);
	}

	/** rt 0 when the request is made, 2 when the two already are friends or a request is pending, 1 on a bad id. */
	static String addFriend(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		if (CoreOps.user(req) == null || Server.store.find("user", "userId", f) == null || u.equals(f)) {
			return Xml.rt("1");
		}
		if (relation(u, f) != null) {
			return Xml.rt("2");
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("userId", u);
		r.put("friendId", f);
		r.put("remarkMsg", req.get("remarkMsg"));
		r.put("state", "0");
		r.put("news", "1");
		Server.store.insert("friend", null, r);
		return Xml.rt("0");
	}

	/** The user accepts the friend's pending request: rt 0, or 2 when there is none. */
	static String acceptFriend(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		List<Map<String, String>> rows = where(r -> "0".equals(r.get("state")) && f.equals(r.get("userId"))
				&& u.equals(r.get("friendId")));
		if (rows.isEmpty()) {
			return Xml.rt("2");
		}
		rows.get(0).put("state", "1");
		rows.get(0).put("news", "1");
		return Xml.rt("0");
	}

	/** Ends the friendship or the pending request between the two: rt 0, or 2 when there is none. */
	static String delFriend(Request req) {
		Map<String, String> r = relation(req.get("userId"), req.get("friendId"));
		if (r == null) {
			return Xml.rt("2");
		}
		Server.store.all("friend").remove(r);
		return Xml.rt("0");
	}

	static List<Map<String, String>> talk(String u, String f) {
		return Server.store.where("message", m -> u.equals(m.get("userId")) && f.equals(m.get("friendId"))
				|| f.equals(m.get("userId")) && u.equals(m.get("friendId")));
	}

	/** A page of the talk, pages from the newest back, each page oldest first; marks the friend's messages read. */
	static String getMsgList(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		List<Map<String, String>> all = talk(u, f);
		Collections.reverse(all);
		List<Map<String, String>> page = new ArrayList<>(Store.page(all, req.getInt("page", 1), req.getInt("size", 6)));
		Collections.reverse(page);
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : page) {
			Map<String, String> row = Store.pick(m, "userId", "content", "regTime");
			row.put("userHead", Server.store.find("user", "userId", m.get("userId")).get("userHead"));
			out.add(row);
		}
		for (Map<String, String> m : all) {
			if (u.equals(m.get("friendId"))) {
				m.put("isRead", "1");
			}
		}
		return Xml.list(out);
	}

	/** rt 0 when the message goes to a friend, 1 when the two are not friends. */
	static String addMessage(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		Map<String, String> r = relation(u, f);
		if (r == null || !"1".equals(r.get("state"))) {
			return Xml.rt("1");
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("userId", u);
		m.put("friendId", f);
		m.put("content", req.get("content"));
		m.put("regTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("isRead", "0");
		Server.store.insert("message", "msgId", m);
		return Xml.rt("0");
	}

	/** rt 0 while the friend's messages to the user are unread, else 1. */
	static String checkNewMessage(Request req) {
		String u = req.get("userId"), f = req.get("friendId");
		return Xml.rt(flag(Server.store.where("message", m -> f.equals(m.get("userId")) && u.equals(m.get("friendId"))
				&& "0".equals(m.get("isRead"))).isEmpty()));
	}
}
