/*
 * Time-of-day value built on java.sql.Time. Its factories reduce any millisecond value to hours,
 * minutes and seconds on a fixed reference day before wrapping it in an immutable or mutable
 * implementation. Because instances made by the factories share that day, the comparison methods
 * and getSecondsPastMidNight work on time of day alone. Parsing accepts Time.valueOf's hh:mm:ss
 * or, given a locale, its time format with an hour-minute fallback. The YDate and YTimestamp views
 * are created lazily and cached.
 */
package com.pelmevel.yfc.date;

import com.ibm.configurator.common.Utils;
import com.ibm.icu.text.SimpleDateFormat;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public abstract class YTime extends Time
{
	private YDate oDate = null;

	private YTimestamp oTimestamp = null;

	public abstract boolean isMutable();

	public static YTime newMutableTime()
	{
		return newMutableTime(System.currentTimeMillis());
	}

	public static YTime newTime()
	{
		return newTime(System.currentTimeMillis());
	}

	public static YTime newMutableTime(YTime oTime, int nOffsetSecs)
	{
		long newTime = 0L;
		if (oTime == null)
			newTime = System.currentTimeMillis() + nOffsetSecs * 1000L;
		else
			newTime = oTime.getTime() + nOffsetSecs * 1000L;
		return newMutableTime(newTime);
	}

	public static YTime newTime(YTime oTime, int nOffsetSecs)
	{
		long newTime = 0L;
		if (oTime == null)
			newTime = System.currentTimeMillis() + nOffsetSecs * 1000L;
		else
			newTime = oTime.getTime() + nOffsetSecs * 1000L;
		return newTime(newTime);
	}

	public static YTime newTime(long lTime)
	{
		return new YTimeImmutableImpl(getTimeLong(lTime));
	}

	public static YTime newMutableTime(long lTime) {
		return new YTimeMutableImpl(getTimeLong(lTime));
	}

	public static YTime newMutableTime(Time oTime) {
		if (oTime == null) {
			return null;
		}
		return newMutableTime(oTime.getTime());
	}

	public static YTime newTime(Time oTime) {
		if (oTime == null) {
			return null;
		}
		return newTime(oTime.getTime());
	}

	public final boolean lte(YTime t2) {
		// Throws NullPointerException when t2 is null.
		return getTime() <= t2.getTime();
	}

	public final boolean lt(YTime t2)
	{
		return getTime() < t2.getTime();
	}

	public final boolean gt(YTime t2)
	{
		return getTime() > t2.getTime();
	}

	public final boolean gte(YTime t2) {
		return getTime() >= t2.getTime();
	}

	public boolean equals(YTime other) {
		return other == null ? false : getTime() == other.getTime();
	}

	public static YTime getYTime(String aStr)
	{
		// Time.valueOf accepts only hh:mm:ss and throws IllegalArgumentException for anything
		// else.
		Time oT = Time.valueOf(aStr);
		return newTime(oT.getTime());
	}

	public static YTime getYTime(String aStr, YFCLocale aLocale)
	{
		if ((aLocale == null) || (Utils.isVoid(aLocale.getTimeFormat())))
			return getYTime(aStr);
		String timeFormat = aLocale.getTimeFormat();
		Date date = parseStringToTime(aStr, timeFormat);

		String hourMinuteTimeFormat = aLocale.getHourMinuteTimeFormat();

		// The hour-minute format is tried only after the full format fails. If both fail, YFC0014
		// is raised with the input and both formats attached.
		if (null == date)
			date = parseStringToTime(aStr, hourMinuteTimeFormat);
		if (null == date) {
			YFCException yex = new YFCException("YFC0014");

			yex.setAttribute("StringPassed", aStr);
			yex.setAttribute("TimeFormat", timeFormat);
			yex.setAttribute("HourMinuteTimeFormat", hourMinuteTimeFormat);
			throw yex;
		}
		return newTime(date.getTime());
	}

	private static Date parseStringToTime(String aStr, String timeFormat)
	{
		Date date = null;
		// Parse errors return null so the caller can try the next format.
		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		try
		{
			date = formatter.parse(aStr);
			return date;
		} catch (ParseException ex) {
		}
		return null;
	}

	public String getString() {
		return toString();
	}

	public String getString(String aFormat)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(aFormat);

		return formatter.format(this);
	}

	public String getString(YFCLocale aLocale)
	{
		if (aLocale == null) {
			return getString();
		}
		return getString(aLocale.getTimeFormat());
	}

	public void setTime(long time)
	{
		// Every attempt to change the value is rejected unless a subclass overrides this method.
		throw new IllegalArgumentException();
	}

	protected YTime(long time)
	{
		super(time);
	}

	protected YTime(Time oTime)
	{
		super(oTime.getTime());
	}

	/**
	 * Millisecond value of a reference timestamp parsed once by YTimestamp; every normalised time
	 * lies on its day.
	 */
	private static long millisbegin = YTimestamp.newTimestamp("19000102T000000").getTime();

	private static long getTimeLong(long t)
	{
		// Copies the hours, minutes and seconds of t onto the reference day in the default time
		// zone and drops the date and the milliseconds. Any moment at 14:05:09.750, for example,
		// becomes the reference value plus 50709 seconds.
		Timestamp oTs = new Timestamp(t);
		Timestamp oInit = new Timestamp(millisbegin);
		oInit.setHours(oTs.getHours());
		oInit.setMinutes(oTs.getMinutes());
		oInit.setSeconds(oTs.getSeconds());
		return oInit.getTime();
	}

	public YDate getYDate() {
		// Created on the first call and then reused without being rebuilt.
		if (oDate == null)
		{
			oDate = YDate.newDate(getTime());
		}
		return oDate;
	}

	public YTimestamp getYTimestamp() {
		if (oTimestamp == null)
		{
			oTimestamp = YTimestamp.newTimestamp(getTime());
		}
		return oTimestamp;
	}

	public long getSecondsPastMidNight() {
		// Integer division drops any milliseconds, and the result counts from the reference value.
		return (getTime() - millisbegin) / 1000L;
	}
}
