package com.ibm.configurator.pricing.adapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One line sent to and returned by a PricingAdapter: the item, its quantity and path, and the
 * prices the provider computed for it.
 */
public class PriceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_sku;
    /**
     * Boxed, so an unset quantity stays null, and unboxing it in arithmetic throws
     * NullPointerException.
     */
    private Double m_quantity;
    private String m_uom;
    private String m_path;
    /**
     * The extended price is a BigDecimal, while unit and line prices are Double, so comparing them
     * needs a conversion.
     */
    private BigDecimal m_price;
    private Double m_unitPrice;
    private Double m_linePrice;
    private List<AdditionalLinePrice> m_additionalLinePrices;

    public String getSku() {
        return m_sku;
    }

    public void setSku(String sku) {
        m_sku = sku;
    }

    public Double getQuantity() {
        return m_quantity;
    }

    public void setQuantity(Double quantity) {
        m_quantity = quantity;
    }

    public String getUom() {
        return m_uom;
    }

    public void setUom(String uom) {
        m_uom = uom;
    }

    public String getPath() {
        return m_path;
    }

    public void setPath(String path) {
        m_path = path;
    }

    /**
     * The extended price of the line (unit price times quantity).
     */
    public BigDecimal getPrice() {
        return m_price;
    }

    public void setPrice(BigDecimal price) {
        m_price = price;
    }

    public Double getUnitPrice() {
        return m_unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        m_unitPrice = unitPrice;
    }

    /**
     * Null when the provider did not answer a line price.
     */
    public Double getLinePrice() {
        return m_linePrice;
    }

    public void setLinePrice(Double linePrice) {
        m_linePrice = linePrice;
    }

    public List<AdditionalLinePrice> getAdditionalLinePrices() {
        // Returns the stored list itself, so changes made through it alter this item. It is null
        // until set.
        return m_additionalLinePrices;
    }

    public void setAdditionalLinePrices(List<AdditionalLinePrice> additionalLinePrices) {
        m_additionalLinePrices = additionalLinePrices;
    }
}
