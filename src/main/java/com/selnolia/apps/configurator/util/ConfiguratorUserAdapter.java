package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

/**
 * The user a configuration runs for, as the request context knows it: only the buyer user id
 * (attribute "YIC_BUYER_USER_ID") travels with a request, so the other user details are unknown
 * (null, no roles). ConfigUtils turns the user into the "USER: " and "EFFUSER: " properties of the
 * state.
 */
public class ConfiguratorUserAdapter {

	/**
	 * The buyer user of the current context, or null when there is none.
	 */
	public static ConfiguratorUserAdapter getCurrentUser() {
		ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
		if (context == null) {
			return null;
		}
		Object userId = context.getAttribute("YIC_BUYER_USER_ID");
		// A missing, non-string or blank id gives no user.
		if (!(userId instanceof String) || ((String) userId).trim().length() == 0) {
			return null;
		}
		// The id itself is not kept; the adapter carries no user details.
		return new ConfiguratorUserAdapter();
	}

	/**
	 * Nobody acts on behalf of another user here, so there is no separate effective user; the
	 * caller then uses the current user.
	 */
	public static ConfiguratorUserAdapter getEffectiveUser() {
		return null;
	}

	public String getEmailAddress() {
		return null;
	}

	public String getFirstName() {
		return null;
	}

	public String getLastName() {
		return null;
	}

	public String getUserType() {
		return null;
	}

	/**
	 * The roles, one per line; none are known.
	 */
	public String getRoles() {
		// An empty string, not null, means no roles.
		return "";
	}
}
