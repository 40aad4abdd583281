/* Stand-in web service: circle feeds, posts, replies, praise and memberships. */
package com.telnovex.stub;

public class DiscoverRoutes {
	public static void register(WebService service) {
	}
}
