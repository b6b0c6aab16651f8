package com.pelmevel.yfc.util;

import com.ibm.configurator.common.Utils;
import com.ibm.icu.text.SimpleDateFormat;
import com.pelmevel.yfc.date.YTimestamp;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * A timestamp that is either a full date and time or, when built with ignoreTime, the start of its
 * day in the default time zone.
 */
public class YFCDate extends Timestamp {

	private static final long serialVersionUID = 1L;

	private static final String XML_DATE_FORMAT = "yyyy-MM-dd";
	private static final String XML_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * The forms the REST layer accepts for a configuration date, tried in this order.
	 */
	private static final String[] REST_DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZZ", XML_DATE_FORMAT };

	/**
	 * The time part is dropped only after the full instant is set, so the day kept is the day of
	 * millis in the default time zone.
	 */
	public YFCDate(long millis, boolean ignoreTime) {
		super(millis);
		if (ignoreTime) {
			setBeginOfDay();
		}
	}

	public YFCDate(boolean ignoreTime) {
		this(System.currentTimeMillis(), ignoreTime);
	}

	public YFCDate(Date date, boolean ignoreTime) {
		// A null date throws NullPointerException before any parsing or truncation.
		this(date.getTime(), ignoreTime);
	}

	/**
	 * Throws YFCException YFC0004 when the whole string does not match the format.
	 */
	public YFCDate(String date, String format, boolean ignoreTime) {
		this(parse(date, format), ignoreTime);
	}

	public YFCDate(String date, YFCLocale locale) {
		this(date, locale, false);
	}

	/**
	 * Parses with the locale's date format (ignoreTime) or timestamp format; without a locale or
	 * format, with the XML forms yyyy-MM-dd and yyyy-MM-dd'T'HH:mm:ss.
	 */
	public YFCDate(String date, YFCLocale locale, boolean ignoreTime) {
		this(date, getFormat(locale, ignoreTime), ignoreTime);
	}

	private static String getFormat(YFCLocale locale, boolean ignoreTime) {
		String format = null;
		if (locale != null) {
			format = ignoreTime ? locale.getDateFormat() : locale.getTimestampFormat();
		}
		// Without a locale the format is still null here, so the XML form is chosen.
		if (Utils.isVoid(format)) {
			format = ignoreTime ? XML_DATE_FORMAT : XML_DATETIME_FORMAT;
		}
		return format;
	}

	private static long parse(String date, String format) {
		Date parsed = parseOrNull(date, format);
		if (parsed == null) {
			throw new YFCException("YFC0004");
		}
		return parsed.getTime();
	}

	private static Date parseOrNull(String date, String format) {
		// A null string yields null here, which parse turns into YFC0004.
		if (date == null) {
			return null;
		}
		// A new formatter is built on every call, so no parser state is shared between calls.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year.
		formatter.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date parsed = formatter.parse(date, pos);
		// Trailing text after a valid date leaves the index short of the length, so the whole
		// string is rejected.
		if (parsed == null || pos.getIndex() != date.length()) {
			return null;
		}
		return parsed;
	}

	/**
	 * Parses a date given to the REST layer: yyyy-MM-dd'T'HH:mm:ss.SSSZZ or yyyy-MM-dd. Anything
	 * else throws YFCException YFC0004.
	 */
	public static YFCDate getYFCDate(String date) {
		// The first format that matches the whole string wins. A date-only string parses to
		// midnight in the default time zone.
		for (String format : REST_DATE_FORMATS) {
			Date parsed = parseOrNull(date, format);
			if (parsed != null) {
				return new YFCDate(parsed.getTime(), false);
			}
		}
		throw new YFCException("YFC0004");
	}

	/**
	 * Backward-compatible mode writes dates in the compact XML form; it is not in use.
	 */
	public static boolean isBCMode() {
		return false;
	}

	public YTimestamp getYTimestamp() {
		return YTimestamp.newTimestamp(getTime());
	}

	/**
	 * Moves this date to 00:00:00.000 of its day in the default time zone.
	 */
	public void setBeginOfDay() {
		// The calendar uses the default zone, so the same instant can land on a different day
		// under another zone setting.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getTime());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		setTime(cal.getTimeInMillis());
	}
}
