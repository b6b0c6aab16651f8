package com.ibm.configurator.rest.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of the request that the current thread serves ("language", "country"), read when an
 * error message is resolved.
 */
public class RequestContext {

	/**
	 * Each thread gets its own HashMap on its first get, and no other thread sees it, so no
	 * synchronization is needed.
	 */
	private static final ThreadLocal<Map<String, String>> requestContext = new ThreadLocal<Map<String, String>>() {
		@Override
		protected Map<String, String> initialValue() {
			return new HashMap<String, String>();
		}
	};

	/**
	 * Never null: a thread that has set nothing gets an empty map it may fill.
	 */
	public static Map<String, String> get() {
		return requestContext.get();
	}

	public static void set(Map<String, String> contextMap) {
		requestContext.set(contextMap);
	}
}
