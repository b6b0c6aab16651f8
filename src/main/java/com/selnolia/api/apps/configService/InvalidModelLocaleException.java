package com.selnolia.api.apps.configService;

/**
 * Checked exception of the configuration services; see the throws clauses of ConfiguratorServices,
 * GetModel and GetModels.
 */
public class InvalidModelLocaleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the only detail this exception carries.
	 */
	public InvalidModelLocaleException(String message) {
		super(message);
	}
}
