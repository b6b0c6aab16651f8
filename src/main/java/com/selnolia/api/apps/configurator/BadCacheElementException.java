package com.selnolia.api.apps.configurator;

/**
 * An object that is not a usable model was handed to the model cache.
 */
public class BadCacheElementException extends ConfiguratorException {

	/**
	 * Being a ConfiguratorException, it is caught by the same handlers as any other configurator
	 * failure.
	 */
	public BadCacheElementException() {
		super();
	}

	public BadCacheElementException(String message) {
		super(message);
	}

	public BadCacheElementException(Throwable cause) {
		super(cause);
	}

	public BadCacheElementException(String message, Throwable cause) {
		super(message, cause);
	}
}
