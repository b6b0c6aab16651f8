package com.selnolia.api.apps.configurator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * The prices and entitlements of the items of one model for one pricing context (currency,
 * customer, organization, date, entitlement flag and client attribute values). Kept in the
 * "configPricingCache" cache through PricingCacheFactory.
 */
public interface IPricingCache extends Serializable {

	/**
	 * @return the price item of a model item by its full path, or null
	 */
	IPriceItem get(String path);

	void put(IPriceItem item);

	/** The last-modified time of the model the prices were built for. */
	long getLastModified();

	void setLastModified(long lastModified);

	String getModelName();

	void setModelName(String modelName);

	String getCurrency();

	String getCustomerId();

	String getEnterpriseCode();

	String getOrganizationCode();

	Timestamp getConfigurationDate();

	boolean ignoreCustomerEntitlements();

	/**
	 * Values of the client properties named by the tenant setting, in that order;
	 * NewPricingCacheId puts the list into the key as it stands.
	 */
	List<String> getAttributeValues();
}
