/*
 * Unchecked base exception for rule-engine errors; its four constructors pass the message and
 * cause straight to RuntimeException.
 */
package com.selnolia.api.appservices.rulesEngine;

public class RuleEngineException extends RuntimeException {
    
	public RuleEngineException() {
		super();
	}
	
	public RuleEngineException( String s ) {
		super( s);
	}
	
	public RuleEngineException( Exception e ) {
		super( e);
	}
	
	public RuleEngineException( String s, Exception e ) {
		super( s, e);
	}
		
}
