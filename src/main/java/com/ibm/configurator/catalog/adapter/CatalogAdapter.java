/*
 * Declares what a catalog provider adapter must supply: entitlement checks for a list of models,
 * the category domains, product and category search, child product lookup and customer validation.
 * Each operation is scoped by a tenant id and may throw any exception.
 */
package com.ibm.configurator.catalog.adapter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface CatalogAdapter {
	/*
	 * Returns product code and boolean(isValid) entitlement map from provider for the given entitlement request details
	*/
	public Map<String, Boolean> getEntitlements(List<String> modelList, String authKey, String customerID, Timestamp dateTimeStamp, 
		String currencyCode,String localeCode,boolean debugEnabled, Map<String, String> auditInfoMap) throws Exception ;
	public List<String> getCategoryDomainList(String tenantId) throws Exception;

	/**
	 * The locale-taking overload in CatalogAdapterV2 stands beside this method.
	 */
	@Deprecated
	public List<CatalogItem> getProductCategoryAndProduct(String searchTerm, String categoryDomain, String categoryPath, String tenantId) throws Exception;
	
	@Deprecated
	public List<CatalogItem> getChildProducts(String productCode, String tenantId) throws Exception;
	
	@Deprecated
	public List<CatalogItem> getProducts(String searchTerm, String categoryCode, String tenantId) throws Exception;
	
	public boolean validateCustomer(String customerId, String tenantId) throws Exception;
}
