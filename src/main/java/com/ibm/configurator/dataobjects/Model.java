/*
 * Represents one configurator model as a data object: scalar model attributes, a string-keyed
 * property map, a list of child options and a list of tabs. The Jackson annotations write each
 * scalar getter as an XML attribute, and write options and tabs as repeated elements with no
 * wrapper element. Children reach the node only through addChild. childSize counts them, and
 * hasChildOptionOrProperty adds that count to the size of the property map.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NON_EMPTY drops null strings and empty collections from the output. The listed names are written
 * first, in this order, and options, which is not listed, comes after them.
 */
@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"id", "name", "path", "country","language","modelDepth","depth","type",
					"tabs","properties"})
public class Model implements ModelElement {
	private String country;
	private int depth;
	private int id;
	private String language;
	private int modelDepth;
	private String name;
	private String path;
	private String type;
	
	// Starts as an empty PropertyMap, so getProperties is non-null until setProperties replaces
	// it, and hasChildOptionOrProperty calls size() on it.
	@JsonProperty("properties")
	private Map<String,Property> properties = new PropertyMap();

	public Map<String,Property> getProperties() {
		return properties;
	}

	// Replaces the map by reference, so passing null makes later calls to hasChildOptionOrProperty
	// throw NullPointerException.
	public void setProperties(Map<String,Property> properties) {
		this.properties = properties;
	}

	
	// Holds the children added through addChild in insertion order, with duplicates kept. It has
	// no setter, and getOptions returns this same list.
	@JacksonXmlElementWrapper(useWrapping=false)
	private List<OptionElement> options = new OptionList();
	// Each Tab is written as its own Tab element directly under the model. getTabs returns the
	// live list, so callers add tabs through it.
	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Tab")
	private List<Tab> tabs = new ArrayList<Tab>();
	
	public List<Tab> getTabs() {
		return tabs;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( description = "The country identifier for the models." )
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( description = "The depth of items within the model that should be retrieved. If attribute is not set or is -1 , the entire depth of the model will be returned. Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue." )
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@JacksonXmlProperty (isAttribute=true)
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( description = "The language identifier for the models to search for." )
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( required = true, description = "The depth of the current model with respect to the root model." )
	public int getModelDepth() {
		return modelDepth;
	}

	public void setModelDepth(int modelDepth) {
		this.modelDepth = modelDepth;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( required = true, description = "A regular expression that is matched against the name of the item, property name, or tab name." )
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JacksonXmlProperty (isAttribute=true)
	@Schema ( description = "The path to the model that should be retrieved." )
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	@JacksonXmlProperty (isAttribute=true)
	@Schema ( description = "This attribute is only valid for the property class. This attribute should contain the datatype name of the properties that need to match." )
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void addChild(OptionElement child) {
		this.options.add(child);			
	}

	// Counts only options, not tabs or properties.
	@Override
	public int childSize() {
		return this.options.size();
	}

	@Override
	public List<OptionElement> getOptions() {
			return this.options;
	}
	// Tabs are ignored here. A model with no options and two properties gives 0 + 2 > 0 and
	// returns true, while a model with only tabs returns false.
	public boolean hasChildOptionOrProperty() {
		if (childSize() + getProperties().size() > 0)
			return true;
		return false;
	}

}
