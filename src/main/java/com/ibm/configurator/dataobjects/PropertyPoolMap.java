/*
 * Maps each string key to its own inner map of string-keyed Property values.
 */
package com.ibm.configurator.dataobjects;

import java.util.HashMap;
import java.util.Map;

public class PropertyPoolMap extends HashMap<String, Map<String, Property>> {

	private static final long serialVersionUID = 8675840706383851010L;

}
