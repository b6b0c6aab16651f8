package com.selnolia.api.apps.configurator;

/**
 * An item that had to be an option item (or its parent an option class) is of another kind.
 */
public class CastToOptionItemException extends ConfiguratorException {

	/**
	 * A subclass of ConfiguratorException, so a catch of that type also catches this kind
	 * mismatch.
	 */
	public CastToOptionItemException() {
		super();
	}

	public CastToOptionItemException(String message) {
		super(message);
	}

	public CastToOptionItemException(Throwable cause) {
		super(cause);
	}

	public CastToOptionItemException(String message, Throwable cause) {
		super(message, cause);
	}
}
