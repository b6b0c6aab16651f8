/*
 * Holds the state of one configured model as a data object that Jackson reads and writes as JSON
 * or XML: picks, parent configurations, input properties, messages, model state, property pool,
 * trace log, summary and the hierarchy string. Each list or map starts non-null and empty. Because
 * of NON_EMPTY, any of them that is empty or null is left out of the output. Setters store the
 * caller's reference without copying it, so later changes to that list or map show up in the
 * model.
 */
package com.ibm.configurator.dataobjects;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jackson writes properties that are not named in this order list, such as modelState, after the
 * listed ones.
 */
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "id", "name", "path", "country", "language", "modelDepth", "depth", "type", "modelHierarchy",
		"picks", "parentConfigurations", "inputProperties", "messages", "propertyPool", "traceLog", "tabs", "summary",
		"properties"

})
public class ConfigurationModel extends Model implements ConfigurationModelElement {
	// With wrapping on, XML output nests each pick as a Pick element inside one Picks element,
	// while JSON uses a plain array.
	@JacksonXmlElementWrapper(useWrapping = true, localName = "Picks")
	@JacksonXmlProperty(localName = "Pick")
	private List<Pick> picks = new ArrayList<Pick>();

	@JacksonXmlElementWrapper(useWrapping = true, localName = "ParentConfigurations")
	@JacksonXmlProperty(localName = "ParentConfiguration")
	private List<ParentConfiguration> parentConfigurations = new ArrayList<>();

	@Override
	public List<Pick> getPicks() {
		return picks;
	}

	@Override
	public void setPicks(List<Pick> picks) {
		this.picks = picks;
	}
	
	public List<ParentConfiguration> getParentConfigurations() {
		return parentConfigurations;
	}

	// This pair is not declared in ConfigurationModelElement, so code typed against that interface
	// cannot reach parent configurations.
	public void setParentConfigurations(List<ParentConfiguration> parentConfigurations) {
		this.parentConfigurations = parentConfigurations;
	}

	@JacksonXmlElementWrapper(useWrapping = true, localName = "InputProperties")
	@JacksonXmlProperty(localName = "Property")
	private List<InputProperty> inputProperties = new ArrayList<InputProperty>();

	@Override
	public List<InputProperty> getInputProperties() {
		return inputProperties;
	}

	@Override
	public void setInputProperties(List<InputProperty> inputProperties) {
		this.inputProperties = inputProperties;
	}

	// Wrapping is off, so in XML each message is written as a repeated element directly under the
	// model, with no enclosing element.
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<MessageBean> messages = new MessageBeanList();

	@Override
	public List<MessageBean> getMessages() {
		return messages;
	}

	@Override
	public void setMessages(List<MessageBean> messages) {
		this.messages = messages;
	}

	// Carries no XML annotations and is not part of ConfigurationModelElement, so Jackson's
	// default naming applies to it.
	private List<StateProperty> modelState = new ArrayList<>();

	public List<StateProperty> getModelState() {
		return modelState;
	}

	public void setModelState(List<StateProperty> modelState) {
		this.modelState = modelState;
	}

	// Two levels of string keys lead to Property values. The map starts as an empty
	// PropertyPoolMap, but setPropertyPool accepts any Map.
	private Map<String, Map<String, Property>> propertyPool = new PropertyPoolMap();

	@Override
	public Map<String, Map<String, Property>> getPropertyPool() {
		return propertyPool;
	}

	@Override
	public void setPropertyPool(Map<String, Map<String, Property>> propertyPool) {
		this.propertyPool = propertyPool;
	}

	@JacksonXmlElementWrapper(useWrapping = true, localName = "TraceLog")
	@JacksonXmlProperty(localName = "Log")
	private List<ConfigLog> traceLog = new ArrayList<ConfigLog>();

	@Override
	public List<ConfigLog> getTraceLog() {
		return traceLog;
	}

	@Override
	public void setTraceLog(List<ConfigLog> traceLog) {
		this.traceLog = traceLog;
	}

	@JacksonXmlElementWrapper(useWrapping = true, localName = "Summary")
	@JacksonXmlProperty(localName = "Section")
	private List<SummarySection> summary = new ArrayList<SummarySection>();

	// Written as an attribute of the model element in XML rather than as a child element. It is
	// null until set, so it is omitted until then.
	@JacksonXmlProperty(isAttribute = true)
	private String modelHierarchy;

	@Override
	public List<SummarySection> getSummary() {
		return summary;
	}

	@Override
	public void setSummary(List<SummarySection> summary) {
		this.summary = summary;
	}

	@Override
	public String getModelHierarchy() {
		return modelHierarchy;
	}

	@Override
	public void setModelHierarchy(String modelHierarchy) {
		this.modelHierarchy = modelHierarchy;
	}
	
}
