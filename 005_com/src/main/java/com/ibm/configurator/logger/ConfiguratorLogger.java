/*
 * Static logging facade over log4j that gates each message on a level taken from the current
 * LoggerContext and prefixes it with that context's API name and org code. Each public logging
 * method first calls canLog, then fetches a log4j Logger through getLogger, which caches loggers
 * in the shared loggers map under the class name joined to the org code. The context is read from
 * LoggerContextHolder on every call, so the output depends on whichever context is current when
 * the method runs. updateLoggerLevels changes the root level and the levels of the cached loggers
 * that belong to the current org code.
 */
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

public class ConfiguratorLogger {
	/**
	 * Cache keyed by "className:orgCode". The map is concurrent, so getLogger and updateLoggerLevels
	 * may be called from several threads at once.
	 */
	public static Map<String,Logger> loggers = null;
	static {
		// Runs when the class loads, so the map exists before any static method can touch it.
		initLoggerMap();
	}

	/**
	 * Replaces the map with a new empty one, so every cached logger is dropped.
	 */
	protected static void initLoggerMap() {
		loggers = new ConcurrentHashMap<String,Logger>();	}

	/**
	 * Returns null when no context is current; getLogger maps that null to an empty org code.
	 */
	private static String getCurrentOrgCode(){
		String orgCode = null;
		LoggerContext lc = LoggerContextHolder.get();
		if(lc!=null){
			orgCode = lc.getOrgCode();
		}
		return orgCode;		
	}

	/**
	 * Falls back to "INFO" both when there is no context and when the context's level is null or
	 * blank.
	 */
	private static String getCurrentLogLevel(){
		String logLevel = "INFO";
		LoggerContext lc = LoggerContextHolder.get();
		if(lc!=null){
			logLevel = lc.getLogLevel();
			if(logLevel == null || logLevel.trim().length() == 0){
				logLevel = "INFO";
			}
		}
		return logLevel;		
	}

	private static String getCurrentApiName(){
		String apiName = null;
		LoggerContext lc = LoggerContextHolder.get();
		if(lc!=null){
			apiName = lc.getApiName();
		}
		return apiName;		
	}

	/**
	 * Checks only log4j's own level for the logger. It is false when clazz is null, because
	 * getLogger returns null in that case.
	 */
	public static boolean isLoggingEnabled(Class clazz, Level level){

		boolean enabled = false;
		Logger log = getLogger(clazz);
		if(log != null){
			enabled = log.isEnabledFor(level);
		}
		return enabled;
	}

