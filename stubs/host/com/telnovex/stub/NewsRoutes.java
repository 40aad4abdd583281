/* Stand-in web service: home news, slideshows and comments. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class NewsRoutes {
	/** The news of every column (and the shake page's food tips, column A03), newest first. */
	static final List<JSONObject> news = new CopyOnWriteArrayList<>();
	/** Comments, oldest first: id, infoid, openid, content, time (epoch seconds). */
	static final List<JSONObject> replies = new CopyOnWriteArrayList<>();

	public static void register(WebService service) {
		news.clear();
		replies.clear();
		JSONObject seed = WebService.seed("news");
		JSONObject typeNames = seed.getJSONObject("otherTypes");
		for (Object c : seed.getJSONArray("columns")) {
			typeNames.put(((JSONObject) c).getString("Id"), ((JSONObject) c).getString("Name"));
		}
		for (Object o : seed.getJSONArray("news")) {
			JSONObject n = (JSONObject) o;
			n.put("picUrls", "http://photo.example/news/" + n.getString("id") + ".jpg");
			n.put("infoUrl", "http://app.newsfeed.example/info/" + n.getString("id"));
			n.put("TypeName", typeNames.getString(n.getString("column")));
			news.add(n);
		}
		long now = System.currentTimeMillis() / 1000;
		for (Object o : seed.getJSONArray("replies")) {
			JSONObject r = (JSONObject) o;
			r.put("time", now - 60 * r.getLongValue("minutesAgo"));
			replies.add(r);
		}
		JSONObject slideShows = seed.getJSONObject("slideShows");
		String front = "/appinfopage/GetDataFront", next = "/appinfopage/GetDataNext";
		service.route(front, r -> json(ok(page(rows(r.arg(front, 1)), "0", r.arg(front, 3))
				.fluentPut("slideShow", slideShows.getOrDefault(r.arg(front, 1), new JSONArray())))));
		service.route(next, r -> json(ok(page(rows(r.arg(next, 1)), r.arg(next, 2), r.arg(next, 3)))));
		String content = "/appinfopage/GetInfoContent/";
		service.route(content, r -> {
			JSONObject n = article(r.arg(content, 1));
			if (n == null || !n.getString("column").equals(r.arg(content, 0))) {
				return json(error("资讯不存在"));
			}
			return json(ok(pick(n, "title", "date", "contents", "source", "infoUrl", "TypeName").fluentPut("headUrl", n.get("picUrls"))));
		});
		String reply = "/appinfopage/GetReply/", replyNext = "/appinfopage/GetReplyNext/";
		service.route(reply, r -> json(article(r.arg(reply, 0)) == null ? error("资讯不存在") : ok(page(comments(r.arg(reply, 0)), "0", r.arg(reply, 1)))));
		service.route(replyNext, r -> json(article(r.arg(replyNext, 0)) == null ? error("资讯不存在")
				: ok(page(comments(r.arg(replyNext, 0)), r.arg(replyNext, 1), r.arg(replyNext, 2)))));
		service.route("/appinfopage/PostReply/", r -> {
			String text = r.form.getOrDefault("content", "").trim();
			if (article(r.form.get("infoid")) == null) {
				return json(error("资讯不存在"));
			} else if (AccountRoutes.byOpenid(r.form.get("openid")) == null) {
				return json(error("用户不存在"));
			} else if (text.isEmpty()) {
				return json(error("评论内容不能为空"));
			}
			JSONObject c = new JSONObject();
			c.put("id", replies.isEmpty() ? 1 : replies.get(replies.size() - 1).getIntValue("id") + 1);
			c.put("infoid", r.form.get("infoid"));
			c.put("openid", r.form.get("openid"));
			c.put("content", text);
			c.put("time", System.currentTimeMillis() / 1000);
			replies.add(c);
			return json(ok(new JSONObject().fluentPut("id", c.get("id"))));
		});
	}

	/** The news of a column, newest first (A03: the food tips the detail page shows for the shake page). */
	public static List<JSONObject> column(String id) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : news) {
			if (n.getString("column").equals(id)) {
				out.add(n);
			}
		}
		return out;
	}

	/** A column's list rows, as the list reads them. */
	static List<JSONObject> rows(String column) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : column(column)) {
			out.add(pick(n, "id", "title", "picUrls", "source", "summary", "outUrl", "infoUrl"));
		}
		return out;
	}

	static JSONObject pick(JSONObject from, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String key : keys) {
			out.put(key, from.getOrDefault(key, ""));
		}
		return out;
	}

	static JSONObject article(String id) {
		for (JSONObject n : news) {
			if (n.getString("id").equals(id)) {
				return n;
			}
		}
		return null;
	}

	/** An article's comments, newest first, as the app shows them. */
	static List<JSONObject> comments(String infoid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : replies) {
			if (c.getString("infoid").equals(infoid)) {
				JSONObject user = AccountRoutes.byOpenid(c.getString("openid"));
				JSONObject shown = new JSONObject(true);
				shown.put("id", c.getIntValue("id"));
				shown.put("headUrl", user == null ? "" : user.getString("photo"));
				shown.put("nickName", user == null ? "" : user.getString("nick"));
				shown.put("time", c.getString("time"));
				shown.put("content", c.getString("content"));
				out.add(0, shown);
			}
		}
		return out;
	}

	/** Up to n items after the one with the given id ("0": from the start); count = how many follow it. */
	static JSONObject page(List<JSONObject> items, String afterId, String n) {
		int from = "0".equals(afterId) ? 0 : items.size();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getString("id").equals(afterId)) {
				from = i + 1;
			}
		}
		List<JSONObject> rest = items.subList(from, items.size());
		return new JSONObject(true).fluentPut("count", rest.size())
				.fluentPut("contents", new ArrayList<>(rest.subList(0, Math.min(rest.size(), Integer.parseInt(n)))));
	}
}
