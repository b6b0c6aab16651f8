package com.ibm.configurator.ddm;

import java.util.HashMap;
import java.util.Map;

/**
 * A class name and the properties given to its instance's init, as read from ddm-config.xml.
 */
public class Configuration {
	String className;
	Map<String, String> properties = new HashMap<String, String>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
