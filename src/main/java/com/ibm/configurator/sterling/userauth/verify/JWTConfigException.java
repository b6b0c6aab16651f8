/*
 * Unchecked error raised when the configured verification key loader class cannot be instantiated.
 */
package com.ibm.configurator.sterling.userauth.verify;

public class JWTConfigException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public JWTConfigException(String errorMessage) {
		super(errorMessage);
	}

	public JWTConfigException(String errorMessage, Throwable e) {
		super(errorMessage,e);
	}
}
