/*
 * Holds one priced item of a model: its path, SKU, price, entitlement and additional prices, each
 * read and written through a plain getter and setter pair with no checks.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IPriceItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Price and entitlement of one model item in a pricing cache.
 */
public class PriceItem implements IPriceItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The item's full name; PricingCache.put keys the item by this value, so set it before putting
	 * the item in a cache.
	 */
	protected String m_path = null;
	protected String m_sku = null;
	protected BigDecimal m_price = null;
	/**
	 * Entitled until set otherwise; SetEntitlement.apply counts only Boolean.FALSE as not
	 * entitled, so a null here also reads as entitled.
	 */
	protected Boolean m_isEntitled = Boolean.TRUE;
	protected List m_auxillaryPrices = null;

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}

	public String getSKU() {
		return m_sku;
	}

	public void setSKU(String sku) {
		m_sku = sku;
	}

	public BigDecimal getPrice() {
		return m_price;
	}

	public void setPrice(BigDecimal price) {
		m_price = price;
	}

	public Boolean getIsEntitled() {
		return m_isEntitled;
	}

	public void setIsEntitled(Boolean isEntitled) {
		m_isEntitled = isEntitled;
	}

	public List getAuxillaryPrices() {
		return m_auxillaryPrices;
	}

	public void setAuxillaryPrices(List auxillaryPrices) {
		m_auxillaryPrices = auxillaryPrices;
	}
}
