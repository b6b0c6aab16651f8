package com.selnolia.api.apps.configService;

/**
 * Raised for a model depth that the services cannot use (for example a negative depth).
 */
public class InvalidModelDepthException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail this exception carries.
	 */
	public InvalidModelDepthException(String message) {
		super(message);
	}
}
