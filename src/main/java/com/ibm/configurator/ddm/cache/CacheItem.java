package com.ibm.configurator.ddm.cache;

import com.ibm.configurator.ddm.dataobjects.Option;

import java.util.List;

/**
 * This is the interface definition of a cache item. You can implement this
 * interface to cache the list of options in any way you prefer.
 */
public interface CacheItem {

	/**
	 * Get the cache identifier using which this object can be retrieved from
	 * cache
	 */
	public Object getKey();

	/**
	 * Get the options associated with this cache item
	 */
	public List<Option> getOptions();

	/**
	 * Get the last modified time of this object in cache.
	 */
	public long getLastModified();
}
