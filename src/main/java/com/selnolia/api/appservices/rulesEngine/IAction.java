/*
 * Contract for a step that acts on a rule state and reports an error flag.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IAction {
	public void perform(IState state);
	public boolean getIsError();
}
