/*
 * Declares the accessor pairs that ConfigurationModel implements for its hierarchy string, picks,
 * messages, property pool, trace log, input properties and summary, on top of ModelElement. Parent
 * configurations and model state are not declared here, so code that holds only this interface
 * cannot read or replace them.
 */
package com.ibm.configurator.dataobjects;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.apps.configurator.bean.MessageBean;

import java.util.List;
import java.util.Map;

public interface ConfigurationModelElement extends ModelElement{
	public String getModelHierarchy();

	public void setModelHierarchy(String modelHierarchy);

	public List<Pick> getPicks();

	public void setPicks(List<Pick> picks);

	public List<MessageBean> getMessages();

	public void setMessages(List<MessageBean> messages);

	public Map<String, Map<String, Property>> getPropertyPool();

	public void setPropertyPool(Map<String, Map<String, Property>> propertyPool);

	public List<ConfigLog> getTraceLog();

	public void setTraceLog(List<ConfigLog> traceLog);

	public List<InputProperty> getInputProperties();

	public void setInputProperties(List<InputProperty> inputProperties);

	public List<SummarySection> getSummary();

	public void setSummary(List<SummarySection> summary);
}
