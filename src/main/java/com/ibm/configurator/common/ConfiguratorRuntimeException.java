/*
 * Unchecked exception that carries an error code and optional string attributes in a map, next to
 * the usual message and cause. Every constructor that takes an error code stores it under the
 * ERROR_CODE key, where getAttribute can read it later.
 */
package com.ibm.configurator.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfiguratorRuntimeException extends RuntimeException {
	
	public static final String ERROR_CODE = "ErrorCode";
	
	protected Map<String, String> attributes = new HashMap<>();
    	
	/**
	 * Delegates to the no-arg constructor, so this exception has neither a message nor a cause,
	 * only the error-code attribute.
	 */
	public ConfiguratorRuntimeException(String errorCode) {
		this();
		setAttribute(ERROR_CODE, errorCode);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * Copies each entry, overwriting any attribute of the same name; a null map is ignored.
	 */
	public void setAttributes(Map<String, String> oMap) {
		if (oMap != null) {
			Iterator<Map.Entry<String, String>> oIter = oMap.entrySet().iterator();
			while (oIter.hasNext()) {
				Map.Entry<String, String> oEntry = oIter.next();
				setAttribute(oEntry.getKey(), oEntry.getValue());
			}
		}
	}

	/**
	 * Returns null when the name was never set.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}
	
	public ConfiguratorRuntimeException() {
		// no args constructor
	}

	/**
	 * The cause goes to RuntimeException(Throwable), so the message becomes the cause's
	 * toString().
	 */
	public ConfiguratorRuntimeException(String errorCode, Exception e) {
		this(e);
		setAttribute(ERROR_CODE, errorCode);
	}

	/**
	 * The message goes to RuntimeException(String) through super(message), since the constructor
	 * here that takes a String alone treats it as an error code.
	 */
	public ConfiguratorRuntimeException(String errorCode, String message) {
		super(message);
		setAttribute(ERROR_CODE, errorCode);
	}
	
	public ConfiguratorRuntimeException(Exception e) {
		super(e);
	}
}
