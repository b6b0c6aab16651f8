/*
 * Extends the raw Map with access to the backing Ehcache cache, its name, its manager and a
 * statistics printout.
 */
package com.selnolia.api.cacheservice;

import java.io.PrintWriter;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * 
 * Interface for cache backed Map
 * 
 */
public interface CacheMap extends Map {

	Cache getCache();
	String getCacheName();
	CacheManager getCacheManager();
	void printStatistics(PrintWriter writer);
}
