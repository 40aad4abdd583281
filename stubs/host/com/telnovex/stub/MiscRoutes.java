/* Stand-in web service: food tips for the shake, the posts and events with a place near a point (the map), and the app's apk download. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class MiscRoutes {
	/** The food tips (the news of the shake page's column A03, whose detail the news routes serve). */
	public static final List<JSONObject> tips = new ArrayList<>();
	private static final Random random = new Random();
	private static JSONObject lastTip;

	public static void register(WebService service) {
		JSONObject seed = WebService.seed("misc");
		tips.clear();
		lastTip = null;
		for (JSONObject n : NewsRoutes.column("A03")) {
			tips.add(NewsRoutes.pick(n, "id", "title", "summary", "picUrls", "infoUrl", "time").fluentPut("headUrl", n.get("picUrls")));
		}
		double radius = seed.getDoubleValue("nearRadius");
		JSONObject filters = nearFilters();

		// a random tip, never the one just served, so each shake brings another
		service.route("/appinfopage/GetFoodRandInfo", r -> {
			List<JSONObject> others = new ArrayList<>(tips);
			others.remove(lastTip);
			lastTip = others.get(random.nextInt(others.size()));
			return json(ok(new JSONObject().fluentPut("contents", new JSONArray().fluentAdd(lastTip))));
		});

		// {item}/{lat}/{lng}/{sort}/{count}: the items of a kind within the radius, nearest or newest first
		service.route("/appnear/GetDataMap/", r -> {
			String prefix = "/appnear/GetDataMap/", item = r.arg(prefix, 0), sort = r.arg(prefix, 3);
			if (!known(filters.getJSONArray("NearItems"), item)) {
				return json(error("没有这个类别"));
			}
			if (!known(filters.getJSONArray("NearSort"), sort)) {
				return json(error("没有这种排序"));
			}
			double lat, lng;
			int count;
			try {
				lat = Double.parseDouble(r.arg(prefix, 1));
				lng = Double.parseDouble(r.arg(prefix, 2));
				count = Integer.parseInt(r.arg(prefix, 4));
			} catch (NumberFormatException e) {
				return json(error("位置错误"));
			}
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject o : mapItems()) {
				if (distance(lat, lng, o) <= radius && (item.equals("all") || item.equals(o.getString("maxType")))) {
					near.add(o);
				}
			}
			// newest first: a post by its time, an event by its start
			near.sort(sort.equals("time") ? Comparator.comparing((JSONObject o) -> -o.getLongValue(o.containsKey("time") ? "time" : "timeStart"))
					: Comparator.comparing((JSONObject o) -> distance(lat, lng, o)));
			JSONArray contents = new JSONArray();
			for (JSONObject o : near.subList(0, Math.min(count, near.size()))) {
				JSONObject e = new JSONObject(true);
				for (String key : new String[] { "id", "maxType", "minType", "headUrl", "latitude", "longitude" }) {
					e.put(key, o.getString(key));
				}
				e.put("distance", String.valueOf(Math.round(distance(lat, lng, o))));
				contents.add(e);
			}
			return json(ok(new JSONObject(true).fluentPut("count", contents.size()).fluentPut("contents", contents)));
		});

		// {maxType}/{minType}/{id}/{lat}/{lng}: one item's card
		service.route("/appnear/GetInfo/", r -> {
			for (JSONObject o : mapItems()) {
				if (o.getString("maxType").equals(r.arg("/appnear/GetInfo/", 0)) && o.getString("id").equals(r.arg("/appnear/GetInfo/", 2))) {
					return json(ok(new JSONObject(true).fluentPut("count", 1).fluentPut("contents", new JSONArray().fluentAdd(o))));
				}
			}
			return json(error("信息不存在").fluentPut("data", new JSONObject().fluentPut("count", 0)));
		});

		// the apk at GetAppVersion's uploadUrl, built for the version the service announces
		service.route(URI.create(WebService.seed("system").getString("uploadUrl")).getPath(),
				r -> WebService.Response.of("application/vnd.android.package-archive", apk()));
	}

	/** The service's posts and events that have a place, as the map reads them. */
	private static List<JSONObject> mapItems() {
		List<JSONObject> items = DiscoverRoutes.mapItems();
		items.addAll(EventRoutes.mapItems());
		return items;
	}

	/** The bytes the download serves: the announced version, padded to 40 KB. */
	public static byte[] apk() {
		byte[] apk = new byte[40 * 1024];
		byte[] head = ("zhwzs " + SystemRoutes.versions.getString("version_app")).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, apk, 0, head.length);
		return apk;
	}

	/** The map's filters: the Items of the discover section row (ShowType N) that opens the map. */
	public static JSONObject nearFilters() {
		for (Object group : WebService.seed("discover").getJSONArray("sections")) {
			for (Object row : (JSONArray) group) {
				if ("N".equals(((JSONObject) row).getString("ShowType"))) {
					return ((JSONObject) row).getJSONObject("Items");
				}
			}
		}
		return null;
	}

	private static boolean known(JSONArray filters, String id) {
		for (int i = 0; i < filters.size(); i++) {
			if (filters.getJSONObject(i).getString("Id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Metres from a point to an item (haversine). */
	private static double distance(double lat1, double lng1, JSONObject item) {
		double lat2 = item.getDoubleValue("latitude"), lng2 = item.getDoubleValue("longitude");
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
