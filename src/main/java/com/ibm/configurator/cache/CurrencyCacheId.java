package com.ibm.configurator.cache;

import com.selnolia.api.caching.ISelnoliaCacheId;

/**
 * Key of a currency found valid for an organization in the "validCurrencyCache".
 */
public class CurrencyCacheId implements ISelnoliaCacheId {

	private String m_currency = null;
	private String m_orgCode = null;

	public CurrencyCacheId(String currency, String orgCode) {
		m_currency = currency;
		m_orgCode = orgCode;
	}

	/**
	 * The organization and the currency as one string, so equal pairs find the same entry.
	 */
	public Object getLookupKey() {
		// A null part becomes the text "null" in the key, so org "A" with a null currency gives
		// "A|null".
		return m_orgCode + "|" + m_currency;
	}
}
