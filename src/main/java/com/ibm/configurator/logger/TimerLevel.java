package com.ibm.configurator.logger;

import org.apache.log4j.Level;

/**
 * Log level for timing lines (beginTimer/endTimer). It sits between DEBUG and INFO, so a request
 * at TIMER or DEBUG sees the timings and one at INFO does not.
 */
public class TimerLevel extends Level {

	private static final long serialVersionUID = 1L;

	/**
	 * 15000 sits between DEBUG (10000) and INFO (20000); 7 is the syslog value log4j also gives
	 * DEBUG.
	 */
	public static final Level TIMER = new TimerLevel(15000, "TIMER", 7);

	protected TimerLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}
}
