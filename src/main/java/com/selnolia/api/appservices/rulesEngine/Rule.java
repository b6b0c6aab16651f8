/*
 * Base for concrete rules. It holds the state the rule runs against, the function-handler table, a
 * fired flag and scheduling data: start and end times, priority and classification. Subclasses
 * supply evaluate, getRuleName and a real clone. callFunction lets a subclass call a named handler
 * on the current state, so setFunctionHandlers, and normally setState, must be called before it.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.HashMap;

public abstract class Rule implements IRule {

	protected IState m_state = null;
	protected HashMap m_functionHandlers = null;
	protected boolean m_hasFired = false;
	
	/**
	 * Start and end times are zero until their setters are called.
	 */
	protected long m_startDate = 0L;
	protected long m_endDate = 0L;
	/**
	 * Default priority for a rule whose priority is never set.
	 */
	protected long m_priority = 50L;
	protected String m_classification;

	public boolean getHasFired() {
		return m_hasFired;
	}

	public void setHasFired(boolean hasFired) {
		m_hasFired = hasFired;
	}

	public void setState(IState state) {
		m_state = state;
	}
	
	public IState getState() {
		return m_state;
	}
	
	public void setFunctionHandlers(HashMap functionHandlerTable) {
		m_functionHandlers = functionHandlerTable;
	}
	
		
	public long getStartDate() {
		return m_startDate;
	}

	public void setStartDate(long time) {
		m_startDate = time;
	}

	public long getEndDate() {
		return m_endDate;
	}
	
	public void setEndDate(long time) {
		m_endDate = time;
	}

	public long getPriority() {
		return m_priority; 
	}

	public void setPriority(long priority) {
		m_priority = priority;
	}

	public String getClassification() {
		// Replaces null with an empty string and keeps it, so this getter never returns null.
		if ( m_classification == null) {
			m_classification = new String("");
		}
		
		return m_classification; 
	}
	
	public void setClassification(String classification) {
		m_classification = classification;
	}


	protected IValue callFunction( String functionName, String propertyName) {
	 	functionName.toLowerCase();
			
		// Throws NullPointerException if setFunctionHandlers was never called, because the table
		// is still null.
		IRuleFunctionHandler rfHandler = (IRuleFunctionHandler) m_functionHandlers.get(functionName);
		IValue ret = null;			
		if( rfHandler != null) {
			ret = rfHandler.handle(m_state, propertyName);
		}
		// Null when no handler is registered under the given name.
		return ret;
	}


	public Object clone() {
		// Done in children, not here.
		return (Object)null;
	}
}
