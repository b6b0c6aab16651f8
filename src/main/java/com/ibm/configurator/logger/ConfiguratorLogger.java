package com.ibm.configurator.logger;

import com.ibm.configurator.logger.context.LoggerContext;
import com.ibm.configurator.logger.context.LoggerContextHolder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This Class handles all the logging operation and formatting for framework
 * 
 *  
 */
public class ConfiguratorLogger {
	// Loggers cached per "className:orgCode"
	public static Map<String, Logger> loggers = null;

	static {
		// The cache exists once the class is loaded; updateLoggerLevels reads it without a null
		// check, so it must not be cleared to null.
		initLoggerMap();
	}

	/**
	 * Initializes the logger cache
	 */
	protected static void initLoggerMap() {
		loggers = new ConcurrentHashMap<String, Logger>();
	}

	/**
	 * This method gets the current Orgcode
	 * 
	 * @return the string representing current orgcode
	 */
	private static String getCurrentOrgCode() {
		String orgCode = null;
		LoggerContext lc = LoggerContextHolder.get();
		if (lc != null) {
			orgCode = lc.getOrgCode();
		}

		return orgCode;
	}

	/**
	 * This method gets the current log level set at the LoggerContextHolder
	 * 
	 * @return the string representing how the log would occur
	 */
	private static String getCurrentLogLevel(Class clazz) {
		// INFO applies only when no LoggerContext is bound; a bound context with a blank level
		// falls back to the class logger's effective level instead.
		String logLevel = "INFO";
		LoggerContext lc = LoggerContextHolder.get();
		if (lc != null) {
			logLevel = lc.getLogLevel();
			if (logLevel == null || logLevel.trim().length() == 0) {
				// The fallback asks log4j for the effective level, which inherits from ancestors
				// up to the root, so an updateLoggerLevels call on this tenant changes the result
				// here.
				Logger log = getLogger(clazz);
				Level level = log.getEffectiveLevel();
				logLevel = level.toString();
				if (logLevel == null || logLevel.trim().length() == 0) {
					logLevel = "INFO";
				}
			}
		}
		return logLevel;
	}

	/**
	 * This method returns the current api name from Logger context
	 * 
	 * @return String that represents api name
	 */
	private static String getCurrentApiName() {
		String apiName = null;
		LoggerContext lc = LoggerContextHolder.get();
		if (lc != null) {
			apiName = lc.getApiName();
		}

		return apiName;
	}

	/**
	 * Api to check if the logging is enabled for a given class
	 * 
	 * @param clazz
	 *            The target class for which logging is to be checked e.g:
	 *            ConfiguratorLogger
	 * @param level
	 *            The level of the logging that one wants to check.e.g: TRACE,
	 *            DEBUG. See Level in log4j
	 * @return true if logging is enabled else false is returned.
	 */
	public static boolean isLoggingEnabled(Class clazz, Level level) {
		boolean enabled = false;
		Logger log = getLogger(clazz);
		if (log != null) {
			// This consults only log4j configuration, not the LoggerContext level that canLog
			// applies, so it can differ from whether a message is actually written.
			enabled = log.isEnabledFor(level);
		}
		return enabled;
	}

	/**
	 * Helper method to return the formatted string of the current time stamp
	 * 
	 * @return the formatted string of the time stamp
	 */
	private static String getFormattedCurrentTime() {
		// A new SimpleDateFormat per call avoids sharing one across threads, since that class
		// keeps mutable state while formatting.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
				.format(System.currentTimeMillis());
		return date;
	}

	/**
	 * API to check whether the logging is to be done or not.
	 * 
	 * @param clazz
	 *            The target class for which logging is to be checked e.g:
	 *            ConfiguratorLogger
	 * @param level
	 *            The level of the logging that one wants to check.e.g: TRACE,
	 *            DEBUG. see Level in log4j.
	 * @return true if logging is to be done else false
	 */
	private static boolean canLog(Class clazz, Level level) {
		// The context level, not the log4j logger level, decides whether anything is written; an
		// unparseable level name becomes OFF, which lets only OFF-or-higher requests through
		// because the test compares raw log4j integers.
		Level currLevel = LoggerUtil.getLogLevel(getCurrentLogLevel(clazz));
		if (currLevel == null) {
			currLevel = Level.OFF;
		}
		// Higher integers mean more severe in log4j, so with a context level of WARN, ERROR
		// (40000) passes against WARN (30000) while DEBUG (10000) is dropped.
		return (level.toInt() >= currLevel.toInt());
	}

