/*
 * Plain bean for one extra price of a line item: Jackson reads and writes its three fields as
 * attributes in XML and as keys in JSON, with the names given on the getters, while the setters
 * only store. clone delegates to Object.clone and turns a CloneNotSupportedException into an
 * IllegalStateException.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * An additional price of a line item; in the ConfiguratorBOM
 * {@code <AdditionalLinePrice PriceTypeName='' IsPriceLocked='true' Price=''/>}.
 */
public class AdditionalLinePrice implements IAdditionalLinePrice, Serializable {

    /**
     * Boxed, so a price can be absent (null) as distinct from 0.
     */
    private Double m_price;
    /**
     * A primitive, so it reads false until set and has no absent state.
     */
    private boolean m_priceLocked;
    private String m_priceTypeName;

    public AdditionalLinePrice() {
    }

    /**
     * The XML name Price and the JSON name price differ in case; both come from these annotations,
     * not from the Java property name.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "Price")
    @JsonProperty("price")
    public Double getPrice() {
        return m_price;
    }

    public void setPrice(Double price) {
        m_price = price;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "IsPriceLocked")
    @JsonProperty("isPriceLocked")
    public boolean isPriceLocked() {
        return m_priceLocked;
    }

    public void setPriceLocked(boolean priceLocked) {
        m_priceLocked = priceLocked;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "PriceTypeName")
    @JsonProperty("priceTypeName")
    public String getPriceTypeName() {
        return m_priceTypeName;
    }

    public void setPriceTypeName(String priceTypeName) {
        m_priceTypeName = priceTypeName;
    }

    /**
     * When Object.clone succeeds, the copy shares the Double and String objects, which are
     * immutable, so later setter calls on either object leave the other unchanged.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
