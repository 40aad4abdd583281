/* Stand-in web service: home news, slideshows and comments. */
package com.telnovex.stub;

public class NewsRoutes {
	public static void register(WebService service) {
	}
}