	/**
	 * Returns a formatted string of the errorlog that is to be logged
	 * 
	 * @param message
	 *            The error message to be formatted
	 * @return the formatted string containing the error message
	 */
	private static String getFormattedErrorLog(String message) {
		// Every message is prefixed with the API name and org code, which print as "null" when no
		// context is bound, e.g. "[API: null:null] text".
		return "[API: " + getCurrentApiName() + ":" + getCurrentOrgCode()
				+ "] " + message;
	}

	/**
	 * Logs the method entry trace for a given method.
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param method
	 *            The name of the method for which trace is to be logged e.g: abc
	 * @param args
	 *            The arguments that need to be in the logging against method
	 *            entry trace e.g: "a1", "a2" etc
	 */
	public static void entryTrace(Class clazz, String method, Object[] args) {
		if (canLog(clazz, Level.TRACE)) {
			Logger log = getLogger(clazz);
			StringBuffer argStr = new StringBuffer();

			// Each argument, null included, is followed by a comma, so args {"a1", null} render as
			// "a1,null,".
			if (args != null && args.length > 0) {
				for (Object o : args) {
					argStr.append(o).append(",");
				}
			}

			log.trace(getFormattedErrorLog("Entering " + method
					+ ", Arguments: " + argStr.toString()));
		}
	}

	/**
	 * Logs the method exit trace for a given method.
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param method
	 *            The name of the method for which trace is to be logged e.g:
	 *            abc
	 * @param returnObj
	 *            The object that to be printed as the parameter to method exit
	 *            trace e.g: null, Batch Object, String etc
	 */
	public static void exitTrace(Class clazz, String method, Object returnObj) {
		if (canLog(clazz, Level.TRACE)) {
			Logger log = getLogger(clazz);

			log.trace(getFormattedErrorLog("Exiting " + method + ", Return : "
					+ returnObj));
		}
	}

	/**
	 * Logs the method entry trace for a given method. This is to be called if
	 * no arguments to the method need to be logged.
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param method
	 *            The name of the method for which trace is to be logged e.g:
	 *            abc
	 */
	public static void entryTrace(Class clazz, String method) {
		if (canLog(clazz, Level.TRACE)) {
			Logger log = getLogger(clazz);

			log.trace(getFormattedErrorLog("Entering " + method));
		}
	}

	/**
	 * Logs the method exit trace for a given method.This is to be called if no
	 * arguments to the method need to be logged.
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param method
	 *            The name of the method for which trace is to be logged e.g:
	 *            abc
	 */
	public static void exitTrace(Class clazz, String method) {
		if (canLog(clazz, Level.TRACE)) {
			Logger log = getLogger(clazz);

			log.trace(getFormattedErrorLog("Exiting " + method));
		}
	}

	/**
	 * Begin timer time logging. Handles the actual logging
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param block
	 *            the target block for which timer is to be enabled
	 */
	public static void beginTimer(Class clazz, String block) {
		// TimerLevel.TIMER goes through the same integer comparison as the standard levels, so
		// whether timer lines appear depends on where its value sits among them.
		if (canLog(clazz, TimerLevel.TIMER)) {
			Logger log = getLogger(clazz);
			log.log(
					TimerLevel.TIMER,
					getFormattedErrorLog("START TIME [" + block + "]:"
							+ getFormattedCurrentTime()));
		}
	}

	/**
	 * End timer time logging. Handles the actual logging
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param block
	 *            the target block for which timer is to be enabled
	 */
	public static void endTimer(Class clazz, String block) {
		if (canLog(clazz, TimerLevel.TIMER)) {
			Logger log = getLogger(clazz);
			log.log(
					TimerLevel.TIMER,
					getFormattedErrorLog("END TIME [" + block + "]:"
							+ getFormattedCurrentTime()));
		}
	}

	/**
	 * Handles error logging for a given class
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the target message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	public static void error(Class clazz, String message, Throwable t) {
		if (canLog(clazz, Level.ERROR)) {
			Logger log = getLogger(clazz);
			if (t != null) {
				log.error(getFormattedErrorLog(message), t);
			} else {
				log.error(getFormattedErrorLog(message));
			}
		}
	}

	/**
	 * Handles error logging for a given class, when no exceptions are to be
	 * logged
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the target message to be logged
	 */
	public static void error(Class clazz, String message) {
		error(clazz, message, null);
	}

	/**
	 * Handles debug logging for a given class
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the target message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	public static void debug(Class clazz, String message, Throwable t) {
		if (canLog(clazz, Level.DEBUG)) {
			Logger log = getLogger(clazz);

			if (t != null) {
				log.debug(getFormattedErrorLog(message), t);
			} else {
				log.debug(getFormattedErrorLog(message));
			}
		}
	}

	/**
	 * Handles debug logging for a given class, when no exceptions are to be
	 * logged
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the target message to be logged
	 */
	public static void debug(Class clazz, String message) {
		debug(clazz, message, null);
	}

