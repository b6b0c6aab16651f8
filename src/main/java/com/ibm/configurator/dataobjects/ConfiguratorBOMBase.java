package com.ibm.configurator.dataobjects;

import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.Message;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The configurator BOM: header attributes, messages and line items. In XML it is the
 * ConfiguratorBOM element that ConfiguredItem writes and parses (ModelName, errors, containerOnly,
 * Version; message and LineItem children), so its XML names are fixed here rather than left to a
 * naming strategy. Unknown fields are ignored so that a BOM from an earlier answer, which may carry
 * more attributes, can be sent back as is.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "modelName", "errors", "containerOnly", "version", "message", "lineItem" })
@JacksonXmlRootElement(localName = "ConfiguratorBOM")
public class ConfiguratorBOMBase {

	private String modelName;
	private String version;
	// Primitive booleans, so an absent attribute reads as false and the getters never return null.
	private boolean containerOnly;
	private boolean errors;
	// Both lists start empty, so callers can add without a null check, and NON_EMPTY drops an
	// empty list.
	private List<Message> message = new ArrayList<Message>();
	private List<LineItem> lineItem = new ArrayList<LineItem>();

	@JacksonXmlProperty(isAttribute = true, localName = "ModelName")
	@Schema(required = true, description = "The path of the model of the configuration.")
	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Version")
	@Schema(required = true, description = "The version of the BOM.")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "containerOnly")
	@Schema(allowableValues = { "true", "false" }, description = "True when the BOM holds only the container.")
	public boolean isContainerOnly() {
		return containerOnly;
	}

	public void setContainerOnly(boolean containerOnly) {
		this.containerOnly = containerOnly;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "errors")
	@Schema(allowableValues = { "true", "false" }, description = "True when the configuration has errors.")
	public boolean isErrors() {
		return errors;
	}

	public void setErrors(boolean errors) {
		this.errors = errors;
	}

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "message")
	@Schema(description = "The messages of the configuration.")
	public List<Message> getMessage() {
		return message;
	}

	public void setMessage(List<Message> message) {
		this.message = message;
	}

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "LineItem")
	@Schema(description = "The line items of the BOM; the first is the line of the model.")
	public List<LineItem> getLineItem() {
		return lineItem;
	}

	public void setLineItem(List<LineItem> lineItem) {
		this.lineItem = lineItem;
	}

	/**
	 * The BOM as a ConfiguratorBOM XML element. Returns null if serialization fails.
	 */
	public String toXMLString() {
		JacksonXmlModule module = new JacksonXmlModule();
		// Lists that have no wrapper annotation of their own, including lists in nested types, are
		// also written without a wrapper element.
		module.setDefaultUseWrapper(false);
		ObjectMapper xmlmapper = new XmlMapper(module);
		// The strategy renames only implicit names, upper-casing the first letter: a nested
		// property quantity becomes Quantity. Names set here with localName keep their exact
		// spelling, so errors and containerOnly stay in lower case.
		xmlmapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
		String ret = null;
		try {
			xmlmapper.enable(SerializationFeature.INDENT_OUTPUT);
			// The root element is ConfiguratorBOM, taken from the class annotation rather than the
			// class name.
			ret = xmlmapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
