/* Stand-in web service: events, their filters, comments and sign-ups. */
package com.telnovex.stub;

public class EventRoutes {
	public static void register(WebService service) {
	}
}
