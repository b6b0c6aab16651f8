/*
 * Stores a cache key, a list of options and a last-modified time, all set only by the constructor;
 * the list reference is kept as given, so later changes to that list show through getOptions.
 */
package com.ibm.configurator.ddm.cache.impl;

import com.ibm.configurator.ddm.cache.CacheItem;
import com.ibm.configurator.ddm.dataobjects.Option;

import java.io.Serializable;
import java.util.List;

public class DefaultCacheItem implements CacheItem, Serializable {

	private static final long serialVersionUID = 4996820375695827415L;
	private Object key;
	/**
	 * Serializing this item succeeds only if this list and every Option in it are themselves
	 * serializable.
	 */
	private List<Option> options;
	private long lastModified;

	@Override
	public Object getKey() {
		return key;
	}

	@Override
	public List<Option> getOptions() {
		return options;
	}

	public DefaultCacheItem(Object key, List<Option> options, long lastModified) {
		this.key = key;
		this.options = options;
		this.lastModified = lastModified;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}
}
