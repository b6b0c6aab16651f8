/*
 * Backs the cache service with one Ehcache cache chosen in init. If the tenant's repository folder
 * holds its own configuration file, init builds a dedicated CacheManager from it; otherwise it
 * uses the shared singleton manager. get, put, remove and removeAll all act on the cache field set
 * at the end of init, so init must run before any of them.
 */
package com.ibm.configurator.ddm.cache.impl;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.ibm.configurator.ddm.cache.AbstractCacheService;
import com.ibm.configurator.ddm.cache.CacheItem;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * CacheService implementation using ehcache
 */
public class EhCacheService extends AbstractCacheService {

	private CacheManager cacheManager;
	private Cache cache;

	@Override
	public void init(String tenantId, Map<String, String> csConfigProperties)
			throws ConfiguratorException {
		// Runs first because the cacheName lookup below reads the properties stored by the
		// superclass.
		super.init(tenantId, csConfigProperties);

		String cacheName = tenantId + "-ddm"; // default name if not specified
												// in config property

		ConfiguratorLogger.debug(getClass(), "Data Cache name = " + cacheName);

		// Starts true and is cleared only when neither EhCache.xml nor ehCache.xml exists; both
		// spellings are tried because file lookups can be case-sensitive.
		boolean tenantEhcacheExists = true;
		String tenantRepo = RepositoryHelper.getTenantRepoPath()
				+ System.getProperty("file.separator") + tenantId;
		File ehCacheConfigFile = new File(tenantRepo
				+ System.getProperty("file.separator") + "EhCache.xml");
		if (!ehCacheConfigFile.exists()) {
			ehCacheConfigFile = new File(tenantRepo
					+ System.getProperty("file.separator") + "ehCache.xml");
			if (!ehCacheConfigFile.exists()) {
				tenantEhcacheExists = false;
			}
		}

		if (tenantEhcacheExists) {
			ConfiguratorLogger.debug(getClass(),
					"Tenant specific ehcache configuration exists" + cacheName);
			try {
				cacheManager = new CacheManager(new FileInputStream(
						ehCacheConfigFile));
			} catch (CacheException | FileNotFoundException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}

			// The cacheName property overrides the tenantId-ddm default only when a tenant file
			// was found; for tenant t1 with no such property, the cache is named t1-ddm.
			String configuredCacheName = getCacheServiceConfigurationProperties()
					.get("cacheName");
			if (configuredCacheName != null)
				cacheName = configuredCacheName;

		} else {
			ConfiguratorLogger
					.debug(getClass(),
							"Tenant specific ehcache configuration not found. Using singleton cache manager"
									+ cacheName);
			cacheManager = CacheManager.getInstance();
		}

		// A cache that does not exist yet is created by name alone, so it takes the manager's
		// default cache settings.
		if (!cacheManager.cacheExists(cacheName)) {
			cacheManager.addCache(cacheName);
		}
		cache = cacheManager.getCache(cacheName);

	}

	@Override
	public CacheItem get(Object cacheIdentifier) {

		Element elem = cache.get(cacheIdentifier);
		// A missing key and an entry that Ehcache has already expired both come back as a null
		// element, and so as a null item.
		CacheItem item = (CacheItem) (elem == null ? null : elem.getValue());
		if (ConfiguratorLogger.isDebugEnabled(getClass())) {
			if (item == null)
				ConfiguratorLogger.debug(getClass(), "Data Cache get for key: '"
						+ cacheIdentifier + "' returned null - cache miss");
			else
				ConfiguratorLogger
						.debug(getClass(),
								"Data Cache get for key: '"
										+ cacheIdentifier
										+ "' returned non-null object - cache hit");
		}
		return item;
	}

	@Override
	public void put(CacheItem obj) {
		// The element is keyed by the item's own key, so get finds it only with an equal key
		// object.
		Element elem = new Element(obj.getKey(), obj);

		cache.put(elem);

		if (ConfiguratorLogger.isDebugEnabled(getClass())) {
			ConfiguratorLogger.debug(getClass(),
					"Added an object to data cache with key '" + obj.getKey()
							+ "'");
		}
	}

	@Override
	public boolean remove(Object cacheIdentifier) {
		return cache.remove(cacheIdentifier);
	}

	@Override
	public void removeAll() {
		cache.removeAll();
	}

}