	/**
	 * A new SimpleDateFormat is made on each call because that class is not thread-safe and must
	 * not be shared between threads.
	 */
	private static String getFormattedCurrentTime(){
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis());		  	        
		return date;
	}

	/**
	 * A second gate ahead of log4j's own level. If the context level is "WARN", ERROR passes
	 * (40000 >= 30000) and INFO (20000) does not. A name that LoggerUtil cannot map becomes OFF,
	 * the highest value, so nothing is logged.
	 */
	private static boolean canLog(Level level){
		Level currLevel = LoggerUtil.getLogLevel(getCurrentLogLevel());
		if(currLevel == null){
			currLevel = Level.OFF;
		}
		return level.toInt() >= currLevel.toInt();  
	}

	/**
	 * Used for every level, not only errors. With no context the prefix reads "[API: null:null] ".
	 */
	private static String getFormattedErrorLog(String message){
		return "[API: " + getCurrentApiName() + ":" + getCurrentOrgCode() + "] " + message;
	}

	/**
	 * clazz must be non-null, since getLogger returns null for it. Each argument is followed by a
	 * comma, so {"a", 5} gives "Arguments: a,5,", and null elements print as "null".
	 */
	public static void entryTrace(Class clazz, String method, Object[] args){
		if(ConfiguratorLogger.canLog(Level.TRACE)){
			Logger log = getLogger(clazz);
			StringBuffer argStr = new StringBuffer();
			if(args != null && args.length > 0){
				for(Object o : args){
					argStr.append(o).append(",");
				}
			}
			log.trace(getFormattedErrorLog("Entering " + method + ", Arguments: " + argStr.toString()));
		}
	}

	public static void exitTrace(Class clazz, String method, Object returnObj){
		if(ConfiguratorLogger.canLog(Level.TRACE)){
			Logger log = getLogger(clazz);
			log.trace(getFormattedErrorLog("Exiting " + method + ", Return : " + returnObj));
		}
	}


	public static void entryTrace(Class clazz, String method){
		if(ConfiguratorLogger.canLog(Level.TRACE)){
			Logger log = getLogger(clazz);
			log.trace(getFormattedErrorLog("Entering " + method));
		}
	}

	public static void exitTrace(Class clazz, String method){
		if(ConfiguratorLogger.canLog(Level.TRACE)){
			Logger log = getLogger(clazz);
			log.trace(getFormattedErrorLog("Exiting " + method));
		}
	}

	/**
	 * Logs only a wall-clock stamp; no duration is computed, so a START line and an END line are
	 * paired by their block name.
	 */
	public static void beginTimer(Class clazz, String block){
		if(ConfiguratorLogger.canLog(TimerLevel.TIMER)){
			Logger log = getLogger(clazz);		
			log.log(TimerLevel.TIMER, getFormattedErrorLog("START TIME [" + block + "]:" + getFormattedCurrentTime()));		
		}
	}
	public static void endTimer(Class clazz,  String block){

		if(ConfiguratorLogger.canLog(TimerLevel.TIMER)){
			Logger log = getLogger(clazz);		
			log.log(TimerLevel.TIMER, getFormattedErrorLog("END TIME [" + block + "]:" + getFormattedCurrentTime()));				  
		}
	}

	/**
	 * A null throwable logs the message alone, without a stack trace.
	 */
	public static void error(Class clazz,  String message, Throwable t){

		if(ConfiguratorLogger.canLog(Level.ERROR)){
			Logger log = getLogger(clazz);
			if(t!=null){
				log.error(getFormattedErrorLog(message), t);
			}else{
				log.error(getFormattedErrorLog(message));
			}
		}
	}

	public static void error(Class clazz,  String message){

		error(clazz, message, null);

	}

	public static void debug(Class clazz,  String message, Throwable t){

		if(ConfiguratorLogger.canLog(Level.DEBUG)){
			Logger log = getLogger(clazz);
			if(t!=null){
				log.debug(getFormattedErrorLog(message), t);
			}else{
				log.debug(getFormattedErrorLog(message));
			}
		}
	}

	public static void debug(Class clazz,  String message){
		debug(clazz, message, null);
	}

	public static void info(Class clazz,  String message, Throwable t){

		if(ConfiguratorLogger.canLog(Level.INFO)){
			Logger log = getLogger(clazz);
			if(t!=null){
				log.info(getFormattedErrorLog(message), t);
			}else{
				log.info(getFormattedErrorLog(message));
			}
		}
	}

	public static void info(Class clazz,  String message){
		info(clazz, message, null);
	}

	public static void fatal(Class clazz,  String message, Throwable t){

		if(ConfiguratorLogger.canLog(Level.FATAL)){
			Logger log = getLogger(clazz);
			if(t!=null){
				log.fatal(getFormattedErrorLog(message), t);
			}else{
				log.fatal(getFormattedErrorLog(message));
			}
		}
	}

	public static void fatal(Class clazz,  String message){
		fatal(clazz, message, null);
	}

	public static void warn(Class clazz,  String message, Throwable t){

		if(ConfiguratorLogger.canLog(Level.WARN)){
			Logger log = getLogger(clazz);
			if(t!=null){
				log.warn(getFormattedErrorLog(message), t);
			}else{
				log.warn(getFormattedErrorLog(message));
			}
		}
	}
	public static void warn(Class clazz,  String message){
		warn(clazz, message, null);
	}

	/**
	 * The key is the class name, a colon and the org code, e.g. "com.x.Foo:ORG1", or "com.x.Foo:"
	 * when there is no context. The get and put are not atomic, so two threads may both store an
	 * entry; log4j returns the same instance for a given class name, so the cached value ends up
	 * the same.
	 */
	private static Logger getLogger(Class clazz){
		String tenant = getCurrentOrgCode();

		if(tenant == null){
			tenant = "";
		}
		Logger log = null;
		if(loggers != null && clazz != null){
			log = loggers.get(clazz.getName() +":"+tenant);
			if(log==null){
				log = Logger.getLogger(clazz);
				loggers.put(clazz.getName() +":"+tenant, log);
			}
		}


		return log;		
	}
	public static void updateLoggerLevels(Level newLevel){

		String tenant = getCurrentOrgCode();
		if(tenant == null){
			tenant = "";
		}
		// The root level changes for every org code, not only the current one.
		LogManager.getRootLogger().setLevel(newLevel);

		// The concurrent map's iterator tolerates puts made by other threads during the loop. The
		// suffix test ":" + tenant matches only keys cached under exactly this org code.
		Iterator<String> itr = loggers.keySet().iterator();
		while(itr.hasNext()){
			String key = itr.next();
			if(key.endsWith(":" + tenant)){
				Logger logger = loggers.get(key);
				logger.setLevel(newLevel);
			}
		}
	}
	
	public static boolean isDebugEnabled(Class clazz) {
		// The non-short-circuit & evaluates both checks. DEBUG must pass both log4j's level and
		// the context gate.
		return ConfiguratorLogger.isLoggingEnabled(clazz, Level.DEBUG) & ConfiguratorLogger.canLog(Level.DEBUG);
	}
}
