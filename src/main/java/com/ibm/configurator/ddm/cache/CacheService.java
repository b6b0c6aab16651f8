package com.ibm.configurator.ddm.cache;

import com.selnolia.api.apps.configurator.ConfiguratorException;

import java.util.Map;

/**
 * This interface classes represent a cache service behavior.
 */
public interface CacheService {

	/**
	 * Get object from cache
	 */
	public CacheItem get(Object cacheIdentifier);

	/**
	 * put an object into cache
	 */
	public void put(final CacheItem item);

	/**
	 * Get configuration properties of this Cache service
	 */
	public Map<String, String> getCacheServiceConfigurationProperties();

	/**
	 * Get the tenant id associated with this Cache service
	 */
	public String getTenantId();

	/**
	 * Remove object from cache
	 */
	public boolean remove(Object cacheIdentifier);

	/**
	 * Remove all objects from this cache
	 */
	public void removeAll();

	/**
	 * Initialize this cache service
	 * 
	 * @param tenantId
	 * @param csConfigProperties
	 * @throws ConfiguratorException
	 */
	public void init(String tenantId, Map<String, String> csConfigProperties)
			throws ConfiguratorException;

}
