/*
 * Unchecked error raised when a JWT is malformed, lacks required headers or claims, or has no
 * verification key.
 */
package com.ibm.configurator.sterling.userauth.verify;

public class JWTVerificationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JWTVerificationException(String errorMessage) {
		super(errorMessage);
	}

	public JWTVerificationException(String errorMessage, Throwable e) {
		super(errorMessage,e);
	}
}
