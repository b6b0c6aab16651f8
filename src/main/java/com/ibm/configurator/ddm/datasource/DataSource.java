/*
 * Contract for pluggable option sources. init supplies the tenant and configuration, and getData
 * then turns selection criteria, locale, timestamp and customer context into option lists.
 */
package com.ibm.configurator.ddm.datasource;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.ibm.configurator.ddm.dataobjects.Option;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface DataSource {

	/**
	 * May return null as well as a list. The adapter above does so when criteria or connection
	 * settings are void.
	 */
	public List<Option> getData(String property, String selectionCriteria,
		IPropertyList ironScripterPropertyList,
		Map<String, String> dataSourceProperties, String selectedLocale,
		Timestamp configTimestamp, String customerId, String buyerUserId,
		boolean ignoreCustomerEntitlements,
		Map<String, String> dsConfigurationProperties) throws Exception;

	public Map<String, String> getDataSourceConfigurationProperties();

	public String getTenantId();

	public void init(String tenantId, Map<String, String> dsConfigProperties);

}
