/* Stand-in web service: the version sync, start-up data and side menu. */
package com.telnovex.stub;

public class SystemRoutes {
	public static void register(WebService service) {
	}
}
