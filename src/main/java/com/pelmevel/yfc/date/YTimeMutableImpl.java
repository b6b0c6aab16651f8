/*
 * A YTime built from a time value whose isMutable answers true.
 */
package com.pelmevel.yfc.date;

public class YTimeMutableImpl extends YTime {

	private static final long serialVersionUID = 1L;

	YTimeMutableImpl(long time) {
		super(time);
	}

	public boolean isMutable() {
		return true;
	}
}
