/*
 * Part of the stand-in server (see Server): the opTypes of the shop and the backpack.
 * Table good: goodId, type (1 role, 2 background), name (the image's file name, kept by the user's
 * userFigure/background when in use), url, minLv (roles: the level that unlocks it), price (gold).
 * Table backpack: bpId, userId, goodId, use ("1" in use: one role and one background per user).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the shop and backpack handlers in Server.OPS, and all of them read and change the
 * shared Server.store records in place. A good counts as owned when a backpack row matches both
 * userId and goodId, which owned finds by a linear scan. buyGood checks ownership before level and
 * gold, so a good the user already owns answers rt 2 even when it is unaffordable. useBackpack
 * compares entries of the same type by reference, marks only the chosen one in use, then copies
 * the good's name and url onto the user record.
 */
class ShopOps {

	static final String ROLE = "1", BACKGROUND = "2";

	static void register() {
		Server.OPS.put("getFigureGoodList", req -> Xml.list(goods(req, ROLE, false)));
		Server.OPS.put("getBgGoodList", req -> Xml.list(goods(req, BACKGROUND, true)));
		Server.OPS.put("buyGood", ShopOps::buyGood);
		Server.OPS.put("getFigureBpList", req -> Xml.list(backpack(req, ROLE, false)));
		Server.OPS.put("getBgBpList", req -> Xml.list(backpack(req, BACKGROUND, true)));
		Server.OPS.put("useBackpack", ShopOps::useBackpack);
	}

	/** The goods of that type with has "1" when the user owns them; a page of them when paged. */
	static List<Map<String, String>> goods(Request req, String type, boolean paged) {
		String userId = req.get("userId");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> g : Server.store.where("good", g -> type.equals(g.get("type")))) {
			Map<String, String> item = ROLE.equals(type) ? Store.pick(g, "goodId", "url", "minLv", "price")
					: Store.pick(g, "goodId", "url", "price");
			item.put("id", item.remove("goodId"));
			item.put("has", owned(userId, g.get("goodId")) == null ? "0" : "1");
			out.add(item);
		}
		return paged ? Store.page(out, req.getInt("page", 1), req.getInt("size", 13)) : out;
	}

	/** The user's backpack entries of that type: id is the bpId. */
	static List<Map<String, String>> backpack(Request req, String type, boolean paged) {
		String userId = req.get("userId");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> bp : Server.store.where("backpack", b -> userId.equals(b.get("userId")))) {
			Map<String, String> g = Server.store.find("good", "goodId", bp.get("goodId"));
			if (type.equals(g.get("type"))) {
				Map<String, String> item = ROLE.equals(type) ? Store.pick(g, "url", "minLv") : Store.pick(g, "url");
				item.put("id", bp.get("bpId"));
				item.put("use", bp.get("use"));
				out.add(item);
			}
		}
		return paged ? Store.page(out, req.getInt("page", 1), req.getInt("size", 13)) : out;
	}

	static Map<String, String> owned(String userId, String goodId) {
		for (Map<String, String> bp : Server.store.all("backpack")) {
			if (bp.get("userId").equals(userId) && bp.get("goodId").equals(goodId)) {
				return bp;
			}
		}
		return null;
	}

	/** rt 0 bought (gold paid, good in the backpack), 1 unknown user, 2 owned, 3 not enough gold, 4 no such good, 5 locked. */
	static String buyGood(Request req) {
		Map<String, String> user = CoreOps.user(req);
		Map<String, String> good = Server.store.find("good", "goodId", req.get("goodId"));
		if (user == null) {
			return Xml.rt("1");
		}
		if (good == null) {
			return Xml.rt("4");
		}
		if (owned(user.get("userId"), good.get("goodId")) != null) {
			return Xml.rt("2");
		}
		if (ROLE.equals(good.get("type")) && Integer.parseInt(good.get("minLv")) > Integer.parseInt(user.get("userLevel"))) {
			return Xml.rt("5");
		}
		int gold = Integer.parseInt(user.get("userGold")), price = Integer.parseInt(good.get("price"));
		if (gold < price) {
			return Xml.rt("3");
		}
		user.put("userGold", String.valueOf(gold - price));
		Map<String, String> bp = new LinkedHashMap<>();
		bp.put("userId", user.get("userId"));
		bp.put("goodId", good.get("goodId"));
		bp.put("use", "0");
		Server.store.insert("backpack", "bpId", bp);
		return Xml.rt("0");
	}

	/**
	 * rt 0: the entry is in use, the user's other entries of its type are not, and the user's figure or
	 * background is its image; 2 unknown user, 3 not the user's entry.
	 */
	static String useBackpack(Request req) {
		Map<String, String> user = CoreOps.user(req);
		if (user == null) {
			return Xml.rt("2");
		}
		Map<String, String> bp = Server.store.find("backpack", "bpId", req.get("bpId"));
		if (bp == null || !bp.get("userId").equals(user.get("userId"))) {
			return Xml.rt("3");
		}
		Map<String, String> good = Server.store.find("good", "goodId", bp.get("goodId"));
		for (Map<String, String> b : Server.store.where("backpack", b -> b.get("userId").equals(user.get("userId")))) {
			if (good.get("type").equals(Server.store.find("good", "goodId", b.get("goodId")).get("type"))) {
				b.put("use", b == bp ? "1" : "0");
			}
		}
		boolean role = ROLE.equals(good.get("type"));
		user.put(role ? "userFigure" : "background", good.get("name"));
		user.put(role ? "figureUrl" : "backgroundUrl", good.get("url"));
		return Xml.rt("0");
	}
}
