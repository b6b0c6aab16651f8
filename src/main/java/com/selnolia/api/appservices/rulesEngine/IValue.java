/*
 * Mutable typed value: a settable value and type code, conversion to double, and cloning.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IValue extends IPresValue {
    public void setValue( Object obj );
	public void setType(int type);
	public String toString();
	public double doubleValue();
	public Object clone() throws CloneNotSupportedException;
}
