/*
 * Keeps the tenant id and configuration map passed to init so cache service subclasses can read
 * them back through the getters; both stay null until init runs, so subclasses call super.init
 * before reading them.
 */
package com.ibm.configurator.ddm.cache;

import com.selnolia.api.apps.configurator.ConfiguratorException;

import java.util.Map;

/**
 * This class is the base class for all the implementations of CacheService.
 */
public abstract class AbstractCacheService implements CacheService {

	private Map<String, String> csConfigProperties;
	private String tenantId;

	@Override
	public Map<String, String> getCacheServiceConfigurationProperties() {
		return csConfigProperties;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void init(String tenantId, Map<String, String> csConfigProperties)
			throws ConfiguratorException {
		this.csConfigProperties = csConfigProperties;
		this.tenantId = tenantId;

	}

}
