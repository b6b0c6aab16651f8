package com.ibm.configurator.cache;

import com.selnolia.api.caching.ISelnoliaCacheId;

/**
 * Key of a customer found valid for an organization in the "validCustomerCache".
 */
public class CustomerCacheId implements ISelnoliaCacheId {

	private String m_customerId = null;
	private String m_orgCode = null;

	public CustomerCacheId(String customerId, String orgCode) {
		m_customerId = customerId;
		m_orgCode = orgCode;
	}

	/**
	 * The organization and the customer as one string, so equal pairs find the same entry.
	 */
	public Object getLookupKey() {
		// A null part becomes the text "null" in the key, so org "A" with a null customer gives
		// "A|null".
		return m_orgCode + "|" + m_customerId;
	}
}
