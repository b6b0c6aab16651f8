/*
 * Checks Utils.isItemExpired against pairs of start and end times in milliseconds, at a
 * configuration time of 1000.
 */
package com.ibm.configurator.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void itemIsExpiredOutsideItsDatesAtTheConfigurationDate() {
		Timestamp at = new Timestamp(1000L);
		assertFalse(Utils.isItemExpired(0L, 0L, at));
		// Bounds equal to the configuration time still count as in range, so the check includes
		// both ends.
		assertFalse(Utils.isItemExpired(1000L, 1000L, at));
		// A start of 1001 lies after the time and an end of 999 lies before it; either one expires
		// the item, while an end of 0 does not, so 0 there means no end.
		assertTrue(Utils.isItemExpired(1001L, 0L, at));
		assertTrue(Utils.isItemExpired(0L, 999L, at));
		// Without a configuration date the current time counts.
		assertTrue(Utils.isItemExpired(0L, 999L, null));
	}
}
