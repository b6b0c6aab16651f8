package com.ibm.configurator.dataobjects;

/**
 * Possible values for the ElementType attribute of the item
 */
public enum ElementType {

	/**
	 * The constructor argument is the text used for the item's ElementType attribute; the constant
	 * names are distinct from that text.
	 */
	OPTION_CLASS("Optionclass"),
	OPTION_ITEM("Optionitem");

	private String name;

	/**
	 * Returns the name of the enum item.
	 */
	public String getName() {
		return this.name;
	}

	private ElementType(String name){
		this.name = name;
	}
}
