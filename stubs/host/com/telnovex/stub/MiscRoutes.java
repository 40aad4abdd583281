/* Stand-in web service: food tips and map items. */
package com.telnovex.stub;

public class MiscRoutes {
	public static void register(WebService service) {
	}
}
