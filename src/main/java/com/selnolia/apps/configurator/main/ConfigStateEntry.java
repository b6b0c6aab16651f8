package com.selnolia.apps.configurator.main;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineStateEntry;

/**
 * An entry of the configuration state: a property at the full name (path) of the item it
 * belongs to. isMatch accepts "*" for the path or the name.
 */
public class ConfigStateEntry extends RuleEngineStateEntry
{
	/**
	 * Passes the path and property straight to the base entry; this class adds no state of its
	 * own.
	 */
	public ConfigStateEntry(String path, IProperty prop)
	{
		super(path, prop);
	}
}
