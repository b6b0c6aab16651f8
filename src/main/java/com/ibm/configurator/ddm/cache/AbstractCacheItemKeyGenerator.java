/*
 * Holds the tenant id and configuration map passed to init and returns them unchanged from the
 * getters, so subclasses only need to supply generateKey; both getters return null until init has
 * run.
 */
package com.ibm.configurator.ddm.cache;

import java.util.Map;

/**
 * This class is base class for all the implementations of CacheItemKeyGenerator. 
 */
public abstract class AbstractCacheItemKeyGenerator implements
		CacheItemKeyGenerator {

	private Map<String, String> cikgConfigProperties;
	private String tenantId;

	@Override
	public Map<String, String> getCacheItemKeyGeneratorConfigurationProperties() {
		return cikgConfigProperties;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void init(String tenantId, Map<String, String> cikgConfigProperties) {
		this.cikgConfigProperties = cikgConfigProperties;
		this.tenantId = tenantId;
	}

}
