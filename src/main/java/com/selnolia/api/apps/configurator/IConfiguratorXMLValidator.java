package com.selnolia.api.apps.configurator;

/**
 * Checks the input properties of a configuration request as they are read.
 */
public interface IConfiguratorXMLValidator {

	/**
	 * Checks one external input property; implementations reject an invalid one by throwing.
	 */
	void validateInputProperties(String path, String name, String type);

	/**
	 * Called for an input property whose type is not known.
	 */
	void handleInvalidInputPropertyType(String type);
}
