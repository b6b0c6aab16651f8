package com.selnolia.api.apps.configService;

/**
 * Raised when no model folder exists for an organization. Unchecked: ConfiguratorServices throws
 * it from methods that do not declare it.
 */
public class InvalidOrganizationCodeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not catch or declare it.
	 */
	public InvalidOrganizationCodeException(String message) {
		super(message);
	}
}
