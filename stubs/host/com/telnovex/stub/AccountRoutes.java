/* Stand-in web service: accounts, logins, profiles and feedback. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class AccountRoutes {
	/** Accounts by userid, each with its password (QQ/WeChat accounts: their key "oauth" instead); a user's openid is "oid" + userid. */
	public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	/** Uploaded photos by the path of their ImagePath. */
	public static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	/** Feedback texts as received. */
	public static final List<String> feedback = new CopyOnWriteArrayList<>();
	static final String[] FIELDS = { "sex", "name", "nick", "mobi", "email" };

	public static void register(WebService service) {
		users.clear();
		photos.clear();
		feedback.clear();
		JSONObject seed = WebService.seed("accounts");
		JSONArray seeded = seed.getJSONArray("users");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject user = seeded.getJSONObject(i);
			users.put(user.getString("userid"), user);
		}
		service.route("/appmember/Login", r -> {
			JSONObject user = byLogincode(r.form.get("logincode"));
			if (user == null) {
				return json(error("账号不存在"));
			}
			return json(r.form.getOrDefault("loginpwd", "").equals(user.getString("password")) ? signedIn(user) : error("密码错误"));
		});
		service.route("/appmember/OauthLogin", r -> {
			String type = r.form.get("loginType"), id = r.form.get("loginUserId");
			if (!"QQ".equals(type) && !"WX".equals(type) || id == null || id.isEmpty()) {
				return json(error("登陆信息不全"));
			}
			String key = type + ":" + id;
			for (JSONObject user : users.values()) {
				if (key.equals(user.getString("oauth"))) {
					return json(signedIn(user));
				}
			}
			JSONObject user = account(type + "_" + id, r.form.get("loginNickName"), r.form.get("loginSex"), "");
			user.put("oauth", key);
			user.put("photo", r.form.getOrDefault("loginHeadUrl", "0"));
			return json(signedIn(user));
		});
		service.route("/appmember/Register", r -> {
			String code = r.form.getOrDefault("logincode", ""), pwd = r.form.getOrDefault("loginpwd", "");
			if (code.isEmpty() || pwd.isEmpty()) {
				return json(error("账号和密码不能为空"));
			}
			if (byLogincode(code) != null) {
				return json(error("该邮箱已注册"));
			}
			account(code, r.form.get("loginnick"), r.form.get("loginsex"), code).put("password", pwd);
			return json(new JSONObject().fluentPut("Result", 1));
		});
		service.route("/appmember/GetData/", r -> {
			JSONObject user = byOpenid(r.arg("/appmember/GetData/", 0));
			if (user == null) {
				return json(error("用户不存在"));
			}
			JSONObject data = (JSONObject) user.clone();
			data.remove("password");
			data.remove("oauth");
			return json(ok(data));
		});
		service.route("/appmember/SetData", r -> {
			JSONObject user = byOpenid(r.form.get("openid"));
			if (user == null) {
				return json(error("用户不存在"));
			}
			JSONObject change = new JSONObject();
			for (String field : FIELDS) {
				if (r.form.containsKey(field)) {
					change.put(field, r.form.get(field));
				}
			}
			if (change.isEmpty() || "".equals(change.getString("nick"))) {
				return json(error(change.isEmpty() ? "没有要修改的资料" : "昵称不能为空"));
			}
			user.putAll(change);
			return json(new JSONObject().fluentPut("Result", 1));
		});
		service.route("/appmember/SavePhoto/", r -> {
			JSONObject user = byOpenid(r.form.get("openid"));
			byte[] image = null;
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				if (file.getKey().startsWith("file:")) {
					image = file.getValue();
				}
			}
			if (user == null || image == null || image.length == 0) {
				return json(error(user == null ? "用户不存在" : "没有图片"));
			}
			String path = "/upload/member/photo/" + user.getString("userid") + "-" + (photos.size() + 1) + ".jpg";
			photos.put(path, image);
			user.put("photo", "http://app.service.example" + path);
			return json(new JSONObject(true).fluentPut("Result", 1).fluentPut("ImagePath", user.getString("photo")));
		});
		service.route("/upload/member/photo/", r -> WebService.photo(photos.get(r.path), 0x40B6DA));
		service.route("/appsystem/PostFeedback/", r -> {
			String text = r.form.getOrDefault("feedback", "").trim();
			if (text.isEmpty()) {
				return json(error("反馈内容不能为空"));
			}
			feedback.add(text);
			return json(new JSONObject().fluentPut("Result", 1));
		});
		service.route("/appcommon/Area", r -> json(ok(seed.getJSONArray("areas"))));
	}

	/** The user an openid belongs to, or null. */
	public static JSONObject byOpenid(String openid) {
		return openid == null || !openid.startsWith("oid") ? null : users.get(openid.substring(3));
	}

	static JSONObject byLogincode(String code) {
		for (JSONObject user : users.values()) {
			if (user.getString("logincode").equals(code)) {
				return user;
			}
		}
		return null;
	}

	/** A new account under the next userid. */
	static synchronized JSONObject account(String logincode, String nick, String sex, String email) {
		int last = 1000;
		for (String id : users.keySet()) {
			last = Math.max(last, Integer.parseInt(id));
		}
		JSONObject user = new JSONObject(true);
		user.put("userid", String.valueOf(last + 1));
		user.put("logincode", logincode);
		user.put("nick", nick == null ? "" : nick);
		user.put("name", "");
		user.put("sex", sex == null ? "" : sex);
		user.put("email", email);
		user.put("mobi", "");
		user.put("photo", "0");
		users.put(user.getString("userid"), user);
		return user;
	}

	static JSONObject signedIn(JSONObject user) {
		JSONObject o = new JSONObject(true);
		o.put("Result", 1);
		o.put("openid", "oid" + user.getString("userid"));
		o.put("userid", user.getString("userid"));
		o.put("logincode", user.getString("logincode"));
		o.put("nick", user.getString("nick"));
		return o;
	}
}
