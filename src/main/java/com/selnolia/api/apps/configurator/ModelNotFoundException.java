package com.selnolia.api.apps.configurator;

/**
 * A model file could not be found or loaded.
 */
public class ModelNotFoundException extends ConfiguratorException {

	/**
	 * Caught by any catch of ConfiguratorException; catch this type first to treat it apart.
	 */
	public ModelNotFoundException() {
		super();
	}

	public ModelNotFoundException(String message) {
		super(message);
	}

	public ModelNotFoundException(Throwable cause) {
		super(cause);
	}

	public ModelNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
