package com.selnolia.api.apps.configurator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Price and entitlement of one model item (by its full path) in a pricing cache.
 */
public interface IPriceItem extends Serializable {

	/**
	 * The full path of the model item; IPricingCache.get looks price items up by a full path.
	 */
	String getPath();

	void setPath(String path);

	String getSKU();

	void setSKU(String sku);

	/**
	 * @return the unit price, or null when the item has no price
	 */
	BigDecimal getPrice();

	void setPrice(BigDecimal price);

	Boolean getIsEntitled();

	void setIsEntitled(Boolean isEntitled);

	/**
	 * @return the additional (auxiliary) prices of the item, IAdditionalLinePrice objects
	 */
	List getAuxillaryPrices();

	void setAuxillaryPrices(List auxillaryPrices);
}
