/*
 * Extends the catalog adapter with overloads of the three product search methods, each taking a
 * locale after the tenant id.
 */
package com.ibm.configurator.catalog.adapter;

import java.util.List;

public interface CatalogAdapterV2 extends CatalogAdapter {
	public List<CatalogItem> getProductCategoryAndProduct(String searchTerm, String categoryDomain, String categoryPath, String tenantId,String locale) throws Exception;
	public List<CatalogItem> getChildProducts(String productCode, String tenantId,String locale) throws Exception;
	public List<CatalogItem> getProducts(String searchTerm, String categoryCode, String tenantId,String locale) throws Exception;

}
