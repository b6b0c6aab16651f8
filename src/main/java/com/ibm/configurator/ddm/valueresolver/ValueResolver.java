/*
 * Contract for value resolvers: a caller first sets them up through init with a tenant id and
 * configuration map, then calls resolve to turn an item's selection criteria into a
 * ResolutionResult.
 */
package com.ibm.configurator.ddm.valueresolver;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.ibm.configurator.ddm.ExpressionEvaluator;

import java.sql.Timestamp;
import java.util.Map;

public interface ValueResolver {
	
	public Map<String, String> getValueResolverConfigurationProperties();
	
	public String getTenantId();
	
	public void init(String tenantId, Map<String, String> vrConfigProperties);
	
	/**
	 * Inputs for one call come in here rather than through init; failures are reported as
	 * ConfiguratorException.
	 */
	public ResolutionResult resolve(String itemFullName, String selectionCriteria, IPropertyList epc,
			Map<String, String> vrProperties, ExpressionEvaluator expressionEvaluator, String localCode, Timestamp configurationDate, 
			String customerId, String buyerUserId, boolean ignoreCustomerEntitlementsCheck, Map<String, String> mdmConfigurationProperties) throws ConfiguratorException;

}
