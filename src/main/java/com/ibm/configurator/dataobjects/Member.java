package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * An option class shown on a tab, named by its full path.
 */
public class Member {

	/**
	 * Named Class in XML and class in JSON, because class is a reserved word in Java.
	 */
	private String className;

	/**
	 * The wire names come from these two annotations, not from the getter. Renaming getClassName
	 * leaves Class and class unchanged.
	 */
	@JacksonXmlProperty(isAttribute = true, localName = "Class")
	@JsonProperty("class")
	@Schema(description = "The path of the option class shown on the tab.")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
