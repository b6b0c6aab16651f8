/*
 * Two constants, each paired with a display string that getName returns; the annotations set its
 * root name for JSON and XML output.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonRootName(value="Type")
@JacksonXmlRootElement(localName = "type")
public enum ModelAndModelGroupType {
 MODEL("Model"), GROUP("Group");
 
 /**
  * Set only by the constructor.
  */
 private String name;
 
 public String getName() {
	return name;
 }

 private ModelAndModelGroupType(final String name) {
   this.name = name;
 }
}
