package com.pelmevel.yfc.util;

import com.ibm.configurator.common.Utils;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.Date;

public class YFCTimeZone {

	protected YFCTimeZone() {
	}
	// Offset from GMT as a string in +HH:MM or -HH:MM form, or Z for GMT
	private String timeZoneStr = null;

	// Offset hours and minutes from GMT
	private int hrs = 0;
	private int mins = 0;

	private TimeZone usrTimeZone;

	// Constructors
	public YFCTimeZone(String s) {
		timeZoneStr = s;
	}

	public YFCTimeZone(TimeZone aTz) {
		usrTimeZone = aTz;
		updateYFCTimeZone(this, Calendar.getInstance(aTz));
	}

	public YFCTimeZone(TimeZone aTz, Date oDate) {
		usrTimeZone = aTz;
		Calendar calWrapper = Calendar.getInstance(aTz);
		calWrapper.setTime(oDate);
		updateYFCTimeZone(this, calWrapper);
	}

	public YFCTimeZone(YFCLocale aLcl) {
		TimeZone tz = TimeZone.getTimeZone(aLcl.getTimezone());
		usrTimeZone = tz;
		updateYFCTimeZone(this, Calendar.getInstance(tz));
	}

	public YFCTimeZone(YFCLocale aLcl, Date oDate) {
		TimeZone tz = TimeZone.getTimeZone(aLcl.getTimezone());
		usrTimeZone = tz;
		Calendar calWrapper = Calendar.getInstance(tz);
		calWrapper.setTime(oDate);
		updateYFCTimeZone(this, calWrapper);
	}

	/* Converts a date given in this time zone to the
	 * time zone of the default locale, before it is written
	 * to the database
	 */

	public void adjustFromTimeZone(YFCDate aDate) {
		convertUserDateToDBDate(getTimeZone(YFCLocale.getDefaultLocale()), aDate);
	}

	/* This function returns the offset of the current
	 * time zone from GMT in +HH:MM or -HH:MM format
	 */

	public static String getInstallationTimeZone(YTimestamp t) {

		String timeDiff = null;
		Calendar defaultCalWrapper = Calendar.getInstance(getTimeZone(YFCLocale.getDefaultLocale()));
		defaultCalWrapper.setTime(t);
		// This reads the offset from a calendar in the default locale's zone at the instant t.
		double offset = (defaultCalWrapper.get(Calendar.ZONE_OFFSET) + defaultCalWrapper.get(Calendar.DST_OFFSET))
		/ 3600000.0;
		int hour = (defaultCalWrapper.get(Calendar.ZONE_OFFSET) + defaultCalWrapper.get(Calendar.DST_OFFSET))
		/ 3600000;
		Double dbl = new Double(60 * (offset - hour));
		int min = dbl.intValue();
		// Minutes come out negative for zones west of GMT. They are flipped back to positive so
		// the formatter prints them without a second sign.
		min = hour > 0 ? min : -1 * min;

		timeDiff = formatHourMin(hour, min);

		return timeDiff;
	}

	/**
	 * Builds the sign, then a two digit hour, then a colon and the minutes, for example (5, 30)
	 * gives "+05:30" and (-3, 30) gives "-03:30". A negative min is printed as it stands.
	 */
	private static String formatHourMin(int hour, int min) {
		// Make the hour 2 digit
		StringBuilder buff = new StringBuilder(6);
		if (hour >= 0) {
			buff.append('+');
		} else {
			buff.append('-');
			hour = -hour;
		}
		if (hour < 10) {
			buff.append('0');
		}
		buff.append(hour);
		buff.append(':');
		if (min < 10) {
			buff.append('0');
		}
		buff.append(min);
		return buff.toString();
	}

