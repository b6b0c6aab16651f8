/*
 * Carries one pick to add, with every field inherited from RemovePick plus a quantity and a
 * user-entered value, both written as XML attributes. Under the class-level NON_EMPTY rule, unset
 * fields are left out of serialized output.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A dataobject capturing the annotations for AddPick REST method.
 *
 * @see  ProcessConfigurationPicksInput
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AddPick extends RemovePick {
	/**
	 * Null when the caller omits it; the API text promises a default of 1, but nothing in this
	 * class applies it.
	 */
	private Integer quantity;
	private String value;
	
	@JacksonXmlProperty(isAttribute = true)
    @ApiModelProperty("The quantity of the pick. If this attribute is not passed, it is defaulted to 1.")
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * The property-level NON_NULL overrides the class-level NON_EMPTY, so an empty-string value is
	 * still serialized while a null value is dropped.
	 */
	@JacksonXmlProperty(isAttribute = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty("The user entered value associated with the item.")
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
