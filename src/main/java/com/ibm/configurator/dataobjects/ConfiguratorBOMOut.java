/*
 * Inherits the header, the lists and the pricing attributes, and adds one boolean flag that is
 * written as an XML attribute.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The BOM answered by the generate and validate BOM services.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ConfiguratorBOMOut extends ConfiguratorBOMLevelTwo {

	/**
	 * A primitive, so it reads false until set.
	 */
	private boolean ignoreErrors;

	@JacksonXmlProperty(isAttribute = true)
	@Schema(allowableValues = { "true", "false" }, description = "True when a configuration with errors may still be added to the cart (property allowConfigErrorsInCart).")
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}
}
