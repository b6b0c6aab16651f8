/*
 * Read-only view of a state entry: its path, its name and the property it holds.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IPresStateEntry {
    public String getPath();
    public IProperty getProperty();
    public String getName();
}
