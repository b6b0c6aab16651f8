package com.ibm.configurator.logger;

import org.apache.log4j.Level;

public class LoggerUtil {

	/**
	 * Maps a level name (OFF, FATAL, ERROR, WARN, INFO, TIMER, DEBUG, TRACE, ALL; any case) to its
	 * log4j level; null for a null or unknown name.
	 */
	public static Level getLogLevel(String levelName) {
		// TIMER is checked first because log4j's Level.toLevel knows only its built-in names and
		// would return null for it.
		if (TimerLevel.TIMER.toString().equalsIgnoreCase(levelName)) {
			return TimerLevel.TIMER;
		}
		return Level.toLevel(levelName, null);
	}
}
