/*
 * Adapts an Ehcache Cache to the raw java.util.Map interface by casting each key and value to
 * Serializable and wrapping pairs in Element objects. The no-argument constructor builds a fresh
 * cache under a generated name and registers it with the singleton CacheManager, while the other
 * constructor wraps an existing cache. Map operations read and write through getCache(), so the
 * wrapped cache is the only state. put and remove read the old element first so they can return
 * the prior value. A main method fills a map and prints where each entry is stored.
 */
package com.selnolia.api.cacheservice;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * Cache backed Map implementation. This implementation uses a configured
 * EHCache instance for backing.
 */
public class BaseCacheMap implements CacheMap {

	public static final String DEFAULT_INSTANCE_PREFIX = "default-instance";
	public static final int DEFAULT_MAX_NUM_MEM_ITEM = 1000;
	public static final boolean DEFAULT_OVERFLOW_TO_DISK = true;
	/**
	 * Eternal is true and both time-to-live and time-to-idle are 0, so entries never expire by
	 * time.
	 */
	public static final boolean DEFAULT_ETERNAL = true;
	public static final int DEFAULT_TIME_TO_LIVE = 0;
	public static final int DEFAULT_TIME_TO_IDLE = 0;
	public static final boolean DEFAULT_DISK_PERSISTENT = false;
	/**
	 * 2 * 60 = 120 seconds between runs of the disk expiry thread, passed as the last Cache
	 * constructor argument.
	 */
	public static final long DEFAULT_DISK_EXPIRY_THREAD_INTERVAL = 2 * 60;

	protected Cache cache = null;
	protected String cacheName = null;
	private static final AtomicLong INSTANCE_COUNTER = new AtomicLong();

	public BaseCacheMap() throws InstantiationException {
		// The name comes from the clock plus a per-process counter, so two maps created in the
		// same millisecond still get different names.
		this.cacheName = DEFAULT_INSTANCE_PREFIX + System.currentTimeMillis() + "-" + INSTANCE_COUNTER.incrementAndGet();
		// At most 1000 elements stay in memory; further entries overflow to a disk store that is
		// not kept across restarts.
		this.cache = new Cache(cacheName, 
				DEFAULT_MAX_NUM_MEM_ITEM,
			DEFAULT_OVERFLOW_TO_DISK, 
			DEFAULT_ETERNAL, 
			DEFAULT_TIME_TO_LIVE, DEFAULT_TIME_TO_IDLE,
			DEFAULT_DISK_PERSISTENT, DEFAULT_DISK_EXPIRY_THREAD_INTERVAL);
		// Adding the cache to the singleton manager initialises it; until then the cache is not
		// alive and get or put would fail.
		CacheManager.getInstance().addCache(this.cache);
	}

	/**
	 * @param cache
	 *            the backing cache
	 */
	public BaseCacheMap(Cache cache) throws InstantiationException {
		this.cache = cache;
		// Rejects a null cache before getName() is reached.
		if (this.cache == null)
			throw new InstantiationException("Cannot find the cache definition");
		this.cacheName = cache.getName();
	}

	/**
	 * @see java.util.Map#size()
	 */
	public int size() {
		// Counts elements in both the memory and disk stores.
		return getCache().getSize();
	}

