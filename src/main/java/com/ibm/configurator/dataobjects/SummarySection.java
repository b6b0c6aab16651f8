package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the configuration summary: its name and the picked items shown in it.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SummarySection {

	/**
	 * A null or empty name is left out by NON_EMPTY.
	 */
	private String name;

	/**
	 * Starts empty and has no setter; callers add to the returned list.
	 */
	private List<SummaryItem> items = new ArrayList<SummaryItem>();

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the summary section.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no wrapper. Each picked item is a repeated Item element directly under the section,
	 * written after its name attribute.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Item")
	public List<SummaryItem> getItems() {
		return items;
	}
}