	/**
	 * Shifts aDate by the gap between this zone's string offset and the installation zone's
	 * offset. With "+05:30" and an installation at +01:00 it adds 4 hours and 30 minutes.
	 */
	public void adjustToTimeZone(YFCDate aDate) {

		// Get Zone hours and minutes
		int hours = getZoneHours();
		int minutes = getZoneMinutes();

		// Set the hours and minutes
		YFCDateUtils.addHours(aDate, hours);
		YFCDateUtils.addMinutes(aDate, minutes);
	}

	public void adjustToTimeZone(TimeZone tz, YFCDate aDate) {
		convertDBDateToUserDate(tz, aDate);
	}

	private void convertDBDateToUserDate(TimeZone tz, YFCDate aDate) {

		// Get the user's calendar
		Calendar userTzCalWrapper = null;
		Calendar installTzCalWrapper = Calendar.getInstance(getTimeZone(YFCLocale.getDefaultLocale()));
		installTzCalWrapper.setTime(aDate);

		userTzCalWrapper = Calendar.getInstance(tz);
		userTzCalWrapper.setTime(installTzCalWrapper.getTime());

		// Set the time in the user's time zone
		aDate.setTime(userTzCalWrapper.getTimeInMillis()
				+ userTzCalWrapper.get(Calendar.ZONE_OFFSET) + userTzCalWrapper.get(Calendar.DST_OFFSET)
				- installTzCalWrapper.get(Calendar.ZONE_OFFSET) - installTzCalWrapper.get(Calendar.DST_OFFSET));
	}

	/**
	 * return the offset from GMT as an array of hours and minutes
	 */
	private int[] getOffsetFromGMT() {
		// This method and the string branch below need timeZoneStr, which only the string
		// constructor or updateYFCTimeZone sets.
		if (timeZoneStr == null) {
			throw new YFCException("YFC0004");
		}
		String sign = timeZoneStr.substring(0, 1);
		int hourOffsetFromGMT = 0;
		int minuteOffsetFromGMT = 0;
		// Z means GMT, so the offset stays zero
		if ("Z".equals(sign)) {
		} else if ("+".equals(sign) || "-".equals(sign)) {
			int iSign = "-".equals(sign) ? -1 : 1;
			// The string must have at least three characters after a sign, or substring throws.
			// Characters 1 to 2 hold the hours, and everything from index 4 holds the minutes,
			// skipping the colon at index 3.
			String sHours = timeZoneStr.substring(1, 3);
			try {
				int hr = Integer.valueOf(sHours);
				hourOffsetFromGMT = hr * iSign;
			} catch (NumberFormatException ex) {
				// The YFCException is built but the NumberFormatException is what gets thrown.
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("Invalid Zone Hour", sHours);
				throw ex;
			}
			if (timeZoneStr.length() <= 3) {
			} else {
				String minutes = timeZoneStr.substring(4);
				try {
					int mn = Integer.valueOf(minutes);
					minuteOffsetFromGMT = mn * iSign;
				} catch (NumberFormatException ex) {
					YFCException yex = new YFCException("YFC0004");
					yex.setAttribute("Invalid Zone minutes", minutes);
					throw ex;
				}
			}
		} else {
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign", sign);
			throw ex;
		}
		return new int[]{hourOffsetFromGMT, minuteOffsetFromGMT};
	}

