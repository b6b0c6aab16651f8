package com.selnolia.api.appservices.rulesEngine;

/**
 * A RuleEngineValue that carries a name; reset clears the value and keeps name and type.
 */
public class RuleEngineProperty extends RuleEngineValue implements IProperty {

	protected String name = null;

	public RuleEngineProperty(String name, Object value, int type) {
		super(value, type);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renaming does not move the entry in a RuleEngineProperties map, whose key stays the old
	 * name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void reset() {
		value = null;
	}
}
