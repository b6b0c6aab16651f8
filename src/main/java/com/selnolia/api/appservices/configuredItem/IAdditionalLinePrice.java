package com.selnolia.api.appservices.configuredItem;

/**
 * A price of a line item besides its list price (e.g. a recurring charge), named by its price type.
 */
public interface IAdditionalLinePrice extends Cloneable {
    public Double getPrice();
    public void setPrice(Double price);
    public boolean isPriceLocked();
    public void setPriceLocked(boolean priceLocked);
    public String getPriceTypeName();
    public void setPriceTypeName(String priceTypeName);
    /**
     * Redeclared as public because Object.clone is protected and Cloneable itself adds no method.
     */
    public Object clone();
}
