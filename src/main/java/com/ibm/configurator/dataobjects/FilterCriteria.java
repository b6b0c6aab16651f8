/*
 * Holds one include or exclude specifier: a class of element, optional name, path and type
 * patterns, and a match mode, all sent as XML attributes. No matching happens here; the values are
 * only carried, and NON_EMPTY drops any that are null or empty on output. The fields are
 * protected, so subclasses can read and set them directly.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class FilterCriteria {
	/**
	 * A Java field cannot be named class, so it is called clazz here and mapped to "class" in JSON
	 * and to the "Class" attribute in XML.
	 */
	@JacksonXmlProperty(isAttribute = true,localName = "Class")
	@JsonProperty(required = true,value = "class")
	protected String clazz;
	@JacksonXmlProperty(isAttribute = true)
	protected String name;
	@JacksonXmlProperty(isAttribute = true)
	protected String path;
	@JacksonXmlProperty(isAttribute = true)
	protected String type;
	/**
	 * Free text: nothing here checks it against regex or equals, so any string is stored as given.
	 */
	@JacksonXmlProperty(isAttribute = true)
	protected String mode;

	/**
	 * @return the class
	 */
	@Schema(description = "The class of item this inclusion specifier operates on. "
			+ "Valid Values: Item or Optionclass or Optionitem or Property or Tab or Messages "
			+ "or Summary or TraceLog or PropertyPool. Item can be specified to include both "
			+ "Optionclass and Optionitem.")
	public String getClazz() {
		return clazz;
	}

	/**
	 * @param value the class to set
	 */
	public void setClazz(String value) {
		this.clazz = value;
	}

	/**
	 * @return the name
	 */
	@Schema(description = "A regular expression that is matched against the name of the item, property name, "
			+ "or tab name.")
	public String getName() {
		return name;
	}

	/**
	 * @param value the name to set
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * @return the path
	 */
	@Schema(description = "A regular expression that is matched against the path of an item. Not valid for tab class.")
	public String getPath() {
		return path;
	}

	/**
	 * @param value the path to set
	 */
	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * @return the type
	 */
	@Schema(description = "This attribute is only valid for the property class. This attribute should contain the "
			+ "datatype name of the properties that need to match.")
	public String getType() {
		return type;
	}

	/**
	 * @param value the type to set
	 */
	public void setType(String value) {
		this.type = value;
	}
	
	/**
	 * @return the mode
	 */
	@Schema(allowableValues = {
	"regex", "equals"
	}, description = "A mode to control the regex vs equals, to bypass the reqular expression process. If not specified, defaults to regex mode.")
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	
}
