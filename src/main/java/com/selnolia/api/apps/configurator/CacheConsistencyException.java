package com.selnolia.api.apps.configurator;

/**
 * The model cache could not be brought into a consistent state (e.g. clearing an entry failed).
 */
public class CacheConsistencyException extends ConfiguratorException {

	/**
	 * Checked, like every ConfiguratorException; IConfigCache.clear(String) declares it, so
	 * callers of that method must handle it.
	 */
	public CacheConsistencyException() {
		super();
	}

	public CacheConsistencyException(String message) {
		super(message);
	}

	public CacheConsistencyException(Throwable cause) {
		super(cause);
	}

	public CacheConsistencyException(String message, Throwable cause) {
		super(message, cause);
	}
}
