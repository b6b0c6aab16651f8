/*
 * Read-only view of a named list that exposes its name and raw values.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.List;

public interface IPresListType extends ICloneAndSerializable {
    public String getListName();
	public List getValues();
}
