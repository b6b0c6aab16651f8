package com.selnolia.api.apps.configService;

/**
 * Checked exception of the configuration services; see the throws clauses of ConfiguratorServices,
 * GetModel and GetModels.
 */
public class InvalidModelPathException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This form leaves the message null, so no detail is carried.
	 */
	public InvalidModelPathException() {
		super();
	}

	public InvalidModelPathException(String message) {
		super(message);
	}
}
