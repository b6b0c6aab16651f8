/*
 * Contract for an engine that runs a list of rules against a state and returns a state. Filters
 * decide which rules may run, function handlers supply named functions that rules can call, and
 * switches set verbosity and whether to halt on exceptions.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public interface IRuleEngine {

	// Filters are used to control whether the Rule Engine fires.
	public void addFilter( IRuleFilter filter );
	public void removeFilter( IRuleFilter filter );
	public void clearFilters();
					    
    // Engine configuration.
	public void setVerbose( boolean verbose);
	public boolean getVerbose( );
	public void setHaltOnExceptions(boolean doHalt);
	public boolean getHaltOnExceptions();
	
    // Engine operation.
	public IState runRules( IState state, ArrayList rules);
	/**
	 * The overloads add a timestamp and a scheduled flag; only the four-argument form declares a
	 * checked Exception.
	 */
	public IState runRules( IState state, ArrayList rules, Timestamp now );
	public IState runRules( IState state, ArrayList rules, Timestamp now, boolean scheduled ) throws Exception;
	
    // Functions and function handlers
	public Iterator getFunctionsIterator();
	public Iterator getFunctionNames();
	public void addFunctionHandler( IRuleFunctionHandler functionHandler );
	public void setFunctionHandlers( HashMap functionHandlers );
	
}
