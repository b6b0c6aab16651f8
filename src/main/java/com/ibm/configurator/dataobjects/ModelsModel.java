package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.jackson.annotation.JsonOnly;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A model in the models listing. It has no children; in XML the element name (from
 * ModelGroupSerializer) gives the type, so the type is written in JSON only.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "type", "name", "path", "language", "country" })
public class ModelsModel implements ModelGroupElement {

	// With NON_EMPTY, a null or empty name, path, language or country is left out, so a listing
	// entry may carry only some of these attributes.
	private String name;
	private String path;
	private String language;
	private String country;

	// Fixed at MODEL here and overridden to GROUP in ModelsGroup. It is never read from input and
	// is written in JSON only.
	@Override
	@JsonOnly
	public ModelAndModelGroupType getType() {
		return ModelAndModelGroupType.MODEL;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the model or model group.")
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The path of the model or model group, used to fetch it.")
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

	/**
	 * A model holds no models or groups; nothing is added.
	 */
	@Override
	public void addChild(ModelGroupElement object) {
	}
}
