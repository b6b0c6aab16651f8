/*
 * Base data source that keeps the tenant ID and configuration map passed to init and returns them
 * unchanged from the getters.
 */
package com.ibm.configurator.ddm.datasource;

import java.util.Map;

public abstract class AbstractDataSource implements DataSource {
	private Map<String, String> dsConfigProperties;
	private String tenantId;

	@Override
	public Map<String, String> getDataSourceConfigurationProperties() {
		return dsConfigProperties;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void init(String tenantId, Map<String, String> dsConfigProperties) {
		this.dsConfigProperties = dsConfigProperties;
		this.tenantId = tenantId;
	}
}
