package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.ibm.configurator.jackson.annotation.JsonOnly;

import java.util.List;

/**
 * A model group (folder) in the models listing: the attributes of a listed model, holding its
 * models and sub-groups. In XML the element name (from ModelGroupSerializer) gives the type, so the
 * type is written in JSON only.
 */
@JsonPropertyOrder({ "type", "name", "path", "language", "country", "modelAndModelGroups" })
public class ModelsGroup extends ModelsModel {

	// Although placed on the field, this still applies to the getter's property. Children are
	// repeated elements with no wrapper, written after the group's own attributes.
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<ModelGroupElement> modelAndModelGroups = new ModelAndModelGroupList();

	@Override
	@JsonOnly
	public ModelAndModelGroupType getType() {
		return ModelAndModelGroupType.GROUP;
	}

	public List<ModelGroupElement> getModelAndModelGroups() {
		return modelAndModelGroups;
	}

	// Unlike ModelsModel, whose addChild does nothing, a group keeps every child it is given.
	@Override
	public void addChild(ModelGroupElement object) {
		modelAndModelGroups.add(object);
	}
}
