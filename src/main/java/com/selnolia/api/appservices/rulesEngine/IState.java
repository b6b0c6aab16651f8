/*
 * Working state that rules run against. It keeps properties as entries addressed by name and path,
 * read one at a time through typed getters or in bulk by path pattern. It also holds current and
 * parent objects, error and stop-firing flags, a message log, function handlers and the rule
 * currently set.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.HashMap;

public interface IState extends ICloneAndSerializable {

	public IStateEntry getStateEntry( String name);
	public IStateEntry getStateEntry( String name, String path);

	/**
	 * Typed getters declare BadTypeException for an entry stored under a different type code.
	 */
	public String getStringProperty(String name) throws BadTypeException;
	public Double getNumericProperty(String name) throws BadTypeException;
	public IListType getListProperty(String name) throws BadTypeException;
	public Integer getIntegerProperty(String name) throws BadTypeException;
    public IProperty getProperty(String name) throws BadTypeException;
	public ArrayList getProperties();

    public ArrayList buildMatchingEntriesList(String path);
	public ArrayList getMatchingProperties(String path); // potentially accepting wildcard patterns.
	public String[] getMatchingStringProperties(String path); // potentially accepting wildcard patterns.
	public double[] getMatchingNumericProperties(String path); // potentially accepting wildcard patterns.
	public IListType[] getMatchingListProperties(String path); // potentially accepting wildcard patterns.
	public int[] getMatchingIntegerProperties(String path); // potentially accepting wildcard patterns.
	
	public boolean exists(String name);
	
	/**
	 * The type code passed here is one of the IPresValue constants.
	 */
	public void add(String path, IProperty property, int type);
	public void add(IState state);
	public void add(IState state, String pathBase);
	
	public void setCurrentObject(Object obj);
	public Object getCurrentObject();
	
	public void setParentObject(Object obj);
	public Object getParentObject();
	
	public boolean getIsError();
	public void setIsError( boolean isError );

	public void setStopFiring( boolean doStop);
	public boolean getStopFiring();
 
    // Log interface.
	public void log( String msg );
	public ArrayList getLog();
	public void setLog( ArrayList log );
	
	public void dumpState();

	public Object clone();
	
	public void setFunctionHandlers( HashMap functionHandlers );
	/**
	 * Its name and string argument match the parameters of IRuleFunctionHandler.handle; the
	 * handlers arrive through setFunctionHandlers.
	 */
	public IValue callFunction( String name, String argument);
	
	public void setCurrentRule(IRule rule);
	public IRule getCurrentRule();

}
