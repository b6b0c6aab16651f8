/*
 * Base resolver that keeps the tenant id and configuration map passed to init and returns them
 * from its getters, leaving resolve to subclasses; both getters return null until init runs.
 */
package com.ibm.configurator.ddm.valueresolver;

import java.util.Map;

public abstract class AbstractValueResolver implements ValueResolver {

	private Map<String, String> vrConfigProperties;
	
	private String tenantId;
	
	@Override
	public Map<String, String> getValueResolverConfigurationProperties() {
		return vrConfigProperties;
	}

	@Override
	public String getTenantId() {
		return this.tenantId;
	}

	@Override
	public void init(String tenantId, Map<String, String> vrConfigProperties) {
		this.vrConfigProperties = vrConfigProperties;
		this.tenantId = tenantId;
	}

}
