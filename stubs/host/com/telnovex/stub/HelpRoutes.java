/* Stand-in web service: help questions, replies and tools. */
package com.telnovex.stub;

public class HelpRoutes {
	public static void register(WebService service) {
	}
}
