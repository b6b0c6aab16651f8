package com.selnolia.apps.configurator.main;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineStateEntry;

/**
 * An entry of the configuration state: a property at the full name (path) of the item it
 * belongs to. isMatch accepts "*" for the path or the name.
 */
public class ConfigStateEntry extends RuleEngineStateEntry
{
	public ConfigStateEntry()
	{
		super();
	}

	public ConfigStateEntry(String path, IProperty prop)
	{
		super(path, prop);
	}

	public Object clone()
	{
		ConfigStateEntry copy = null;
		try {
			copy = new ConfigStateEntry(m_path, m_prop == null ? null : (IProperty)m_prop.clone());
		} catch (CloneNotSupportedException e) {
			copy = new ConfigStateEntry(m_path, m_prop);
		}
		return copy;
	}

	public String toString()
	{
		return m_path + "." + getName() + "=" + (m_prop == null ? null : m_prop.getValue());
	}
}
