package com.pelmevel.yfc.util;

/**
 * Static helpers for YFCDate arithmetic and comparison.
 */
public class YFCDateUtils {

	/**
	 * The lowest date in use: 1900-01-01, start of day.
	 */
	public static final YFCDate LOW_TIME = new YFCDate("19000101", "yyyyMMdd", true);

	public static void addHours(YFCDate date, int hours) {
		// The long constant keeps the product in long arithmetic, so a large hour count does not
		// overflow int.
		date.setTime(date.getTime() + hours * 3600000L);
	}

	public static void addMinutes(YFCDate date, int minutes) {
		date.setTime(date.getTime() + minutes * 60000L);
	}

	/**
	 * d1 is on or before d2; with ignoreTime only the days are compared.
	 */
	public static boolean LTE(YFCDate d1, YFCDate d2, boolean ignoreTime) {
		return getTime(d1, ignoreTime) <= getTime(d2, ignoreTime);
	}

	/**
	 * d1 is on or after d2; with ignoreTime only the days are compared.
	 */
	public static boolean GTE(YFCDate d1, YFCDate d2, boolean ignoreTime) {
		return getTime(d1, ignoreTime) >= getTime(d2, ignoreTime);
	}

	private static long getTime(YFCDate date, boolean ignoreTime) {
		// A start-of-day copy is compared, so the caller's date is left unchanged.
		return ignoreTime ? new YFCDate(date.getTime(), true).getTime() : date.getTime();
	}
}
