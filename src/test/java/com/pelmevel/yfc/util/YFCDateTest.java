/*
 * Checks which strings YFCDate.getYFCDate accepts: a timestamp with milliseconds and offset, taken
 * as that exact instant, and a bare date, taken as midnight in the default time zone. A timestamp
 * without offset, month 13 and trailing text each throw YFCException with ErrorCode YFC0004.
 */
package com.pelmevel.yfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

public class YFCDateTest {

	@Test
	public void acceptsTheDocumentedConfigurationDateFormats() {
		// 10:15:30.250 at +01:00 is 09:15:30.250 UTC.
		assertEquals(1709630130250L, YFCDate.getYFCDate("2024-03-05T10:15:30.250+01:00").getYTimestamp().getTime());

		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2024, Calendar.MARCH, 5);
		assertEquals(day.getTimeInMillis(), YFCDate.getYFCDate("2024-03-05").getTime());
	}

	@Test
	public void rejectsOtherInputWithYFC0004() {
		for (String bad : new String[] { "2024-03-05T10:15:30", "2024-13-05", "2024-03-05 extra" }) {
			try {
				YFCDate.getYFCDate(bad);
				fail("accepted " + bad);
			} catch (YFCException e) {
				assertEquals("YFC0004", e.getAttribute("ErrorCode"));
			}
		}
	}
}