	private void convertUserDateToDBDate(TimeZone tz, YFCDate aDate) {

		// When the object was built from a TimeZone, the conversion goes through calendars.
		// Otherwise it uses the fixed offset parsed from timeZoneStr, which does not follow
		// daylight saving.
		if (usrTimeZone != null) {
			Calendar userCalWrapper = Calendar.getInstance(usrTimeZone);
			userCalWrapper.setTime(aDate);
			Calendar myCalWrapper = Calendar.getInstance(tz);
			myCalWrapper.setTime(userCalWrapper.getTime());
			aDate.setTime(myCalWrapper.getTimeInMillis()
					+ myCalWrapper.get(Calendar.ZONE_OFFSET) + myCalWrapper.get(Calendar.DST_OFFSET)
					- userCalWrapper.get(Calendar.ZONE_OFFSET) - userCalWrapper.get(Calendar.DST_OFFSET));
		} else {
			int[] offsetArray = getOffsetFromGMT();
			// Subtracting the offset moves a wall clock time in this zone to GMT, for example
			// 10:00 at "+05:30" becomes 04:30.
			YFCDateUtils.addHours(aDate, -offsetArray[0]);
			YFCDateUtils.addMinutes(aDate, -offsetArray[1]);

			// Set time zone to GMT
			Calendar gmtCalWrapper = Calendar.getInstance(TimeZone
					.getTimeZone("GMT"));
			gmtCalWrapper.setTime(aDate);

			Calendar myCalWrapper = Calendar.getInstance(tz);

			// Set the time in the system time zone
			myCalWrapper.setTime(gmtCalWrapper.getTime());
			aDate.setTime(myCalWrapper.getTimeInMillis()
					+ myCalWrapper.get(Calendar.ZONE_OFFSET) + myCalWrapper.get(Calendar.DST_OFFSET));
		}
	}

	private void adjustDateToTimeZone(TimeZone tz, YFCDate aDate, YFCDate oDate,
			boolean isFirstInvoke) {

		// Get the system calendar and adjust the date
		Calendar aCal = (Calendar) Calendar.getInstance(tz).clone();

		if (!isFirstInvoke)
			aCal.setTime(aDate);
		// Offset in hours as a fraction and as a truncated int; 60 times the difference gives
		// minutes. For +05:30, offset is 5.5, hour is 5 and min is 30.
		double offset = (aCal.get(Calendar.ZONE_OFFSET) + aCal
				.get(Calendar.DST_OFFSET)) / 3600000.0;
		int hour = (aCal.get(Calendar.ZONE_OFFSET) + aCal
				.get(Calendar.DST_OFFSET)) / 3600000;
		Double dbl = new Double(60 * (offset - hour));
		int min = dbl.intValue();
		int hrs = hour;
		int mins = min;
		// mins keeps the sign of the fractional part, so for -03:30 hrs is -3 and mins is -30. min
		// is flipped positive only for formatting, but when hour is 0 a positive half hour turns
		// negative.
		min = hour > 0 ? min : -1 * min;

		formatHourMin(hour, min);
		if (timeZoneStr == null) {
			throw new YFCException("YFC0004");
		}
		String sign = timeZoneStr.substring(0, 1);
		// Z means GMT, so the hours and minutes are left as they are
		if ("Z".equals(sign)) {
		} else if ("+".equals(sign) || "-".equals(sign)) {
			String sHours = timeZoneStr.substring(1, 3);
			try {
				int iSign = "-".equals(sign) ? -1 : 1;
				int hr = Integer.valueOf(sHours);
				hrs = iSign * hr - hrs;
			} catch (NumberFormatException ex) {
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("Invalid Zone Hour", sHours);
				throw ex;
			}
			if (timeZoneStr.length() <= 3) {
				mins = 0;
			} else {
				String minutes = null;
				minutes = timeZoneStr.substring(4);
				try {
					int iSign = "-".equals(sign) ? -1 : 1;
					int mn = Integer.valueOf(minutes);
					mins = iSign * mn - mins;
				} catch (NumberFormatException ex) {
					YFCException yex = new YFCException("YFC0004");
					yex.setAttribute("Invalid Zone minutes", minutes);
					throw ex;
				}
			}
		} else {
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign", sign);
			throw ex;
		}

		// The second pass runs with aCal set to the already shifted date, so the offset is read
		// again on that side of a daylight saving change. Then the shift is reapplied to the
		// untouched oDate instead of stacking on aDate.
		if (!isFirstInvoke) {
			YFCDateUtils.addHours(oDate, -1 * hrs);
			YFCDateUtils.addMinutes(oDate, -1 * mins);
			// Reset the time of the incoming date and exit
			aDate.setTime(oDate.getTime());
		} else {
			// Set the Hours and minutes
			YFCDateUtils.addHours(aDate, -1 * hrs);
			YFCDateUtils.addMinutes(aDate, -1 * mins);

			// Re-Adjust for Day light savings time
			adjustDateToTimeZone(tz, aDate, oDate, false);
		}
	}

