/*
 * Day-precision date built on YFCDate, with static factories that choose an immutable or a mutable
 * implementation, fixed high, low and null sentinel dates, and helpers for comparing and
 * formatting. A string is parsed as yyyy-MM-dd or yyyyMMdd, depending on whether it contains a
 * dash, and the time fields are cleared in the default time zone. Day offsets use an ICU Calendar,
 * so they move by calendar days. Equality and hashCode depend only on the millisecond value.
 */
package com.pelmevel.yfc.date;

import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.sql.Date;
import java.text.ParseException;
import java.util.Locale;

public class YDate extends YFCDate {
	
	private static String OLD_SMALL_XML_DATE_FORMAT = "yyyyMMdd";
	private static String SMALL_XML_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Created once when the class loads, and the getters below return these same shared instances.
	 */
	private static YDate _highDate = new YDateImmutableImpl("2500-01-01");
	private static YDate _lowDate = new YDateImmutableImpl(YFCDateUtils.LOW_TIME.getTime());
	private static YDate _nullDate = new YDateImmutableImpl("2400-01-01");
		
	public boolean isMutable()
	{
		return false;
	}

	public static YDate newMutableDate()
	{
		return newMutableDate(System.currentTimeMillis());
	}

	public static YDate newDate()
	{
		return newDate(System.currentTimeMillis());
	}

	public static YDate newMutableDate(YDate oDate, int nOffsetDays)
	{
		long newTime = 0L;
		// A null base date means the offset is counted from the current moment.
		if (oDate == null)
			newTime = offsetlong(YDate.newDate(), nOffsetDays);
		else
			newTime = offsetlong(oDate, nOffsetDays);
		return newMutableDate(newTime);
	}

	public static YDate newDate(YDate oDate, int nOffsetDays)
	{
		long newTime = 0L;
		// With a zero offset, an existing YDateImmutableImpl is returned as it is rather than
		// copied.
		if ((nOffsetDays == 0) && (oDate != null) && ((oDate instanceof YDateImmutableImpl))) {
			return oDate;
		}
		if (oDate == null)
			newTime = offsetlong(YDate.newDate(), nOffsetDays);
		else
			newTime = offsetlong(oDate, nOffsetDays);
		return newDate(newTime);
	}

	public static YDate newMutableDate(long aTime)
	{
		return new YDateMutableImpl(aTime);
	}

	public static YDate newDate(long aTime)
	{
		return new YDateImmutableImpl(aTime);
	}

	public static YDate newMutableDate(String sDate)
	{
		return new YDateMutableImpl(sDate);
	}

	public static YDate newDate(String sDate)
	{
		return new YDateImmutableImpl(sDate);
	}

	public static YDate newDate(Date oDate) {
		// A null SQL date maps to null instead of throwing.
		if (oDate == null) {
			return null;
		}
		return newDate(oDate.getTime());
	}

	public static YDate newMutableDate(Date oDate) {
		if (oDate == null) {
			return null;
		}
		return newMutableDate(oDate.getTime());
	}

	public static YDate getHighDate()
	{
		return _highDate;
	}

	public static YDate getLowDate()
	{
		return _lowDate;
	}

	  public static YDate getNullDate()
	  {
	    return _nullDate;
	  }

	public boolean lte(YDate d)
	{
		// Inclusive comparisons on the full millisecond value, so two dates that differ only in
		// time of day are not equal.
		if ((before(d)) || (equals(d))) {
			return true;
		}
		return false;
	}

	public boolean gte(YDate d)
	{
		if ((after(d)) || (equals(d))) {
			return true;
		}
		return false;
	}

	protected YDate()
	{
		this(System.currentTimeMillis());
	}

	protected YDate(java.util.Date aDate)
	{
		this(aDate.getTime());
	}

	protected YDate(long aMillis)
	{
		super(aMillis, true);
	}

	protected YDate(String sDateStr)
	{
		// Parses with the default format choice, then calls setBeginOfDay on the parsed value.
		this(sDateStr, (String)null);
		setBeginOfDay();
	}

	protected YDate(String sDateStr, String format)
	{
		// Starts from the current time, which updateDate then replaces through setTime.
		this();
		
		updateDate(sDateStr, format, (ULocale)null);
	}

