/*
 * Name-keyed store of typed properties, with setters that fix a type code, getters that read it
 * back, wildcard lookup, cloning and debug output.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public interface IPropertyList extends ICloneAndSerializable {
    public boolean exist( String name );
    public boolean remove( String name );
    public void set( IProperty prop );
    public void set( IPropertyList list );
    /**
     * Generic setter: the caller supplies the type code that the typed getters later check.
     */
    public void set( String name, Object value, int type);
    public void set( String name, String value);
    public void set( String name, IListType value);
    public void set( String name, Double numVal);
    public void set( String name, Long value);
    /**
     * Same as set(String, Long), but tagged with the DATE code instead of LONG.
     */
    public void setDate( String name, Long value);
    public void set( String name, double numVal);
    public void set( String name, double value, boolean compat);
    public void set( String name, Integer value);
    public void set( String name, int value);
    public void set( String name, IProperty prop);
    public void addProp( IProperty prop);

    /**
     * These getters declare BadTypeException for an entry stored under another type code.
     */
    public String getString( String name) throws BadTypeException;
    public IListType getList( String name) throws BadTypeException;
	public Double getNumeric( String name) throws BadTypeException;
	public double getDouble( String name) throws BadTypeException;
	public Long getLong( String name ) throws BadTypeException;
	public Integer getInteger( String name) throws BadTypeException;
	public int getInt( String name) throws BadTypeException;
	public IProperty get( String name);
	/**
	 * The pattern may carry a leading or trailing '*' or both; the two-argument form also filters
	 * by type code.
	 */
	public ArrayList getMatching(String props);
	public ArrayList getMatching(String props, int typeCode);
	public Set keySet();
	public void dump();
	public Object clone();
	public IPropertyList deepClone();
	public Iterator values();
}
