/*
 * A plain holder that Jackson fills and writes. Under NON_NULL, an unset name or value is left out
 * of the output rather than written as null.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A name and value pair passed by the client; both are XML attributes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClientProperty {

	private String name;
	private String value;

	/**
	 * Written as an attribute of the element, not as a child element.
	 */
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the client property.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The value of the client property.")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
