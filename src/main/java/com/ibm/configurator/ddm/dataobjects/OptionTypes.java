/*
 * Lists the two option kinds, each carrying a display name that getName returns.
 */
package com.ibm.configurator.ddm.dataobjects;

public enum OptionTypes {

	OPTION_CLASS("Otion Class"), OPTION_ITEM("Option Item");
	private String typeName;

	private OptionTypes(String typeName) {
		this.typeName = typeName;
	}

	public String getName() {
		return typeName;
	}

}
