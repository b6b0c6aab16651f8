/*
 * Unchecked exception that extends RuntimeException directly rather than RuleEngineException, so a
 * catch of RuleEngineException misses it; its cause may be any Throwable.
 */
package com.selnolia.api.appservices.rulesEngine;

public class RuleEngineHaltedException extends RuntimeException {
    
	public RuleEngineHaltedException() {
		super();
	}
	
	public RuleEngineHaltedException( String s ) {
		super( s);
	}
	
	public RuleEngineHaltedException( Throwable e ) {
		super( e);
	}
	
	public RuleEngineHaltedException( String s, Throwable e ) {
		super( s, e);
	}
		
}
