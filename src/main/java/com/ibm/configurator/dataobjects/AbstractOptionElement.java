/*
 * Holds the state shared by every node of the option tree and leaves each subclass to report only
 * its element kind. Children go into an OptionList and properties into a PropertyMap, both created
 * with each instance, so addChild and the size checks work on a new element without any setup.
 * setProperties replaces the map, and later reads see the caller's map.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.jackson.annotation.JsonOnly;

import java.util.List;
import java.util.Map;

/**
 * What an option class and an option item of the model tree share: id, name, path, properties
 * and child options. In XML the element name tells the kind (OptionListSerializer), so the element
 * type is written in JSON only.
 */
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "elementType", "id", "name", "path", "properties", "options" })
public abstract class AbstractOptionElement implements OptionElement {

	// Id, name and path are written as XML attributes of the element through the annotations on
	// their getters.
	private int id;
	private String name;
	private String path;

	@JsonProperty("properties")
	private Map<String, Property> properties = new PropertyMap();

	// Without wrapping, each child is written directly under this element, with no enclosing
	// options element around them.
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<OptionElement> options = new OptionList();

	@Override
	@JsonOnly
	public abstract ElementType getElementType();

	@Override
	@JacksonXmlProperty(isAttribute = true)
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public Map<String, Property> getProperties() {
		return properties;
	}

	@Override
	public void setProperties(Map<String, Property> properties) {
		this.properties = properties;
	}

	@Override
	public List<OptionElement> getOptions() {
		return options;
	}

	// Appends in call order and does not check for duplicates or null.
	@Override
	public void addChild(OptionElement child) {
		options.add(child);
	}

	@Override
	public int childSize() {
		return options.size();
	}

	// True when there is at least one child or one property. For example, 0 children and 2
	// properties gives 0 + 2 > 0, which is true, while an element with neither gives false.
	@Override
	public boolean hasChildOptionOrProperty() {
		return childSize() + getProperties().size() > 0;
	}
}
