/* Stand-in web service: help (小嘟) questions and replies, asking, deleting, new-reply counts, and the web pages HelpToolActivity shows. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class HelpRoutes {
	/** Questions, oldest first: Id, UserId, Type (category), Content, Time (epoch s), Images, replies [{Id, UserId, Content, Time}]. */
	static final List<JSONObject> posts = new CopyOnWriteArrayList<>();
	/** Per userid: the questions (asked or answered by that user) with replies from others not yet read. */
	static final Map<String, Set<String>> unread = new ConcurrentHashMap<>();
	/** Uploaded photos by file name, served under /upload/help/. */
	static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	private static int lastId;

	public static void register(WebService service) {
		posts.clear();
		unread.clear();
		photos.clear();
		lastId = 0;
		JSONArray seeded = WebService.seed("help").getJSONArray("posts");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject post = seeded.getJSONObject(i).fluentPut("Id", nextId());
			for (Object reply : post.getJSONArray("replies")) {
				((JSONObject) reply).put("Id", nextId());
			}
			posts.add(post);
		}
		service.route("/apphelppage/GetDataFront/", r -> list(r, "/apphelppage/GetDataFront/", false));
		service.route("/apphelppage/GetDataNext/", r -> list(r, "/apphelppage/GetDataNext/", true));
		service.route("/apphelppage/GetReplyFront/", r -> replies(r, "/apphelppage/GetReplyFront/", false));
		service.route("/apphelppage/GetReplyNext/", r -> replies(r, "/apphelppage/GetReplyNext/", true));
		service.route("/apphelppage/PostReply", r -> {
			JSONObject user = AccountRoutes.byOpenid(r.form.get("openid")), post = post(r.form.get("helpid"));
			String content = r.form.getOrDefault("content", "").trim();
			if (user == null || post == null || content.isEmpty()) {
				return json(error(user == null ? "请先登录" : post == null ? "问题不存在" : "评论内容不能为空"));
			}
			String userid = user.getString("userid");
			for (String other : involved(post)) {
				if (!other.equals(userid)) {
					unread.computeIfAbsent(other, k -> ConcurrentHashMap.newKeySet()).add(post.getString("Id"));
				}
			}
			post.getJSONArray("replies").add(new JSONObject(true).fluentPut("Id", nextId()).fluentPut("UserId", userid)
					.fluentPut("Content", content).fluentPut("Time", now()));
			return json(ok(null));
		});
		service.route("/apphelppage/PostDelInfo", r -> {
			JSONObject user = AccountRoutes.byOpenid(r.form.get("openid")), post = post(r.form.get("infoId"));
			if (user == null || post == null || !post.getString("UserId").equals(user.getString("userid"))) {
				return json(error(user == null ? "请先登录" : post == null ? "问题不存在" : "只能删除自己的问题"));
			}
			posts.remove(post);
			for (Set<String> ids : unread.values()) {
				ids.remove(post.getString("Id"));
			}
			return json(ok(null));
		});
		service.route("/apphelppage/SendMudTips", r -> {
			JSONObject user = AccountRoutes.byOpenid(r.form.get("openid"));
			String content = r.form.getOrDefault("content", "").trim();
			if (user == null || content.isEmpty() && r.files.isEmpty()) {
				return json(error(user == null ? "身份验证失败" : "内容不能为空"));
			}
			String id = nextId();
			JSONArray images = new JSONArray();
			for (byte[] photo : r.files.values()) {
				String name = id + "_" + images.size() + ".jpg";
				photos.put(name, photo);
				images.add("http://app.helpdesk.example/upload/help/" + name);
			}
			JSONObject post = new JSONObject(true).fluentPut("Id", id).fluentPut("UserId", user.getString("userid"))
					.fluentPut("Type", r.form.get("discode")).fluentPut("Content", content).fluentPut("Time", now())
					.fluentPut("Images", images).fluentPut("replies", new JSONArray());
			posts.add(post);
			return json(ok(shown(post)));
		});
		service.route("/upload/help/", r -> WebService.photo(photos.get(r.arg("/upload/help/", 0)), 0x40B6DA));
		for (String prefix : new String[] { "/page/", "/appactivity/Signup", "/appmember/findpassword", "/appsystem/Disclaimer", "/appsystem/AboutUs" }) {
			service.route(prefix, HelpRoutes::page);
		}
	}

	/** How many of the user's questions have replies the user has not read (the new-reply notice's helpCount). */
	public static int newReplies(String userid) {
		return unread.getOrDefault(String.valueOf(userid), Collections.emptySet()).size();
	}

	/** Marks all replies as read for the user, as listing the user's MyNewReplyMsg does. */
	public static void clearNewReplies(String userid) {
		unread.remove(String.valueOf(userid));
	}

	/** A category's questions (or all: GetAllData), newest first; {userid} given: that user's; with /MyNewReplyMsg: the ones that user asked or answered. */
	private static WebService.Response list(WebService.Request r, String prefix, boolean next) {
		String category = r.arg(prefix, 0), after = r.arg(prefix, 1), userid = r.arg(prefix, 3);
		boolean mine = "MyNewReplyMsg".equals(r.arg(prefix, 4));
		List<JSONObject> found = new ArrayList<>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			JSONObject post = posts.get(i);
			if ((category.equals("GetAllData") || category.equals(post.getString("Type")))
					&& (userid.isEmpty() || (mine ? involved(post).contains(userid) : userid.equals(post.getString("UserId"))))) {
				found.add(post);
			}
		}
		JSONArray contents = new JSONArray();
		for (JSONObject post : page(found, after, Integer.parseInt(r.arg(prefix, 2)), next)) {
			contents.add(shown(post));
		}
		if (mine) {
			clearNewReplies(userid);
		}
		return json(ok(new JSONObject(true).fluentPut("contents", contents).fluentPut("count", next ? contents.size() : found.size())));
	}

	/** A question's replies, newest first; count is all of them (the "N人回答"), or on a next page the ones it holds. */
	private static WebService.Response replies(WebService.Request r, String prefix, boolean next) {
		JSONObject post = post(r.arg(prefix, 0));
		if (post == null) {
			return json(error("问题不存在"));
		}
		List<JSONObject> all = new ArrayList<>(post.getJSONArray("replies").toJavaList(JSONObject.class));
		Collections.reverse(all);
		JSONArray contents = new JSONArray();
		for (JSONObject reply : page(all, r.arg(prefix, 1), Integer.parseInt(r.arg(prefix, 2)), next)) {
			contents.add(reply(reply));
		}
		return json(ok(new JSONObject(true).fluentPut("contents", contents).fluentPut("count", next ? contents.size() : all.size())));
	}

	/** From an offset, or (next page) after the item with the given Id. */
	private static List<JSONObject> page(List<JSONObject> items, String from, int size, boolean next) {
		int start = next ? items.size() : Integer.parseInt(from);
		for (int i = 0; next && i < items.size(); i++) {
			if (items.get(i).getString("Id").equals(from)) {
				start = i + 1;
			}
		}
		start = Math.min(start, items.size());
		return items.subList(start, Math.min(start + size, items.size()));
	}

	/** A question as the client reads it (HelpList), its replies in ReView as JSON text. */
	private static JSONObject shown(JSONObject post) {
		JSONObject o = author(new JSONObject(true), post.getString("UserId"));
		for (String key : new String[] { "Id", "UserId", "Type", "Content", "Time", "Images" }) {
			o.put(key, post.get(key));
		}
		o.put("Images_s", post.get("Images"));
		JSONArray replies = post.getJSONArray("replies");
		List<String> review = new ArrayList<>();
		for (int i = 0; i < replies.size(); i++) {
			review.add(reply(replies.getJSONObject(i)).toJSONString());
		}
		o.put("ReView", review);
		o.put("ReViewCount", String.valueOf(replies.size()));
		o.put("InfoUrl", "http://app.helpdesk.example/page/help/" + post.getString("Id"));
		return o;
	}

	private static JSONObject reply(JSONObject reply) {
		return author(new JSONObject(true), reply.getString("UserId")).fluentPut("Id", reply.getString("Id"))
				.fluentPut("Content", reply.getString("Content")).fluentPut("Time", reply.getString("Time"));
	}

	private static JSONObject author(JSONObject o, String userid) {
		JSONObject user = AccountRoutes.users.get(userid);
		return o.fluentPut("NickName", user == null ? "" : user.getString("nick")).fluentPut("HeadUrl", user == null ? "" : user.getString("photo"));
	}

	/** The asker and everyone who answered. */
	private static Set<String> involved(JSONObject post) {
		Set<String> users = new java.util.HashSet<>();
		users.add(post.getString("UserId"));
		for (int i = 0; i < post.getJSONArray("replies").size(); i++) {
			users.add(post.getJSONArray("replies").getJSONObject(i).getString("UserId"));
		}
		return users;
	}

	private static JSONObject post(String id) {
		for (JSONObject post : posts) {
			if (post.getString("Id").equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** A plain HTML page named by its title: the help tools, 找回密码, 免责声明, 关于我们, an event's 报名, banner pages. */
	private static WebService.Response page(WebService.Request r) {
		String title = r.path.startsWith("/appmember/findpassword") ? "找回密码" : r.path.startsWith("/appsystem/Disclaimer") ? "免责声明"
				: r.path.startsWith("/appsystem/AboutUs") ? "关于我们" : r.path.startsWith("/appactivity/Signup") ? "活动报名" : r.path;
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + r.path + "</p></body></html>";
		return WebService.Response.of("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
