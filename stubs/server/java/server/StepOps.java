/*
 * Part of the stand-in server (see Server): InsertTrace, the Bluetooth spots of BlueToothLogic.
 * Its body is not wrapped in <request>: <rt><opType>InsertTrace</opType><spots><spot><user_id/><mac/>
 * <level/></spot>…</spots></rt>. Table beacon: mac, regionId, txPower (the level at 1 m). Table trace: the
 * user's current stay, userId, regionId, since (ms).
 */
package server;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * insertTrace picks the nearest known beacon, estimating distance as 10^((txPower − level)/20)
 * metres, so txPower −59 and level −79 give 10.0. It keeps one trace row per user, whose since is
 * reset only when the region changes, and userId comes from the last spot.
 */
class StepOps {

	static void register() {
		Server.OPS.put("InsertTrace", StepOps::insertTrace);
	}

	/**
	 * rt 0 with the region of the nearest known beacon among the spots, the distance to it in metres (from
	 * its level) and the seconds the user has stayed in that region; rt 2 when no spot is a known beacon,
	 * rt 1 when the user is unknown. A flat reply: a <rt> holding elements would stop BlueToothXml.parse.
	 */
	static String insertTrace(Request req) {
		Map<String, String> best = null;
		double dist = 0;
		String userId = "";
		Matcher m = Pattern.compile("<spot>(.*?)</spot>", Pattern.DOTALL).matcher(req.body());
		while (m.find()) {
			Request spot = new Request(m.group(1));
			userId = spot.get("user_id");
			Map<String, String> beacon = Server.store.find("beacon", "mac", spot.get("mac"));
			if (beacon != null) {
				double d = Math.pow(10, (Integer.parseInt(beacon.get("txPower")) - spot.getInt("level", -100)) / 20.0);
				if (best == null || d < dist) {
					best = beacon;
					dist = d;
				}
			}
		}
		if (Server.store.find("user", "userId", userId) == null) {
			return Xml.rt("1");
		}
		if (best == null) {
			return Xml.rt("2");
		}
		long now = System.currentTimeMillis();
		Map<String, String> stay = Server.store.find("trace", "userId", userId);
		if (stay == null) {
			stay = Server.store.insert("trace", null, new LinkedHashMap<>(Map.of("userId", userId)));
		}
		if (!best.get("regionId").equals(stay.get("regionId"))) {
			stay.put("regionId", best.get("regionId"));
			stay.put("since", String.valueOf(now));
		}
		Map<String, String> reply = new LinkedHashMap<>();
		reply.put("region", Server.store.find("region", "regionId", best.get("regionId")).get("regionName"));
		reply.put("dist", String.format(Locale.ROOT, "%.1f", dist));
		reply.put("time", String.valueOf((now - Long.parseLong(stay.get("since"))) / 1000));
		return Xml.obj("0", reply);
	}
}
