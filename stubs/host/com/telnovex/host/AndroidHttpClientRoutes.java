/*
 * The host's part (Robolectric): Android's own Apache HttpClient routes requests by the device's proxy setting (its
 * DefaultHttpClient plans routes with a ProxySelectorRoutePlanner over the system ProxySelector); the httpcomponents
 * jar on this JVM plans direct routes. This shadow gives the client Android's route planner, so loopj's
 * AsyncHttpClient reaches the stand-in service through http.proxyHost, as on a device.
 */
package com.telnovex.host;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class AndroidHttpClientRoutes {
	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
	}
}
