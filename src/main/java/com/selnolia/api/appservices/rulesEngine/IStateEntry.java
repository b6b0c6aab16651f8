/*
 * Mutable state entry that can test itself against a name, or against a path and a name, during
 * lookups.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IStateEntry extends IPresStateEntry, ICloneAndSerializable {
	public void setPath( String path );
	public void setProperty( IProperty property );
    public boolean isMatch( String path, String name);
	public boolean isMatch( String name );
}
