/*
 * Adds a nullable external flag to Property that marks a property as injected into the model. The
 * flag is written as an XML attribute and is omitted when null because of NON_EMPTY.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class InputProperty extends Property {

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The flag to indicate whether the property is an external input property or not. If External is passed as Y , "
			+ "the property is injected into the model and also captured in the BOM under the corresponding LineItem. "
			+ "Default value is false.")
	private Boolean external;

	/**
	 * Returns the stored wrapper, so null comes back when the flag was never set, and unboxing it
	 * directly would throw.
	 */
	public Boolean isExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

}
