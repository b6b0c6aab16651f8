/*
 * Keeps one LoggerContext per thread in a static ThreadLocal, so set, get and remove act only on
 * the calling thread's value.
 */
package com.ibm.configurator.logger.context;

public class LoggerContextHolder {	

	private static final ThreadLocal<LoggerContext> logContext = new ThreadLocal<LoggerContext>();
	
	public static void set(final LoggerContext lc) {
		logContext.set(lc);
	}
	
	public static void remove() {
		logContext.remove();
	}
	
	public static LoggerContext get() {
		return logContext.get();
	}
}
