/* Stand-in web service: circle feeds, posts, replies, praise and memberships. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class DiscoverRoutes {
	/** A post in a circle, with its replies and praises. */
	public static class Post {
		public int id;
		public String userid, circle, title, content, address, coin = "0";
		public long time;
		/** Where it was sent from (latitude, longitude); 0, 0: no place. */
		public double mapX, mapY;
		public final List<String> images = new ArrayList<>();
		public final Set<String> praisers = ConcurrentHashMap.newKeySet();
		public final List<JSONObject> replies = new CopyOnWriteArrayList<>();
	}

	public static final List<Post> posts = new CopyOnWriteArrayList<>();
	/** Circles each openid has joined. */
	public static final Map<String, Set<String>> memberships = new ConcurrentHashMap<>();
	/** The last reply number each userid has read in its new-reply list. */
	private static final Map<String, Integer> read = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	private static int seq, seeded;

	public static void register(WebService service) {
		posts.clear();
		memberships.clear();
		read.clear();
		photos.clear();
		seq = 0;
		JSONObject seed = WebService.seed("discover");
		JSONArray circles = seed.getJSONArray("circles");
		long now = System.currentTimeMillis() / 1000;
		for (Object o : seed.getJSONArray("posts")) {
			JSONObject s = (JSONObject) o;
			Post p = post(s.getString("userid"), s.getString("circle"), s.getString("content"), s.getString("address"));
			p.coin = s.getString("coin");
			p.mapX = s.getDoubleValue("mapX");
			p.mapY = s.getDoubleValue("mapY");
			p.time = now - s.getLongValue("ago") * 60;
			p.images.addAll(s.getJSONArray("images").toJavaList(String.class));
		}
		for (Object o : seed.getJSONArray("replies")) {
			JSONObject s = (JSONObject) o;
			reply(byId(s.getString("post")), s.getString("userid"), s.getString("content"));
		}
		seeded = seq;

		service.route("/appdisclose/GetCircleList", r -> {
			// the app sends no user here: it marks the circles it has joined itself
			JSONArray rows = new JSONArray();
			for (Object c : circles) {
				rows.add(((JSONObject) ((JSONObject) c).clone()).fluentPut("Checked", "0"));
			}
			return json(ok(new JSONObject().fluentPut("count", rows.size()).fluentPut("contents", rows)));
		});
		service.route("/appdisclose/PostCircleList", r -> {
			String openid = r.form.get("openId"), circle = r.form.get("circleId");
			if (AccountRoutes.byOpenid(openid) == null) {
				return json(error("请先登录"));
			}
			if (circles.stream().noneMatch(c -> ((JSONObject) c).getString("Id").equals(circle))) {
				return json(error("圈子不存在"));
			}
			Set<String> mine = memberships.computeIfAbsent(openid, k -> ConcurrentHashMap.newKeySet());
			if (!mine.remove(circle)) {
				mine.add(circle);
			}
			return json(ok(new JSONObject()));
		});
		service.route("/appdisclose/GetDataFront/", r -> page(r, "/appdisclose/GetDataFront/", true));
		service.route("/appdisclose/GetDataNext/", r -> page(r, "/appdisclose/GetDataNext/", false));
		service.route("/appdisclose/GetReplyFront/", r -> replies(r, "/appdisclose/GetReplyFront/", true));
		service.route("/appdisclose/GetReplyNext/", r -> replies(r, "/appdisclose/GetReplyNext/", false));
		service.route("/appdisclose/GetPraise/", r -> {
			Post p = byId(r.arg("/appdisclose/GetPraise/", 0));
			String openid = r.arg("/appdisclose/GetPraise/", 1);
			if (AccountRoutes.byOpenid(openid) == null) {
				return json(error("请先登录"));
			}
			if (p == null) {
				return json(error("信息不存在"));
			}
			if (!p.praisers.add(openid)) {
				return json(error("您已经赞过了"));
			}
			return json(ok(new JSONObject().fluentPut("count", String.valueOf(p.praisers.size()))));
		});
		service.route("/appdisclose/PostReply", r -> {
			JSONObject user = AccountRoutes.byOpenid(r.form.get("openid"));
			Post p = byId(r.form.get("infoid"));
			String content = r.form.getOrDefault("content", "").trim();
			if (user == null) {
				return json(error("请先登录"));
			}
			if (p == null) {
				return json(error("信息不存在"));
			}
			if (content.isEmpty()) {
				return json(error("评论内容不能为空"));
			}
			reply(p, user.getString("userid"), content);
			return json(ok(null));
		});
		service.route("/appdisclose/PostDelInfo", r -> {
			Post p = byId(r.form.get("infoId"));
			if (p == null) {
				return json(error("信息不存在"));
			}
			if (!("oid" + p.userid).equals(r.form.get("openid"))) {
				return json(error("只能删除自己发布的信息"));
			}
			posts.remove(p);
			return json(ok(null));
		});
		service.route("/appdisclose/SendMudTips", r -> {
			JSONObject user = AccountRoutes.byOpenid(r.form.get("openid"));
			String content = r.form.getOrDefault("content", "").trim(), circle = r.form.getOrDefault("discode", "");
			if (user == null) {
				return json(error("请先登录"));
			}
			if (content.isEmpty() && r.files.isEmpty()) {
				return json(error("内容不能为空"));
			}
			if (circle.isEmpty()) {
				return json(error("请选择圈子"));
			}
			double mapX, mapY;
			try {
				mapX = Double.parseDouble(r.form.getOrDefault("mapX", "0"));
				mapY = Double.parseDouble(r.form.getOrDefault("mapY", "0"));
			} catch (NumberFormatException e) {
				return json(error("位置错误"));
			}
			Post p = post(user.getString("userid"), circle, content, r.form.getOrDefault("address", ""));
			p.title = r.form.get("title");
			p.mapX = mapX;
			p.mapY = mapY;
			for (byte[] photo : r.files.values()) {
				String path = "/upload/disclose/" + p.id + "_" + p.images.size() + ".jpg";
				photos.put(path, photo);
				p.images.add("http://photo.example" + path);
			}
			return json(ok(view(p)));
		});
		service.route("/upload/disclose/", r -> WebService.photo(photos.get(r.path), 0x97CF9A));
		service.route("/appsystem/GetNewReplyMsgCount/", r -> {
			String userid = r.arg("/appsystem/GetNewReplyMsgCount/", 0);
			if (!AccountRoutes.users.containsKey(userid)) {
				return json(error("用户不存在"));
			}
			long news = posts.stream().filter(p -> p.userid.equals(userid) && lastReply(p) > read.getOrDefault(userid, seeded)).count();
			JSONObject data = new JSONObject();
			data.put("dicCount", new JSONObject().fluentPut("newsCount", String.valueOf(news)));
			data.put("helpCount", new JSONObject().fluentPut("newsCount", String.valueOf(HelpRoutes.newReplies(userid))));
			return json(ok(data));
		});
	}

	/** A feed page: {Id}/{from or after id}/{size}[/{userid}/{MyCircle|MyDisclose|MyNewReplyMsg}]. */
	private static WebService.Response page(WebService.Request r, String prefix, boolean front) {
		String id = r.arg(prefix, 0), userid = r.arg(prefix, 3), kind = r.arg(prefix, 4);
		List<Post> feed = new ArrayList<>();
		for (Post p : posts) {
			if (kind.equals("MyDisclose") ? p.userid.equals(userid)
					: kind.equals("MyNewReplyMsg") ? p.userid.equals(userid) && lastReply(p) > 0
					: id.equals("GetAllData") || id.equals("zhCircle") || p.circle.equals(id)) {
				feed.add(p);
			}
		}
		feed.sort(kind.equals("MyNewReplyMsg") ? Comparator.comparingInt(DiscoverRoutes::lastReply).reversed()
				: Comparator.comparingInt((Post p) -> p.id).reversed());
		if (kind.equals("MyNewReplyMsg") && front) {
			read.put(userid, seq);
		}
		int from = front ? Integer.parseInt(r.arg(prefix, 1)) : feed.size();
		for (int i = 0; !front && i < feed.size(); i++) {
			from = String.valueOf(feed.get(i).id).equals(r.arg(prefix, 1)) ? i + 1 : from;
		}
		JSONArray rows = new JSONArray();
		for (int i = from; i < Math.min(feed.size(), from + Integer.parseInt(r.arg(prefix, 2))); i++) {
			rows.add(view(feed.get(i)));
		}
		return json(ok(new JSONObject().fluentPut("count", rows.size()).fluentPut("contents", rows)));
	}

	/** Replies, newest first: {post id}/{from or after reply id}/{size}; count is the post's total on the first page. */
	private static WebService.Response replies(WebService.Request r, String prefix, boolean front) {
		Post p = byId(r.arg(prefix, 0));
		if (p == null) {
			return json(error("信息不存在"));
		}
		List<JSONObject> all = new ArrayList<>(p.replies);
		Collections.reverse(all);
		int from = front ? 0 : all.size();
		for (int i = 0; !front && i < all.size(); i++) {
			from = all.get(i).getString("Id").equals(r.arg(prefix, 1)) ? i + 1 : from;
		}
		JSONArray rows = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + Integer.parseInt(r.arg(prefix, 2))); i++) {
			JSONObject reply = all.get(i), user = AccountRoutes.users.get(reply.getString("UserId"));
			rows.add(((JSONObject) reply.clone()).fluentPut("NickName", user.getString("nick")).fluentPut("HeadUrl", user.getString("photo")));
		}
		return json(ok(new JSONObject().fluentPut("count", String.valueOf(front ? all.size() : rows.size())).fluentPut("contents", rows)));
	}

	private static synchronized Post post(String userid, String circle, String content, String address) {
		Post p = new Post();
		p.id = ++seq;
		p.userid = userid;
		p.circle = circle;
		p.content = content;
		p.address = address;
		p.time = System.currentTimeMillis() / 1000;
		posts.add(p);
		return p;
	}

	private static synchronized void reply(Post p, String userid, String content) {
		JSONObject reply = new JSONObject();
		reply.put("Id", String.valueOf(++seq));
		reply.put("UserId", userid);
		reply.put("Content", content);
		reply.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
		p.replies.add(reply);
	}

	/** The number of the latest reply by someone other than the author, or 0. */
	private static int lastReply(Post p) {
		int last = 0;
		for (JSONObject reply : p.replies) {
			if (!reply.getString("UserId").equals(p.userid)) {
				last = Math.max(last, reply.getIntValue("Id"));
			}
		}
		return last;
	}

	private static Post byId(String id) {
		for (Post p : posts) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The posts with a place, as the map reads them: a marker (maxType dicType) and its card, FoundList's fields named from a small letter. */
	static List<JSONObject> mapItems() {
		List<JSONObject> items = new ArrayList<>();
		for (Post p : posts) {
			if (p.mapX != 0 || p.mapY != 0) {
				JSONObject item = new JSONObject(true).fluentPut("maxType", "dicType").fluentPut("minType", p.circle)
						.fluentPut("latitude", String.valueOf(p.mapX)).fluentPut("longitude", String.valueOf(p.mapY)).fluentPut("shareCount", 0);
				view(p).forEach((key, value) -> item.put(Character.toLowerCase(key.charAt(0)) + key.substring(1), value));
				items.add(item);
			}
		}
		return items;
	}

	/** A post as the app reads it (FoundList). */
	private static JSONObject view(Post p) {
		JSONObject user = AccountRoutes.users.get(p.userid);
		JSONObject o = new JSONObject(true);
		o.put("Id", String.valueOf(p.id));
		o.put("UserId", p.userid);
		o.put("NickName", user.getString("nick"));
		o.put("HeadUrl", user.getString("photo"));
		o.put("Title", p.title != null ? p.title : user.getString("nick") + "在珠海微助手上说");
		o.put("Content", p.content);
		o.put("Time", String.valueOf(p.time));
		o.put("Images", p.images);
		o.put("Images_s", p.images);
		o.put("ReplyCount", String.valueOf(p.replies.size()));
		o.put("PraiseCount", String.valueOf(p.praisers.size()));
		o.put("InfoUrl", "http://app.example/disclose/info/" + p.id);
		o.put("Address", p.address);
		o.put("Coin", p.coin);
		o.put("Type", p.circle);
		return o;
	}
}
