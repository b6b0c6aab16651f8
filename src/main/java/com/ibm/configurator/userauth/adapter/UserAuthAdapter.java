/*
 * Contract an auth backend implements: decide whether a user may run a named action, and verify a
 * user's password, each given extra attributes.
 */
package com.ibm.configurator.userauth.adapter;

import java.util.Map;

public interface UserAuthAdapter {
	public boolean canExecuteAction(String action, Map<String, String> attributes, String userName);
	public boolean canAuthenticateUser(Map<String, String> attributes, String userName, String password) throws Exception;
}
