/* Stand-in web service: the route classes, each registering the endpoints of one area of the app. */
package com.telnovex.stub;

final class Routes {
	static final Class<?>[] ALL = { SystemRoutes.class, NewsRoutes.class, EventRoutes.class, DiscoverRoutes.class,
			HelpRoutes.class, AccountRoutes.class, MiscRoutes.class };

	private Routes() {
	}
}