	/* Checks if given time zone is installation time zone.
	 * @param timeZone
	 * @return boolean
	 */
	public static boolean isInstallTimeZone(String timeZone) {

        TimeZone systz = getTimeZone(YFCLocale.getSysYFCLocale());
        // A null name falls back to the JVM default zone. A zone with the same rules as the system
        // zone counts as the installation zone even when its ID differs.
        TimeZone tz = timeZone==null?TimeZone.getDefault():TimeZone.getTimeZone(timeZone);
        if(tz.hasSameRules(systz))
            return true;
        // When the rules differ, a string such as "+05:30" still matches if it equals the
        // installation offset string.
        return Utils.equals(timeZone, getInstallTimeZoneString());
	}

	/*
	 * Gets the installation timezone.
	 * @return String
	 */
	public static String getInstallTimeZoneString() {

		YFCTimeZone oInstallationTimeZone = null;
		oInstallationTimeZone = getInstallYFCTimeZone();

		return oInstallationTimeZone == null ? null : oInstallationTimeZone.toString();
	}

	/* Builds the installation time zone from the
	 * calendar of the system locale
	 */

	public static YFCTimeZone initInstallationTimeZone() {

		// The installation zone is rebuilt on every call from the system locale's current offset,
		// so it follows daylight saving.
		Calendar aCal = getInstallationCalendar();

		if (aCal == null)
			return null;

		YFCTimeZone installTimeZone = new YFCTimeZone();
		updateYFCTimeZone(installTimeZone, aCal);
		return installTimeZone;
	}

	/**
	 * @param hr the hrs to set
	 */
	private void setHours(int hr) {
		hrs = hr;
	}

	/**
	 * @return the hrs
	 */
	private int getHours() {
		return hrs;
	}

	/**
	 * @return the mins
	 */
	private int getMinutes() {
		return mins;
	}

	/**
	 * @param mn the mins to set
	 */
	private void setMinutes(int mn) {
		mins = mn;
	}

	/**
	 * @param s the timeZoneStr to set
	 */
	private void setTimeZoneStr(String s) {
		timeZoneStr = s;
	}

	/* Returns Back the number of hours
	 * that needs to be adjusted
	 */
	private int getZoneHours() {
		// The result may be out of step with getZoneMinutes for zones with mixed signs, because
		// hours and minutes are differenced separately.
		int installHours = getInstallYFCTimeZone().getHours();

		// For Z the negated installation hours are returned
		if ("Z".equals(getZoneSign()))
			return -installHours;

		String signStr = getZoneSign();
		String hour = timeZoneStr.substring(1, 3);

		try {
			int sign = "-".equals(signStr) ? -1 : 1;
			int hr = Integer.valueOf(hour);
			return sign * hr - installHours;
		} catch (NumberFormatException ex) {
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("Invalid Zone Hour", hour);
			throw ex;
		}
	}

	/* Returns Back the number of minutes
	 * that needs to be adjusted
	 */
	private int getZoneMinutes() {
		int installMin = getInstallYFCTimeZone().getMinutes();

		// For Z the negated installation minutes are returned
		if ("Z".equals(getZoneSign()))
			return -installMin;
		// A string of three characters or fewer, such as "+05", has no minutes part.
		if (timeZoneStr.length() <= 3)
			return 0;

		String signStr = getZoneSign();
		String minutes = null;

		minutes = timeZoneStr.substring(4);

		try {
			int sign = "-".equals(signStr) ? -1 : 1;
			int mn = Integer.valueOf(minutes);
			return sign * mn - installMin;
		} catch (NumberFormatException ex) {
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("Invalid Zone minutes", minutes);
			throw ex;
		}
	}

