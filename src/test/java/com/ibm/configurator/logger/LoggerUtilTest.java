/*
 * Checks that LoggerUtil.getLogLevel maps level names to log4j levels regardless of letter case,
 * including the custom TimerLevel.TIMER, and that TIMER ranks between DEBUG and INFO.
 */
package com.ibm.configurator.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.junit.Test;

public class LoggerUtilTest {

	@Test
	public void mapsTheLevelNamesOfTheLoggerEndpoint() {
		assertEquals(Level.DEBUG, LoggerUtil.getLogLevel("debug"));
		assertEquals(TimerLevel.TIMER, LoggerUtil.getLogLevel("Timer"));
		// An unknown name gives null, not a default level.
		assertNull(LoggerUtil.getLogLevel("VERBOSE"));
		// TIMER lines show at DEBUG and TIMER, not at INFO.
		assertTrue(Level.DEBUG.toInt() < TimerLevel.TIMER.toInt() && TimerLevel.TIMER.toInt() < Level.INFO.toInt());
	}
}
