package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.ISelnoliaCacheId;

import java.sql.Timestamp;
import java.util.List;

/**
 * Key of a pricing cache entry: the model and every value the prices depend on.
 */
public class NewPricingCacheId implements ISelnoliaCacheId {

	private final String m_key;

	public NewPricingCacheId(String modelName, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments,
			List<String> attrValues) {
		// The configuration date counts by day, as entitlements and prices are dated by day.
		String day = (configurationDate == null) ? null : configurationDate.toString().substring(0, 10);
		// Timestamp.toString begins with yyyy-mm-dd, so the first ten characters are the day.
		// Parts are joined with "|"; a null part prints as "null" and the list prints as "[a, b]",
		// so the order of attrValues changes the key.
		m_key = modelName + "|" + currency + "|" + customerId + "|" + enterpriseCode + "|" + organizationCode + "|" + day
				+ "|" + ignoreCustomerEntitlments + "|" + attrValues;
	}

	@Override
	public Object getLookupKey() {
		return m_key;
	}
}
