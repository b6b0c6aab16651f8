package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.jackson.annotation.JsonOnly;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * A model group (folder) in the models listing, holding its models and sub-groups. In XML the
 * element name (from ModelGroupSerializer) gives the type, so the type is written in JSON only.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "type", "name", "path", "language", "country", "modelAndModelGroups" })
public class ModelsGroup implements ModelGroupElement {

	private String name;
	private String path;
	private String language;
	private String country;

	@JacksonXmlElementWrapper(useWrapping = false)
	private List<ModelGroupElement> modelAndModelGroups = new ModelAndModelGroupList();

	@Override
	@JsonOnly
	public ModelAndModelGroupType getType() {
		return ModelAndModelGroupType.GROUP;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the model group.")
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The path of the model group.")
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	public String getCountry() {
		return country;
	}

	@Override
	public void setCountry(String country) {
		this.country = country;
	}

	public List<ModelGroupElement> getModelAndModelGroups() {
		return modelAndModelGroups;
	}

	@Override
	public void addChild(ModelGroupElement object) {
		modelAndModelGroups.add(object);
	}
}
