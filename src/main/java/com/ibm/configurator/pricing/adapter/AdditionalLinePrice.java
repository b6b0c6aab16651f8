package com.ibm.configurator.pricing.adapter;

import java.io.Serializable;

/**
 * A further price of a priced line beside its own price, e.g. a yearly support charge.
 */
public class AdditionalLinePrice implements Serializable {

    /**
     * Fixed at 1L so serialized instances stay readable after compatible field changes; change it
     * when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private boolean m_priceForInfo;
    /**
     * A primitive double, so an unset price reads 0.0 and cannot be told apart from a zero charge.
     */
    private double m_price;
    /**
     * Only stored here; nothing in this class acts on the lock.
     */
    private boolean m_priceLocked;
    private String m_priceTypeName;
    private String m_reccurringType;

    /**
     * True when the price is shown for information only and not charged.
     */
    public boolean isPriceForInfo() {
        return m_priceForInfo;
    }

    public void setPriceForInfo(boolean priceForInfo) {
        m_priceForInfo = priceForInfo;
    }

    public double getPrice() {
        return m_price;
    }

    public void setPrice(double price) {
        m_price = price;
    }

    public boolean isPriceLocked() {
        return m_priceLocked;
    }

    public void setPriceLocked(boolean priceLocked) {
        m_priceLocked = priceLocked;
    }

    public String getPriceTypeName() {
        return m_priceTypeName;
    }

    public void setPriceTypeName(String priceTypeName) {
        m_priceTypeName = priceTypeName;
    }

    public String getReccurringType() {
        return m_reccurringType;
    }

    public void setReccurringType(String reccurringType) {
        m_reccurringType = reccurringType;
    }
}
