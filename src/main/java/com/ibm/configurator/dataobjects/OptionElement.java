/*
 * Contract for an option-tree node: its element type, id, name and path, a string-keyed property
 * map, child options handled through getOptions, addChild and childSize, and a check for any
 * children or properties.
 */
package com.ibm.configurator.dataobjects;

import java.util.List;
import java.util.Map;

public interface OptionElement extends ModelElement {
	public ElementType getElementType();
	public int getId();
	public abstract void setId(int id);
	public String getName();
	public abstract void setName(String name);
	public String getPath();
	public abstract void setPath(String path);
	public Map<String,Property> getProperties();
	public void setProperties(Map<String,Property> properties);
	public List<OptionElement> getOptions();
	public void addChild(OptionElement child) ;
	public int childSize();
	public boolean hasChildOptionOrProperty();

}
