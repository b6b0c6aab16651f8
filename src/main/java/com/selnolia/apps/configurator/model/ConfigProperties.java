package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperties;

import java.util.Iterator;

/**
 * The property list of a model item; it holds ConfigProperty objects only. Setting a value by
 * name updates the property already there (when its type is the same), so that a reset brings
 * back the model value; otherwise a new property takes its place. A property object handed to
 * set(IProperty) is stored as a copy.
 */
public class ConfigProperties extends RuleEngineProperties
{
	public void set(IProperty prop)
	{
		// A ConfigProperty is stored as its clone() so later changes to the caller's object do not
		// reach this list; any other IProperty is rebuilt as a new ConfigProperty.
		if (prop instanceof ConfigProperty)
			m_properties.put(prop.getName(), ((ConfigProperty)prop).clone());
		else
			set(prop.getName(), prop.getValue(), prop.getType());
	}

	public void set(String name, Object value, int type)
	{
		IProperty existing = (IProperty)m_properties.get(name);
		// Reusing the existing object keeps its model value, scope and transient flag, so reset()
		// still restores the model value. A type change replaces it, and the new value becomes the
		// model value.
		if (existing instanceof ConfigProperty && existing.getType() == type)
			existing.setValue(value);
		else
			m_properties.put(name, new ConfigProperty(name, value, type));
	}

	public void set(String name, String value)
	{
		set(name, value, IProperty.STRING);
	}

	public void set(String name, IListType value)
	{
		set(name, value, IProperty.LIST);
	}

	public void set(String name, Long value)
	{
		set(name, value, IProperty.LONG);
	}

	public void setDate(String name, Long value)
	{
		set(name, value, IProperty.DATE);
	}

	public void set(String name, Double value)
	{
		set(name, value, IProperty.NUMERIC);
	}

	public void set(String name, double value)
	{
		set(name, Double.valueOf(value), IProperty.NUMERIC);
	}

	public void set(String name, Integer value)
	{
		set(name, value, IProperty.INTEGER);
	}

	public void set(String name, int value)
	{
		set(name, Integer.valueOf(value), IProperty.INTEGER);
	}

	/** A copy holding copies of every property (flags and model values included). */
	public Object clone()
	{
		ConfigProperties clone = new ConfigProperties();
		for (Iterator i = m_properties.values().iterator(); i.hasNext();) {
			IProperty prop = (IProperty)i.next();
			// Goes through set(IProperty), so every entry of the copy is a separate clone.
			clone.set(prop);
		}
		return clone;
	}

	public IPropertyList deepClone()
	{
		return (IPropertyList)clone();
	}
}
