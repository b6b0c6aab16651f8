/*
 * Read-only typed value; getType returns one of the codes below, which property lists compare to
 * choose a getter and to filter matches.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IPresValue extends ICloneAndSerializable {
	public final static int ANY           = -4;
	/**
	 * RuleEngineProperties.getMatching treats this code as accepting every type.
	 */
	public final static int UNDEFINED     = -1;
	public final static int STRING        = 0;
	public final static int NUMERIC       = 1;
	public final static int LIST          = 2;
	public final static int INTEGER       = 3;
	public final static int LONG          = 4;
	public final static int BIGNUMBER     = 5;
	public final static int DATE          = 6;
	
    public Object getValue();
	public int getType();
}
