package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * An option item of the model tree, with the value the user entered for it, if any.
 */
public class Optionitem extends AbstractOptionElement {

	private String uEVSelection;

	@Override
	public ElementType getElementType() {
		return ElementType.OPTION_ITEM;
	}

	/**
	 * The property name comes from this getter, including the lowercase u, so renaming the getter
	 * changes the name in the output. Null when no value was entered.
	 */
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The user entered value of the option item.")
	public String getuEVSelection() {
		return uEVSelection;
	}

	public void setuEVSelection(String uEVSelection) {
		this.uEVSelection = uEVSelection;
	}
}
