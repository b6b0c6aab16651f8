/*
 * A hash map from string keys to Property values, kept in no particular order.
 */
package com.ibm.configurator.dataobjects;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, Property> {

	private static final long serialVersionUID = 5984915771647271322L;

}
