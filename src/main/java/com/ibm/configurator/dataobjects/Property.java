/*
 * Holds one property as four strings and can render itself alone as XML. toXMLString applies
 * PASCAL_CASE_TO_CAMEL_CASE, which upper-cases the first letter of each name. The attributes
 * therefore come out as Name, Path, Type and Value under the root element Property.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A property of a model item or of the configuration state: name, path of its item, type name and
 * value, all XML attributes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "path", "type", "value" })
@JacksonXmlRootElement(localName = "Property")
public class Property {

	private String name;
	private String path;
	private String type;
	private String value;

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the property.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The path of the item that holds the property.")
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	// The type is a free string, and nothing in this class checks it against the listed type
	// names.
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The data type of the property: String, Double, List, Integer, Long or Date.")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The value of the property.")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The property as one XML element, e.g. &lt;Property Name=".." Path=".." Type=".." Value=".."/&gt;.
	 * Returns null if serialization fails.
	 */
	public String toXMLString() {
		// A new mapper is built on each call, so its naming strategy affects only this output.
		// Under NON_NULL, a property with only name and value set renders as <Property Name="x"
		// Value="y"/>.
		ObjectMapper xmlmapper = new XmlMapper();
		xmlmapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
		// Stays null unless serialization succeeds.
		String ret = null;
		try {
			ret = xmlmapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// On failure the stack trace goes to standard error and null is returned, so callers
			// must handle a null result.
			e.printStackTrace();
		}
		return ret;
	}
}
