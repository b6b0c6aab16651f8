/*
 * A YDate whose isMutable answers true, built from epoch milliseconds or from a date string.
 */
package com.pelmevel.yfc.date;

public class YDateMutableImpl extends YDate {

	private static final long serialVersionUID = 1L;

	YDateMutableImpl(long millis) {
		super(millis);
	}

	YDateMutableImpl(String date) {
		super(date);
	}

	public boolean isMutable() {
		return true;
	}
}
