/*
 * Keeps the price items of one model, keyed by item path, together with the pricing context they
 * were built for: model name and modification time, currency, customer, enterprise and
 * organization codes, configuration date, entitlement flag and attribute values.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The price items of one model, by item path, for one pricing context.
 */
public class PricingCache implements IPricingCache {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by IPriceItem.getPath(); a later item with the same path replaces the earlier one, and
	 * a null path becomes the null key, which HashMap allows.
	 */
	protected Map<String, IPriceItem> m_items = new HashMap<String, IPriceItem>();
	/**
	 * Zero until given by the constructor or setLastModified; SetEntitlement passes the model's
	 * own last-modified value.
	 */
	protected long m_lastModified = 0L;
	protected String m_modelName = null;
	protected String m_currency = null;
	protected String m_customerId = null;
	protected String m_enterpriseCode = null;
	protected String m_organizationCode = null;
	protected Timestamp m_configurationDate = null;
	protected boolean m_ignoreCustomerEntitlements = false;
	/**
	 * Stored as given, not copied, so later changes to the caller's list show through here.
	 */
	protected List<String> m_attributeValues = null;

	/**
	 * The empty form leaves the context fields null or false and the time at 0; only the model
	 * name and time can be set afterwards.
	 */
	public PricingCache() {
	}

	public PricingCache(String modelName, long lastModified, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements,
			List<String> attributeValues) {
		m_modelName = modelName;
		m_lastModified = lastModified;
		m_currency = currency;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;
		m_configurationDate = configurationDate;
		m_ignoreCustomerEntitlements = ignoreCustomerEntitlements;
		m_attributeValues = attributeValues;
	}

	/**
	 * Null when no item was put under this path.
	 */
	public IPriceItem get(String path) {
		return m_items.get(path);
	}

	public void put(IPriceItem item) {
		m_items.put(item.getPath(), item);
	}

	public long getLastModified() {
		return m_lastModified;
	}

	public void setLastModified(long lastModified) {
		m_lastModified = lastModified;
	}

	public String getModelName() {
		return m_modelName;
	}

	public void setModelName(String modelName) {
		m_modelName = modelName;
	}

	public String getCurrency() {
		return m_currency;
	}

	public String getCustomerId() {
		return m_customerId;
	}

	public String getEnterpriseCode() {
		return m_enterpriseCode;
	}

	public String getOrganizationCode() {
		return m_organizationCode;
	}

	public Timestamp getConfigurationDate() {
		return m_configurationDate;
	}

	public boolean ignoreCustomerEntitlements() {
		return m_ignoreCustomerEntitlements;
	}

	public List<String> getAttributeValues() {
		return m_attributeValues;
	}

	@Override
	public String toString() {
		return "PricingCache[" + m_modelName + ", " + m_items.size() + " items]";
	}
}