	/**
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * @see java.util.Map#containsKey(Object)
	 */
	public boolean containsKey(Object key) {
		Element elem = null;
		try {
			// A key that is not Serializable fails the cast, and that failure, like any other, is
			// rethrown wrapped in RuntimeException.
			elem = getCache().get((Serializable) key);
			return (elem == null) ? false : true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see java.util.Map#containsValue(Object)
	 */
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("The operation is not supported in class: " + BaseCacheMap.class);
	}

	/**
	 * @see java.util.Map#get(Object)
	 */
	public Object get(Object key) {
		Element elem = null;
		try {
			elem = getCache().get((Serializable) key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A missing key and a key stored with a null value both return null.
		return (elem == null) ? null : elem.getValue();
	}

	/**
	 * @see java.util.Map#put(Object, Object)
	 */
	public Object put(Object key, Object value) {
		// The old element is fetched before the put so its value can be returned, at the cost of
		// an extra lookup.
		Element e = getCache().get((Serializable) key);
		// Key and value must both be Serializable; here a failed cast is not wrapped, unlike in
		// get.
		Element elem = new Element((Serializable) key, (Serializable) value);
		getCache().put(elem);
		return (e == null) ? null : e.getValue(); // return previous value if any
	}

	/**
	 * @see java.util.Map#remove(Object)
	 */
	public Object remove(Object key) {
		Element e = getCache().get((Serializable) key);
		getCache().remove((Serializable) key);
		return (e == null) ? null : e.getValue();
	}

	/**
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map map) {
		// Each entry goes through put one at a time, so if one cast fails the entries copied
		// before it stay in the cache.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object k = it.next();
			Object v = map.get(k);
			put(k, v);
		}
	}

	/**
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		getCache().removeAll();
	}

	/**
	 * @see java.util.Map#keySet()
	 */
	public Set keySet() {
		// Expired keys are filtered out, and the result is copied into a new HashSet, so changing
		// the set does not touch the cache.
		List l = getCache().getKeysWithExpiryCheck();
		Set s = new HashSet();
		s.addAll(l);
		return s;
	}

	/**
	 * @see java.util.Map#values()
	 */
	public Collection values() {
		List l = new ArrayList();
		// Values are gathered by looking up each key in turn, in the order of the key list, into a
		// new list.
		List k = getCache().getKeysWithExpiryCheck();
		for (int i = 0; i < k.size(); i++) {
			Serializable key = (Serializable) k.get(i);
			Element elem = getCache().get(key);
			l.add(elem.getValue());
		}
		return l;
	}

	/**
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet() {
		throw new UnsupportedOperationException("The operation is not supported in class: " + BaseCacheMap.class);
	}

	/**
	 * @see java.util.Map#equals(Object)
	 */
	public boolean equals(Object o) {
		// Equality and hashing are delegated to the backing cache, so two maps are equal only when
		// they share the same backing cache.
		if (this == o)
			return true;
		return (o instanceof BaseCacheMap) && getCache().equals(((BaseCacheMap) o).getCache());
	}

	public Cache getCache() {
		return this.cache;
	}

	public String getCacheName() {
		return this.cacheName;
	}

	public int hashCode() {
		// Hashing the backing cache keeps hashCode consistent with equals.
		return getCache().hashCode();
	}

	public CacheManager getCacheManager() {
		return getCache().getCacheManager();
	}

	public void printStatistics(PrintWriter writer) {
		writer.println("Name: " + getCache().getName());
		writer.println("Status: " + getCache().getStatus());
		writer.println("MaxElementsInMemory: " + getCache().getCacheConfiguration().getMaxElementsInMemory());
		writer.println("DiskPersistent: " + getCache().getCacheConfiguration().isDiskPersistent());
		writer.println("Size: " + getCache().getSize());
		writer.println("OverflowToDisk: " + getCache().getCacheConfiguration().isOverflowToDisk());
		writer.println("MemoryStoreSize: " + getCache().getMemoryStoreSize());
		writer.println("DiskStoreSize: " + getCache().getDiskStoreSize());
		writer.println("HitCount: " + getCache().getStatistics().getCacheHits());
		writer.println("MemoryStoreHitCount: " + getCache().getStatistics().getInMemoryHits());
		writer.println("DiskStoreHitCount: " + getCache().getStatistics().getOnDiskHits());
		writer.println("MissCountExpired: " + getCache().getStatistics().getCacheMisses());
		writer.println("MemoryStoreEvictionPolicy: " + getCache()
				.getCacheConfiguration()
				.getMemoryStoreEvictionPolicy());
		writer.println("DiskPersistent: " + getCache().getCacheConfiguration().isDiskPersistent());
	}

	/**
	 * Puts 10000 entries into a map that holds 1000 in memory, so most of them overflow to disk
	 * before the store of each key is printed.
	 */
	public static void main(String args[]) {
		Map m = null;
		try {
			PrintStream ps = System.out;
			m = new BaseCacheMap();
			System.setOut(ps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		for (int i = 0; i < 10000; i++) {
			String entry = "Entry " + i;
			m.put(new Integer(i), entry);
		}
		System.gc();

		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			Integer k = (Integer) it.next();
			System.out
					.println("Item " + k + ": "
						+ (((CacheMap) m).getCache().isElementInMemory(k)
								? "Memory" : "Disk"));
		}
		System.gc();
		((CacheMap) m).getCacheManager().shutdown();
		System.gc();
	}
}