	/**
	 *Get the sign of the time zone string, which is Z, + or -
	 */
	private String getZoneSign() {
		if (timeZoneStr == null) {
			throw new YFCException("YFC0004");
		}
		String sign = timeZoneStr.substring(0, 1);
		// Only Z, + and - are accepted
		if ("Z".equals(sign)) {
		} else if ("+".equals(sign) || "-".equals(sign)) {
		} else {
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign", sign);
			throw ex;
		}
		return sign;
	}

	/**
	 *Get the installation YFCTimeZone Object 
	 */
	private static YFCTimeZone getInstallYFCTimeZone() {
		return initInstallationTimeZone();
	}

	/**
	 * Update the YFCTimeZone Object
	 */
	private static void updateYFCTimeZone(YFCTimeZone aTz, Calendar aCal) {
		// Same split of the zone plus daylight offset into hours and minutes as in
		// adjustDateToTimeZone. The unflipped signed values are stored, while the string gets the
		// formatted form.
		double offset = (aCal.get(Calendar.ZONE_OFFSET) + aCal
				.get(Calendar.DST_OFFSET)) / 3600000.0;
		int hour = (aCal.get(Calendar.ZONE_OFFSET) + aCal
				.get(Calendar.DST_OFFSET)) / 3600000;
		Double dbl = new Double(60 * (offset - hour));
		int min = dbl.intValue();
		int hrs = hour;
		int mins = min;
		min = hour > 0 ? min : -1 * min;

		try {
			String timeDiff = formatHourMin(hour, min);
			/* Set attributes in Installation Time zone object */
			aTz.setTimeZoneStr(timeDiff);
			aTz.setHours(hrs);
			aTz.setMinutes(mins);

		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}

	/**
	 * Get Installation Locale based calendar
	 */
	private static Calendar getInstallationCalendar() {

		YFCLocale asysLcl = YFCLocale.getSysYFCLocale();
		TimeZone lTz = getTimeZone(asysLcl);
		return Calendar.getInstance(lTz);
	}

	private static TimeZone getTimeZone(YFCLocale aLocale) {

		TimeZone lTz = null;
		if (aLocale != null) {
			lTz = TimeZone.getTimeZone(aLocale.getTimezone());
		}
		// The check catches only a null locale. For an unknown ID, ICU's getTimeZone typically
		// returns a GMT zone, not null.
		if (lTz == null) {
			lTz = TimeZone.getDefault();
		}
		return lTz;
	}

	@Override
	public String toString() {
		return timeZoneStr;
	}

	public static YTimestamp getInstallTimestamp(YTimestamp aDate, String aTimezone) {
		if(aDate==null){
			return null;
		}
		YTimestamp oDt = YTimestamp.newTimestamp(aDate.getTime());
		// The zone object is built at the timestamp's own instant, so its daylight offset matches
		// that date. The copy is then moved into the installation zone.
		YFCTimeZone oTz = new YFCTimeZone(TimeZone.getTimeZone(aTimezone),oDt);
		oTz.adjustFromTimeZone(oDt);
		return oDt;
	}

	public static YTimestamp getTimeZoneTimestamp(YTimestamp aDate, String aTimezone) {
		if(aDate==null){
			return null;
		}
		YTimestamp oDt = YTimestamp.newTimestamp(aDate.getTime());
		// The default locale's zone is fixed at oDt, then the copy is converted from the
		// installation zone into aTimezone.
		YFCTimeZone oTz = new YFCTimeZone(YFCLocale.getDefaultLocale(),oDt);
		oTz.adjustToTimeZone(TimeZone.getTimeZone(aTimezone),oDt);
		return oDt;
	}
}
