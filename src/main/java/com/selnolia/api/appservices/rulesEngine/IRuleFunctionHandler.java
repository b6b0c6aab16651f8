/*
 * Named function that computes a value from a rule state and a string argument.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IRuleFunctionHandler {

	public String getFuncName();
	public int getType();
	public IValue handle( IState ruleState, String argument);
		
	public boolean isPublicHandler();
}
