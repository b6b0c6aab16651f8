/*
 * Answers locale-aware catalog queries by building an XML request, sending it as a multiApi call
 * to the tenant's catalog provider, and parsing the reply into catalog items. Each method reads
 * the provider org code, URL, user name and password from the tenant's properties. It builds its
 * input through inherited helpers and calls the provider only when the URL and both credentials
 * are all non-blank.
 */
package com.ibm.configurator.sterling.catalog.adapter.impl;

import com.ibm.configurator.catalog.adapter.CatalogAdapterV2;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

public class XAPICatalogAdapterV2 extends XAPICatalogAdapter implements CatalogAdapterV2 {
	
	@Override
	public List<CatalogItem> getProductCategoryAndProduct(String searchTerm, String categoryDomain, String categoryPath,String tenantId, String localeCode) throws Exception {
		
		// Property keys are per tenant: TENANTID is replaced by the tenant id, so tenant abc reads
		// cnfg.abc.catalog.provider.url. replaceFirst treats the tenant id as a regex replacement,
		// so a $ or backslash in it is interpreted rather than copied.
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		
		String providerOrgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String providerURL = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String userName = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String password = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		// With no category path, a search term of the form domain:path is split at its first
		// colon, overriding any given domain. For example, Hardware:Servers/Rack gives domain
		// Hardware and path Servers/Rack. A term with no colon, or with a colon at position 0,
		// leaves both arguments as they were.
		if (categoryPath == null && searchTerm != null) {
			int i = searchTerm.indexOf(":");
			if (i > 0) {
				categoryPath = searchTerm.substring(i + 1);
				categoryDomain = searchTerm.substring(0, i);
			}
		}

		// The tenant's domain list comes from getCategoryDomainList and is also passed into the
		// request input.
		List<String> domainList = getCategoryDomainList(tenantId);
				
		// A null or empty domain list means no request is built and the method returns null rather
		// than a list.
		if (domainList != null && domainList.size() > 0) {
			Document docIn = getProductCategoryAndProductAPIInput(categoryDomain, categoryPath, domainList, providerOrgCode,localeCode);
			Document docOut = null;
			// A blank or missing URL, user name or password skips the remote call. docOut stays
			// null, and that null is still handed to the extractor.
			if (providerURL != null && providerURL.trim().length() > 0 && userName != null && userName.trim().length() > 0 && password != null && password.trim().length() > 0) {
				docOut = XAPIHelper.invokeAPI(providerURL, "multiApi", docIn, null, null, userName, password);
			}
			//return list
			return extractProductCategoryAndProductAPIOutput(docOut);
		}

		return null;
	}
	

	@Override
	public List<CatalogItem> getChildProducts(String productCode, String tenantId,String localeCode) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		
		String providerOrgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String providerURL = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String userName = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String password = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		
		// Passes null as the second argument, where getProducts passes its category code, so only
		// the product code shapes this request.
		Document docIn = getProductAPIInput(productCode, null, providerOrgCode,localeCode);
		// The input is serialized for logging only when debug is on for this class.
		if(ConfiguratorLogger.isDebugEnabled(this.getClass())){
			ConfiguratorLogger.debug(this.getClass(),"sku = " + productCode , null);
			ConfiguratorLogger.debug(this.getClass(),"tenantId = " + tenantId , null);
			ConfiguratorLogger.debug(this.getClass(),"DOCXML = " + Utils.getXMLDocString(docIn) , null);
		}
		Document docOut = null;
		// Same credential check as in getProductCategoryAndProduct; when it fails, docOut stays
		// null.
		if (providerURL != null && providerURL.trim().length() > 0 && userName != null && userName.trim().length() > 0 && password != null && password.trim().length() > 0) {
			docOut = XAPIHelper.invokeAPI(providerURL, "multiApi", docIn, null, null, userName, password);
		}
		// Unlike the input log, this call is not wrapped in the debug check, so the reply is
		// serialized on every call.
		ConfiguratorLogger.debug(this.getClass(), "OutDoc = " + Utils.getXMLDocString(docOut), null);
		
		//parse out doc
		return extractChildProductAPIOutput(docOut);
	}

	@Override
	public List<CatalogItem> getProducts(String searchTerm, String categoryCode,String tenantId,String localeCode) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		
		String providerOrgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String providerURL = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String userName = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String password = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		
		// Both the search term and the category code go into this request.
		Document docIn = getProductAPIInput(searchTerm, categoryCode, providerOrgCode,localeCode);
		if(ConfiguratorLogger.isDebugEnabled(this.getClass())){
			ConfiguratorLogger.debug(this.getClass(),"sku = " + searchTerm , null);
			ConfiguratorLogger.debug(this.getClass(),"criteria = " + categoryCode , null);
			ConfiguratorLogger.debug(this.getClass(),"tenantId = " + tenantId , null);
			ConfiguratorLogger.debug(this.getClass(),"DOCXML = " + Utils.getXMLDocString(docIn) , null);
		}
		Document docOut = null;
		if (providerURL != null && providerURL.trim().length() > 0 && userName != null && userName.trim().length() > 0 && password != null && password.trim().length() > 0) {
			docOut = XAPIHelper.invokeAPI(providerURL, "multiApi", docIn, null, null, userName, password);
		}
		// As in getChildProducts, the reply is serialized and logged outside the debug check.
		ConfiguratorLogger.debug(this.getClass(), "OutDoc = " + Utils.getXMLDocString(docOut), null);
		//parse out doc
		return extractProductAPIOutput(docOut);
	}
	
}
