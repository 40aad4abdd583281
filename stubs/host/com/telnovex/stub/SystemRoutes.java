/* Stand-in web service: the version sync, start-up data (from each area's seed) and side menu, and the help tools. */
package com.telnovex.stub;

import com.alibaba.fastjson.JSONObject;

import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.ok;
import static com.telnovex.stub.WebService.seed;

public class SystemRoutes {
	/** The versions the service announces; a test may change one to make the app update that part. */
	public static JSONObject versions;

	public static void register(WebService service) {
		JSONObject system = seed("system");
		versions = system.getJSONObject("versions");
		service.route("/appsystem/GetAllVersion", r -> json(ok(versions)));
		service.route("/appsystem/GetAppVersion", r -> json(ok(new JSONObject().fluentPut("uploadUrl", system.getString("uploadUrl")))));
		service.route("/appsystem/GetLeftMenu", r -> json(ok(new JSONObject().fluentPut("contents", system.get("leftMenu")))));
		service.route("/apphelppage/GetHelpTool", r -> json(ok(new JSONObject().fluentPut("contents", system.get("helpTools")))));
		service.route("/appsystem/Init", r -> {
			// each part as the JSON text the app keeps in its SystemInit row
			JSONObject data = new JSONObject(true);
			data.put("Version", versions.getString("version_news_and_discover"));
			data.put("HomePage", seed("news").getString("columns"));
			data.put("DisClose", seed("discover").getString("sections"));
			data.put("ActivityPage", seed("events").getString("activityPage"));
			data.put("HelpPage", seed("help").getString("categories"));
			return json(ok(data));
		});
	}
}
