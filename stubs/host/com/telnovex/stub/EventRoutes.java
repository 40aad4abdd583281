/* Stand-in web service: events by ShowType with their type and time filters, their descriptions and comments. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class EventRoutes {
	private static final long DAY = 24 * 3600;
	private static final String IMAGES = "http://192.168.1.125/weixin_system_101/upload/act/";
	/** Events in list order, each as the app reads it plus its showType, type and description (content). */
	private static final List<JSONObject> events = new CopyOnWriteArrayList<>();
	/** Comments, newest first, each with its actid and the userid of its writer (none: anonymous). */
	private static final List<JSONObject> comments = new CopyOnWriteArrayList<>();
	private static JSONArray holdTimes;
	private static int lastCommentId;

	public static void register(WebService service) {
		events.clear();
		comments.clear();
		lastCommentId = 0;
		JSONObject seed = WebService.seed("events");
		holdTimes = seed.getJSONObject("activityPage").getJSONObject("Items").getJSONArray("HoldTime");
		long now = now();
		for (Object o : seed.getJSONArray("events")) {
			JSONObject e = (JSONObject) o, act = new JSONObject(true);
			String id = e.getString("id");
			act.put("id", id);
			act.put("title", e.getString("title"));
			act.put("timeStart", String.valueOf(now + e.getLongValue("start") * DAY));
			act.put("timeEnd", String.valueOf(now + e.getLongValue("end") * DAY));
			act.put("address", e.getString("address"));
			act.put("applyCount", e.getString("applyCount"));
			JSONArray labels = new JSONArray();
			for (Object name : e.getJSONArray("labels")) {
				labels.add(new JSONObject().fluentPut("name", name));
			}
			act.put("labels", labels);
			boolean pictured = !e.getBooleanValue("noPictures");
			act.put("picUrls", pictured ? List.of(IMAGES + id + ".jpg") : List.of());
			act.put("picUrls_s", pictured ? List.of(IMAGES + id + "_s.jpg") : List.of());
			act.put("headUrl", IMAGES + id + ".jpg");
			act.put("singup", "http://app.helpdesk.example/page/signup/" + id + "/");
			act.put("infoUrl", "http://wap.share-host.example/activity/" + id + ".html");
			act.put("source", e.getString("source"));
			act.put("showType", e.getString("showType"));
			act.put("type", e.getString("type"));
			act.put("content", e.getString("content"));
			if (e.containsKey("mapX")) {
				act.put("mapX", e.getString("mapX"));
				act.put("mapY", e.getString("mapY"));
			}
			events.add(act);
		}
		JSONArray seeded = seed.getJSONArray("comments");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject c = seeded.getJSONObject(i);
			addComment(c.getString("actid"), c.getString("userid"), c.getString("content"), now - c.getLongValue("ago"));
		}

		String front = "/appactivity/GetDataFront/", next = "/appactivity/GetDataNext/";
		// {ShowType}/{type}/{from}/{n}[/{time}] and {ShowType}/{type}/{lastId}/{n}[/{time}]
		service.route(front, r -> {
			List<JSONObject> list = listed(r.arg(front, 0), r.arg(front, 1), r.arg(front, 4));
			return list == null ? json(error("没有该时间段")) : page(list, Integer.parseInt(r.arg(front, 2)), Integer.parseInt(r.arg(front, 3)), EventRoutes::shown);
		});
		service.route(next, r -> {
			List<JSONObject> list = listed(r.arg(next, 0), r.arg(next, 1), r.arg(next, 4));
			int after = list == null ? -1 : indexOf(list, r.arg(next, 2));
			return after < 0 ? json(error("没有该活动")) : page(list, after + 1, Integer.parseInt(r.arg(next, 3)), EventRoutes::shown);
		});
		String reply = "/appactivity/GetReply/", replyNext = "/appactivity/GetReplyNext/";
		service.route(reply, r -> {
			String actid = r.arg(reply, 0);
			return event(actid) == null ? json(error("活动不存在")) : page(commentsOf(actid), 0, Integer.parseInt(r.arg(reply, 1)), EventRoutes::reply);
		});
		service.route(replyNext, r -> {
			List<JSONObject> list = commentsOf(r.arg(replyNext, 0));
			int after = indexOf(list, r.arg(replyNext, 1));
			return after < 0 ? json(error("没有该评论")) : page(list, after + 1, Integer.parseInt(r.arg(replyNext, 2)), EventRoutes::reply);
		});
		service.route("/appactivity/PostReply", r -> {
			String actid = r.form.get("actid"), openid = r.form.get("openid"), content = r.form.get("content");
			JSONObject user = AccountRoutes.byOpenid(openid);
			if (content == null || content.trim().isEmpty()) {
				return json(error("评论内容不能为空"));
			}
			if (event(actid) == null) {
				return json(error("活动不存在"));
			}
			if (openid != null && user == null) {
				return json(error("用户不存在"));
			}
			addComment(actid, user == null ? null : user.getString("userid"), content, now());
			return json(ok(null));
		});
		service.route("/appactivity/GetInfoContent/", r -> {
			JSONObject act = event(r.arg("/appactivity/GetInfoContent/", 0));
			return json(act == null ? error("活动不存在") : ok(new JSONObject().fluentPut("content", act.getString("content"))));
		});
	}

	/**
	 * The events of a ShowType, all or of one type ("GetAllData"), running within the time span's days from now (no span,
	 * or one without days: any time); null for an unknown span.
	 */
	private static List<JSONObject> listed(String showType, String type, String time) {
		Long days = null;
		if (!time.isEmpty()) {
			JSONObject span = (JSONObject) holdTimes.stream().filter(t -> ((JSONObject) t).getString("Id").equals(time)).findFirst().orElse(null);
			if (span == null) {
				return null;
			}
			days = span.getLong("Days");
		}
		long now = now();
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject act : events) {
			if (act.getString("showType").equals(showType) && (type.equals("GetAllData") || act.getString("type").equals(type))
					&& (days == null || act.getLongValue("timeEnd") >= now && act.getLongValue("timeStart") <= now + days * DAY)) {
				list.add(act);
			}
		}
		return list;
	}

	/** The events with a place, as the map reads them: a marker (maxType actType) and its card. */
	static List<JSONObject> mapItems() {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject act : events) {
			if (act.containsKey("mapX")) {
				JSONArray label = new JSONArray();
				for (Object l : act.getJSONArray("labels")) {
					String name = ((JSONObject) l).getString("name");
					label.add(new JSONObject(true).fluentPut("Id", name).fluentPut("Name", name));
				}
				items.add(shown(act).fluentPut("maxType", "actType").fluentPut("minType", act.getString("type")).fluentPut("type", act.getString("type"))
						.fluentPut("latitude", act.getString("mapX")).fluentPut("longitude", act.getString("mapY")).fluentPut("content", act.getString("content"))
						.fluentPut("label", label).fluentPut("replyCount", String.valueOf(commentsOf(act.getString("id")).size())));
			}
		}
		return items;
	}

	/** n entries from index from on, as shown; count = how many this answer holds. */
	private static WebService.Response page(List<JSONObject> list, int from, int n, Function<JSONObject, JSONObject> shown) {
		JSONArray contents = new JSONArray();
		for (int i = from; i < list.size() && contents.size() < n; i++) {
			contents.add(shown.apply(list.get(i)));
		}
		return json(ok(new JSONObject(true).fluentPut("count", contents.size()).fluentPut("contents", contents)));
	}

	private static int indexOf(List<JSONObject> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject event(String id) {
		int i = indexOf(events, String.valueOf(id));
		return i < 0 ? null : events.get(i);
	}

	private static List<JSONObject> commentsOf(String actid) {
		List<JSONObject> list = new ArrayList<>(comments);
		list.removeIf(c -> !c.getString("actid").equals(actid));
		return list;
	}

	private static JSONObject shown(JSONObject act) {
		JSONObject o = new JSONObject(true);
		o.putAll(act);
		o.remove("showType");
		o.remove("type");
		o.remove("content");
		return o;
	}

	/** A comment with its writer's nick and photo now; an anonymous one has empty ones. */
	private static JSONObject reply(JSONObject c) {
		JSONObject user = c.getString("userid") == null ? null : AccountRoutes.users.get(c.getString("userid"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.get("id"));
		o.put("nickName", user == null ? "" : user.getString("nick"));
		o.put("headUrl", user == null ? "" : user.getString("photo"));
		o.put("time", c.get("time"));
		o.put("content", c.get("content"));
		return o;
	}

	private static synchronized void addComment(String actid, String userid, String content, long time) {
		JSONObject c = new JSONObject(true);
		c.put("id", ++lastCommentId);
		c.put("actid", actid);
		c.put("userid", userid);
		c.put("time", String.valueOf(time));
		c.put("content", content);
		comments.add(0, c);
	}

	/** Now in Unix seconds. */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
