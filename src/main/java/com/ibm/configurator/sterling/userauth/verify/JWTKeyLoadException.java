/*
 * Unchecked error raised when a verification key loader cannot read the key; it wraps the
 * underlying cause.
 */
package com.ibm.configurator.sterling.userauth.verify;

public class JWTKeyLoadException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public JWTKeyLoadException(String errorMessage) {
		super(errorMessage);
	}

	public JWTKeyLoadException(String errorMessage, Throwable e) {
		super(errorMessage, e);
	}
}
