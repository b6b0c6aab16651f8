/*
 * Static helpers that extract the bearer token from the Authorization header and test whether it
 * looks like a JWT.
 */
package com.ibm.configurator.userauth.adapter;

import com.ibm.configurator.common.Utils;

import javax.servlet.http.HttpServletRequest;

public class AuthLoginHelper {
	private static final String BEARER = "Bearer ";

	public static String readBearerToken(HttpServletRequest req) {
		String auth = req.getHeader("Authorization");
		// The prefix match ignores case, and a header holding only "Bearer " with nothing after it
		// yields null.
		if ((auth != null) && (auth.length() > BEARER.length()) && BEARER.equalsIgnoreCase(auth.substring(0, BEARER.length()))) {
			return auth.substring(BEARER.length());
		}
		return null;
	}
	
	public static boolean possiblyJwt(String bearerToken) {
		// Three or more dot-separated parts, as in "a.b.c", count as a possible JWT.
		return (!Utils.isVoid(bearerToken)) ? (bearerToken.split("\\.").length > 2) : false;
	}
}