	/**
	 * Handles info logging for a given class
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the information message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	public static void info(Class clazz, String message, Throwable t) {
		if (canLog(clazz, Level.INFO)) {
			Logger log = getLogger(clazz);

			if (t != null) {
				log.info(getFormattedErrorLog(message), t);
			} else {
				log.info(getFormattedErrorLog(message));
			}
		}
	}

	/**
	 * Handles info logging for a given class, when no exceptions are to be
	 * logged
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the information message to be logged
	 */
	public static void info(Class clazz, String message) {
		info(clazz, message, null);
	}

	/**
	 * Handles fatal logging for a given class
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the fatal message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	public static void fatal(Class clazz, String message, Throwable t) {
		if (canLog(clazz, Level.FATAL)) {
			Logger log = getLogger(clazz);
			if (t != null) {
				log.fatal(getFormattedErrorLog(message), t);
			} else {
				log.fatal(getFormattedErrorLog(message));
			}
		}
	}

	/**
	 * Handles fatal logging for a given class, when no exceptions are to be
	 * logged
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the fatal message to be logged
	 */
	public static void fatal(Class clazz, String message) {
		fatal(clazz, message, null);
	}

	/**
	 * Handles warning logging for a given class
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the warning message to be logged
	 * @param t
	 *            the exception to be logged
	 */
	public static void warn(Class clazz, String message, Throwable t) {
		if (canLog(clazz, Level.WARN)) {
			Logger log = getLogger(clazz);
			if (t != null) {
				log.warn(getFormattedErrorLog(message), t);
			} else {
				log.warn(getFormattedErrorLog(message));
			}
		}
	}

	/**
	 * Handles warning logging for a given class, when no exceptions are to be
	 * logged
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @param message
	 *            the warning message to be logged
	 */
	public static void warn(Class clazz, String message) {
		warn(clazz, message, null);
	}

	/**
	 * Creates the Logger object for ConfiguratorLogger instance
	 * 
	 * @param clazz
	 *            the target class that is to be logged e.g: ConfiguratorLogger
	 * @return Logger instance for the given class
	 */
	private static Logger getLogger(Class clazz) {
		// Keys combine the class name with the current org code, so one class gets a separate
		// cache entry per tenant; with no context the key ends in ":" with an empty tenant.
		String tenant = getCurrentOrgCode();
		if (tenant == null) {
			tenant = "";
		}
		Logger log = null;
		// A null class yields a null Logger; isLoggingEnabled copes with that, but the logging
		// methods would call methods on null.
		if (loggers != null && clazz != null) {
			log = loggers.get(clazz.getName() + ":" + tenant);
			if (log == null) {
				// Logger.getLogger returns the same log4j instance for a class regardless of
				// tenant, so every tenant's key for a class points at one shared Logger and a
				// level set through one tenant is seen by all.
				log = Logger.getLogger(clazz);
				// The map is a concurrent map filled on first use by any calling thread.
				loggers.put(clazz.getName() + ":" + tenant, log);
			}
		}
		return log;
	}

	/**
	 * Used to update logger level
	 * 
	 * @param newLevel
	 *            The new level to be set against the logger
	 */
	public static void updateLoggerLevels(Level newLevel) {
		String tenant = getCurrentOrgCode();
		if (tenant == null) {
			tenant = "";
		}
		// The root logger level is changed for every tenant, not only the current one, before the
		// tenant-matched cached loggers are updated.
		LogManager.getRootLogger().setLevel(newLevel);
		Iterator<String> itr = loggers.keySet().iterator();
		String key = null;
		while (itr.hasNext()) {
			key = itr.next();
			// The suffix test matches the tenant part of "className:orgCode"; with an empty tenant
			// it matches only keys ending in a bare ":".
			if (key.endsWith(":" + tenant)) {
				Logger logger = loggers.get(key);
				// Only loggers already cached for this tenant get the explicit level; classes not
				// yet looked up keep inheriting from the root.
				logger.setLevel(newLevel);
			}
		}
	}

	/**
	 * Return whether debug level is enabled or not.
	 * 
	 * @param clazz
	 *            The target class that is to be logged e.g: ConfiguratorLogger
	 * @return true if the logging has to be done else false.
	 */
	public static boolean isDebugEnabled(Class clazz) {
		// Both checks must pass: the log4j logger must be enabled for DEBUG and the context level
		// must allow it. The non-short-circuit & means canLog runs even when the first check is
		// false.
		return (isLoggingEnabled(clazz, Level.DEBUG) & canLog(clazz,
				Level.DEBUG));
	}
}
