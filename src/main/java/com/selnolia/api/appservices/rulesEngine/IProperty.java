/*
 * Named, mutable typed value; property lists store and return it.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IProperty extends IPresProperty, IValue, ICloneAndSerializable {
	public void setName( String name );
	public String toString();
	public void reset();
}
