package com.selnolia.api.apps.configurator;

/**
 * A name or path does not denote an item of the model.
 */
public class ItemNotFoundException extends ConfiguratorException {

	/**
	 * A ConfiguratorException, so handlers of that checked type catch a missing item too.
	 */
	public ItemNotFoundException() {
		super();
	}

	public ItemNotFoundException(String message) {
		super(message);
	}

	public ItemNotFoundException(Throwable cause) {
		super(cause);
	}

	public ItemNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
