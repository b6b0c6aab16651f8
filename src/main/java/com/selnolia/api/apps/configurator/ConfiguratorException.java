package com.selnolia.api.apps.configurator;

/**
 * Checked exception of the configurator: callers catch it around model, pick and rule operations.
 */
public class ConfiguratorException extends Exception {

	/**
	 * Checked: every method that declares it forces its callers to catch or rethrow it.
	 */
	public ConfiguratorException() {
		super();
	}

	public ConfiguratorException(String message) {
		super(message);
	}

	public ConfiguratorException(Throwable cause) {
		super(cause);
	}

	public ConfiguratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
