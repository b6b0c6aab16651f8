package com.selnolia.api.appservices.rulesEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a base interface for rules object that can be placed into
 * an IRuleEngine and executed against the IState that they are added
 * to.
 */
public interface IRule extends Serializable, Cloneable {

	// Rule attributes.
	public boolean getHasFired();
	/**
	 * Marks whether the rule has fired; the engine and filters may use it to skip repeats.
	 */
	public void setHasFired(boolean fired);
	
	/**
	 * The state and handlers must be set before evaluate, since evaluation reads both.
	 */
	public void setState(IState state);
	public void setFunctionHandlers(HashMap functionHandlerTable);
	public IState getState();
	public String getRuleName();
	public ArrayList evaluate();
	
	// Scheduling attributes.
	public long getStartDate();
	/**
	 * Start and end are epoch-millisecond times used for scheduled runs.
	 */
	public long getEndDate();
	public long getPriority(); 
	public String getClassification();
	public Object clone();
}