	private static long offsetlong(YDate oDate, int nOffsetBy)
	{
		Calendar oCal = Calendar.getInstance();

		oCal.setTime(oDate);
		
		// Field 6 is DAY_OF_YEAR, so the add rolls over into the month and year; the last day of a
		// year plus 1 gives the first day of the next year.
		oCal.add(6, nOffsetBy);
		return oCal.getTime().getTime();
	}

	private void updateDate(String aStrDate, String inFormat, ULocale lcl)
	{
		if (inFormat == null)
		{
			inFormat = SMALL_XML_DATE_FORMAT;
			// An eight-digit string with no separators is read in the compact form.
			if(aStrDate.indexOf("-")==-1)
			{
				inFormat = OLD_SMALL_XML_DATE_FORMAT;
			}
		}

		SimpleDateFormat formatter = new SimpleDateFormat(inFormat);
		
		java.util.Date oDate = null;
		try
		{
			// A parse failure is logged and leaves oDate null, which then becomes YFCException
			// YFC0004.
			oDate = formatter.parse(aStrDate);
		} catch (ParseException ex) {
			ConfiguratorLogger.error(getClass(), ex.getMessage(), ex);
		}
		if (oDate == null)
		{
			throw new YFCException("YFC0004");
		}

		setTime(getMillisWithoutTime(oDate));
	}

	private long getMillisWithoutTime(java.util.Date oDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(oDate);
		// Fields 14, 13, 12 and 11 are MILLISECOND, SECOND, MINUTE and HOUR_OF_DAY, so the result
		// is midnight of the same day in the default time zone.
		cal.set(14, 0);
		cal.set(13, 0);
		cal.set(12, 0);
		cal.set(11, 0);

		return cal.getTime().getTime();
	}

	public String getString()
	{
		if (YFCDate.isBCMode()) {
			return getString("yyyyMMdd'T'HH:mm:ss", (ULocale)null);
		}
		return getString(SMALL_XML_DATE_FORMAT, (ULocale)null);
	}

	public String getString(String str)
	{
		return getString(str, (ULocale)null);
	}

	public String getString(String aOutFormat, ULocale aLcl)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(aOutFormat);

		try
		{
			// An IllegalArgumentException raised while formatting becomes YFCException YFC0004,
			// carrying the format string.
			String retVal = formatter.format(this);
			return retVal;
		} catch (IllegalArgumentException ex) {
		}
		throw new YFCException("YFC0004", aOutFormat);
	}

	public String getString(String aOutFormat, Locale aLcl)
	{
		return getString(aOutFormat, ULocale.forLocale(aLcl));
	}

	public boolean equals(YDate other) {
		// Compares only milliseconds, whatever the implementation class; null is never equal.
		return other == null ? false : getTime() == other.getTime();
	}

	public boolean equals(Object other)
	{
		if ((other instanceof YDate)) {
			return equals((YDate)other);
		}
		return super.equals(other);
	}

	public void changeDate(int aDays)
	{
		Calendar calendar = Calendar.getInstance();
		java.util.Date dt = calendar.getTime();

		calendar.setTime(this);
		// Moves this date in place by whole calendar days; a negative aDays moves it back.
		calendar.add(6, aDays);
		setTime(calendar.getTime().getTime());
		calendar.setTime(dt);
	}

	public int hashCode()
	{
		// Folds the 64-bit millisecond value into 32 bits by XORing its high and low halves, which
		// keeps it consistent with equals(YDate).
		int i = (int)(getTime() ^ getTime() >>> 32);
		return i;
	}

	public YDate(boolean aIgnoreTime)
	{
		super(aIgnoreTime);
	}

	public YDate(String aStrDate, YFCLocale aLocale)
	{
		super(aStrDate, aLocale);
	}

	public YDate(String aStrDate, YFCLocale aLocale, boolean aIgnoreTime)
	{
		super(aStrDate, aLocale, aIgnoreTime);
	}

	public YDate(String aStrDate, String inFormat, boolean aIgnoreTime)
	{
		super(aStrDate, inFormat, aIgnoreTime);
	}

	public YDate(long aMillis, boolean aIgnoreTime)
	{
		super(aMillis, aIgnoreTime);
	}

	public YDate(Date aDate, boolean aIgnoreTime)
	{
		super(aDate, aIgnoreTime);
	}
}
