/*
 * A ModelElement that owns OptionElement children, which callers add one at a time.
 */
package com.ibm.configurator.dataobjects;

import java.util.List;

public interface ParentElement extends ModelElement {

	public List<OptionElement> getOptions();
	
	public void addChild(OptionElement child);

	public int childSize();
	
}
