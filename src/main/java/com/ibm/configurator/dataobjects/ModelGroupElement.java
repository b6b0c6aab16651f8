/*
 * Contract for a node with a name, path, type, language and country that can hold other nodes of
 * the same contract as children, so nodes can nest.
 */
package com.ibm.configurator.dataobjects;

public interface ModelGroupElement{
	public String getName();
	public void setName(String name);
	
	public ModelAndModelGroupType getType();
	
	public String getPath();
	public void setPath(String path);
	
	public String getLanguage();
	public void setLanguage(String language);

	public String getCountry();
	public void setCountry(String country);
	
	public void addChild(ModelGroupElement object);
}
