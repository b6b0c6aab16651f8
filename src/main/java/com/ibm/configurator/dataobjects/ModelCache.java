/*
 * Carries a snapshot of the cache status to the client: four scalar values kept as strings and two
 * lists of nested records. Callers set the scalars and add Entry and Template objects to the lists
 * returned by the getters. Each list item is written as its own Entry or Template element directly
 * under this element, and the order annotation fixes the field sequence.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of the model cache: its sizes and counts, its entries and its templates.
 */
@JsonPropertyOrder({ "count", "maxSize", "cachesize", "exemplarMaxSize", "entries", "templates" })
public class ModelCache {

	// The counts and sizes are strings, so they are written exactly as given, with no numeric
	// formatting or range check here.
	private String count;
	private String maxSize;
	private String cachesize;
	private String exemplarMaxSize;

	/**
	 * Both lists start empty and have no setter; callers add to them.
	 */
	private List<Entry> entries = new ArrayList<Entry>();
	// Nothing can replace either list, so every caller adds to the same instance held by this
	// object.
	private List<Template> templates = new ArrayList<Template>();

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The number of models in the cache.")
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The maximum number of models in the cache.")
	public String getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The size of the cache.")
	public String getCachesize() {
		return cachesize;
	}

	public void setCachesize(String cachesize) {
		this.cachesize = cachesize;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The maximum number of instances kept per model.")
	public String getExemplarMaxSize() {
		return exemplarMaxSize;
	}

	public void setExemplarMaxSize(String exemplarMaxSize) {
		this.exemplarMaxSize = exemplarMaxSize;
	}

	// With wrapping off there is no outer entries element. An empty list produces no Entry
	// elements at all.
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Entry")
	@Schema(description = "The models in the cache.")
	public List<Entry> getEntries() {
		return entries;
	}

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Template")
	@Schema(description = "The model templates in the cache.")
	public List<Template> getTemplates() {
		return templates;
	}
}
