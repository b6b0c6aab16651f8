/*
 * A YTime built from a time value whose isMutable answers false.
 */
package com.pelmevel.yfc.date;

public class YTimeImmutableImpl extends YTime {

	private static final long serialVersionUID = 1L;

	YTimeImmutableImpl(long time) {
		super(time);
	}

	public boolean isMutable() {
		return false;
	}
}
