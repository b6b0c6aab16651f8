package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One status value of a model cache entry or template, as name and value attributes.
 */
public class ModelCacheProperty {

	/**
	 * The annotations sit on the fields. Jackson merges them with the getters of the same name, so
	 * both values still come out as attributes.
	 */
	@JacksonXmlProperty(isAttribute = true)
	private String name;
	@JacksonXmlProperty(isAttribute = true)
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
