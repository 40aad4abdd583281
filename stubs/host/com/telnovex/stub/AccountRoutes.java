/* Stand-in web service: accounts, logins, profiles and feedback. */
package com.telnovex.stub;

public class AccountRoutes {
	public static void register(WebService service) {
	}
}
