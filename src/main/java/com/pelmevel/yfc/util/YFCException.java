/*
 * Constructors that take an error code put it both in the message and in the attribute map;
 * setAttribute can add further attributes later.
 */
package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Unchecked exception that carries string attributes; the error code is kept under the attribute
 * "ErrorCode".
 */
public class YFCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_CODE = "ErrorCode";

	protected Map<String, String> attributes = new HashMap<String, String>();

	public YFCException(String errorCode) {
		super(errorCode);
		setAttribute(ERROR_CODE, errorCode);
	}

	public YFCException(String errorCode, String detail) {
		// The message reads code, colon, detail, e.g. "YFC0004: bad date", while the attribute
		// keeps just "YFC0004".
		super(errorCode + ": " + detail);
		setAttribute(ERROR_CODE, errorCode);
	}

	/**
	 * No code is stored here, so getAttribute(ERROR_CODE) returns null for this exception.
	 */
	public YFCException(Exception e) {
		super(e);
	}

	public YFCException(Exception e, String errorCode) {
		super(errorCode + ": " + e.getMessage(), e);
		setAttribute(ERROR_CODE, errorCode);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
