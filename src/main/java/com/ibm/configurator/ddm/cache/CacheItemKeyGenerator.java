package com.ibm.configurator.ddm.cache;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.sql.Timestamp;
import java.util.Map;

/**
 * This interface abstracts a cache identifier generator. You can implement this
 * to have a custom cache key for each cache item
 */
public interface CacheItemKeyGenerator {

	/**
	 * Generate a cache key using the list of input parameters. You can use your
	 * own logic to generate the key.
	 * 
	 * @param itemFullName
	 * @param resolvedSelectionCriteria
	 * @param variableValues
	 * @param propertyList
	 * @param localeCode
	 * @param configurationDate
	 * @param customerId
	 * @param buyerUserId
	 * @param ignoreCustomerEntitlments
	 * @param extraParams
	 * @return the cache key
	 */
	public Object generateKey(String itemFullName,
			String resolvedSelectionCriteria,
			Map<String, String[]> variableValues,
			IPropertyList propertyList,
			String localeCode, 
			Timestamp configurationDate, 
			String customerId,
			String buyerUserId, 
			boolean ignoreCustomerEntitlments, 
			Map<String, String> extraParams);

	/**
	 * Expected to return the tenant passed to init.
	 */
	public String getTenantId();

	public Map<String, String> getCacheItemKeyGeneratorConfigurationProperties();

	/**
	 * Called before generateKey so implementations can read tenant-specific settings.
	 */
	public void init(String tenantId, Map<String, String> cikgConfigProperties);
}
