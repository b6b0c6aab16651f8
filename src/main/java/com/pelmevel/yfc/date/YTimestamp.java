package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCDate;

/**
 * A date with its time of day.
 */
public class YTimestamp extends YFCDate {

	private static final long serialVersionUID = 1L;

	protected YTimestamp(long millis) {
		super(millis, false);
	}

	protected YTimestamp(String timestamp, String format) {
		super(timestamp, format, false);
	}

	public static YTimestamp newTimestamp(long millis) {
		return new YTimestamp(millis);
	}

	/**
	 * Parses the compact form yyyyMMdd'T'HHmmss, e.g. "19000102T000000"; other input throws
	 * YFCException YFC0004.
	 */
	public static YTimestamp newTimestamp(String timestamp) {
		// Only this compact pattern is used. The yyyy-MM-dd'T'HH:mm:ss text written by
		// YFCElement.setDateTimeAttribute is not this form.
		return new YTimestamp(timestamp, "yyyyMMdd'T'HHmmss");
	}
}
