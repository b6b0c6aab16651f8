/*
 * Contract for an element with an integer id, a name and a path, a map of Property values keyed by
 * string, and a list of OptionElement children that can grow one child at a time.
 */
package com.ibm.configurator.dataobjects;

import java.util.List;
import java.util.Map;

public interface ModelElement {
	public int getId();

	public void setId(int id);

	public String getName() ;

	public void setName(String name);

	public String getPath();

	public void setPath(String path);
	
	public Map<String, Property> getProperties();
	public void setProperties(Map<String, Property> properties);
	public List<OptionElement> getOptions();
	
	public void addChild(OptionElement child);
	public int childSize();
	public boolean hasChildOptionOrProperty();
}
