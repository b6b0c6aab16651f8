/*
 * Mutable named list of string values that adds setters, single-value add and remove, and clearing
 * to the read-only list view.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IListType extends IPresListType, ICloneAndSerializable {
    public void setListName(String name);
    public void setListValue(String value);
    public void addListValue(String value);
    public void removeListValue(String value);
    public void clear();
    public String toString();
}
