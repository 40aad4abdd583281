/* Stand-in web service: accounts, logins, profiles and feedback. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class AccountRoutes {
	/** Accounts by userid, each with its password; a user's openid is "oid" + userid. */
	public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();

	public static void register(WebService service) {
		users.clear();
		JSONArray seeded = WebService.seed("accounts").getJSONArray("users");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject user = seeded.getJSONObject(i);
			users.put(user.getString("userid"), user);
		}
		service.route("/appmember/Login", r -> {
			for (JSONObject user : users.values()) {
				if (user.getString("logincode").equals(r.form.get("logincode"))) {
					return json(user.getString("password").equals(r.form.get("loginpwd")) ? signedIn(user) : error("密码错误"));
				}
			}
			return json(error("账号不存在"));
		});
		service.route("/appmember/GetData/", r -> {
			JSONObject user = byOpenid(r.arg("/appmember/GetData/", 0));
			if (user == null) {
				return json(error("用户不存在"));
			}
			JSONObject data = new JSONObject(user);
			data.remove("password");
			return json(ok(data));
		});
	}

	/** The user an openid belongs to, or null. */
	public static JSONObject byOpenid(String openid) {
		return openid == null || !openid.startsWith("oid") ? null : users.get(openid.substring(3));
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
