/*
 * Holds a list of model and group entries, and writes group, depth, language and country as XML
 * attributes. It implements ModelGroupElement, but its name, path and type getters always return
 * null and are ignored by Jackson, and their setters drop their input. addChild appends to the
 * list that getModelAndModelGroups returns.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.jackson.annotation.JsonOnly;

import java.util.List;

@JsonPropertyOrder({ "group", "language", "depth", "country", "modelAndModelGroups"})
public class Models implements ModelGroupElement {
	private String group;
	private int depth;
	private String language;
	private String country;
	
	@JacksonXmlProperty(isAttribute=true)
	public String getGroup() {
		return group;
	}

	@Override
	@JsonOnly
	@JsonIgnore
	public ModelAndModelGroupType getType() {
		return null;
	}

	@Override
	@JacksonXmlProperty(isAttribute=true)
	public String getLanguage() {
		return language;
	}

	@JacksonXmlProperty(isAttribute=true)
	public int getDepth() {
		return depth;
	}

	@Override
	@JacksonXmlProperty(isAttribute=true)
	public String getCountry() {
		return country;
	}
	
	// With wrapping off, each child is written directly under this element in XML, not inside a
	// wrapper element; the list is created with the object and never replaced, so it is never
	// null.
	@JacksonXmlElementWrapper(useWrapping=false)
	private List<ModelGroupElement> modelAndModelGroups = new ModelAndModelGroupList();

	public void setGroup(String group) {
		this.group = group;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	@JsonIgnore
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	@JsonIgnore
	public String getPath() {
		return null;
	}

	@Override
	public void setPath(String path) {
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void setCountry(String country) {
		this.country = country;
	}

	// Returns the list itself, so changes made by a caller show up in this object.
	public List<ModelGroupElement> getModelAndModelGroups() {
		return modelAndModelGroups;
	}

	@Override
	public void addChild(ModelGroupElement object) {
		modelAndModelGroups.add(object);
	}
}
