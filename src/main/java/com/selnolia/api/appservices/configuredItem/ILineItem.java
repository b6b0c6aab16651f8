package com.selnolia.api.appservices.configuredItem;

import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.appservices.rulesEngine.IProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * This interface defines the line items.  Line Items and containers along with Messages
 *  are the workhorses of the ConfiguredItem.  This interface is typically used by
 *  rules, assets, or custom code.
 *  @see ILineItemContainer
 *
 */
public interface ILineItem {

    /**
     * Attribute-name constants for line item properties; their spellings differ in case from the
     * attribute names ConfiguredItem reads and writes, such as "UOM" and "TYPE".
     */
    public final static String SKU = "SKU";
    public final static String PRICE = "Price";
    public final static String QUANTITY = "Quantity";
    public final static String VALUE = "Value";
    public final static String NAME = "Name";
    public final static String UOM = "Uom";
    public final static String TYPE= "Type";

    /**
     * Preserves the property with the given name.
     * @param aName the name of the property to preserve
     */
    public void preserveProperty(String aName);

    /**
     * Set the SKU on this item.
     * @param sku
     */
    public void setSku(String sku);

    /**
     * Set the name for this item.
     * @param name
     */

    public void setName(String name);

    public void setDescription(String description);

    /**
     * Quantity is a whole count; ConfiguredItem rejects a non-integer Quantity attribute with a
     * ConfiguredItemException.
     */
    public void setQuantity(int quantity);

    /**
     * A null price means no price; ConfiguredItem then leaves the Price attribute out of the XML.
     */
    public void setPrice(BigDecimal price);

    public void setItemId(String id);

    public void setItemKey(Long itemKey);


    public void setIsVisible(boolean visible);

    public void setIsRulePicked(boolean picked);


    public void setUOM(String id);

    public void setType(String type);





    public String getSku();

    public String getName();

    public String getDescription();

    public int getQuantity();

    public BigDecimal getPrice();
       /**
     * get the UOM name
     */
    public String getUOM();

    public String getType();

    /**
     * Returns the value of the UI method attached to this line item.
     * @return value for the UI item.
     */
    public String getValue();

    /**
     * Sets the value
     */
    public void setValue(String aValue);

    public String getItemId();

    public Long getItemKey();

    /**
     * Serialized as the literal "true" or "false"; on parse only an exact, case-sensitive "true"
     * sets it.
     */
    public boolean getIsVisible();

    public boolean getIsRulePicked();

    /**
     * Returns the line item's child line items. The object type is an ArrayList.
     * @return The line item's child line items.
     */
    public ArrayList getLineItems();

    /**
     * Add a child line item to a line item.
     * @param aLineItem a line item to add as a child of this line item.
     */
    public void addLineItem(ILineItem aLineItem);

    /**
     * Add the arraylist of LineItems as children of this line item.
     * @param i_arrayList - The ArrayList of children.
     */
    public void setLineItems(ArrayList i_arrayList);


    /**
     * This method gets the list of other pricetypes carried in addition to the price returned from
     * getPrice() method.
     * @return the list of other pricetypes.
     */
    public List getAuxilaryPrices();

    public void setAuxilaryPrices(List auxilaryPrices);

    /**
     * Boxed so that null can mean unset, though ConfiguredItem always sets a lead time, using 0.0
     * when none is given.
     */
    public Double getLeadTime();
    public void setLeadTime(double i_leadTime);

    public String getFullName();
    
    public List getProperties();
    public void setProperties(List properties);

    /**
     * Retrieves the external input properties of this line item.
     * @return the external input properties
     */
    public List<IProperty> getExternalInputProperties();
    
    public void setExternalInputProperties(List<IProperty> properties);
    

    /**
     * Returns the property identified by the name aName. It will return null if the property
     * is not found.
     * @param aName The name identifying the property.
     * @return the associated property.
     */
    public IPresProperty get(String aName);

    /**
     * Sets the value for a named property.
     * @param aName The name identifying the property.
     * @param aValue The value to be assigned to the named property.
     */
    public void set(String aName, Object aValue);

    public String getCommerceItemKey();
    public void setCommerceItemKey(String commerceItemKey);

        /**
         * Get priceLockedFlag on this item.
         * @return flag indicating whether price should be locked.
         */
    public Boolean getIsPriceLocked();

    /**
     * A null flag means the lock is inherited from the parent; ConfiguredItem writes a lockprice
     * attribute only when this is non-null.
     */
    public Boolean getPriceLockedFlag();

        /**
         * Set price locked flag on this item.
         * @param flag indicating whether price should be locked.
         */
    public void setPriceLockedFlag(Boolean flag);

    /**
     * Sets the flag on this item and, going by the name, on its child line items too.
     */
    public void setPriceLockedFlagRecursive(Boolean flag);

    public void setIsPriceLocked(boolean priceLocked);
    public void setIsPriceLockedRecursive(boolean priceLocked);

    public Object clone();

    /**
     * May return null when no additional prices have been added; callers must check before adding
     * to it.
     */
    public List<IAdditionalLinePrice> getAdditionalLinePrices();
    public void setAdditionalLinePrices(List<IAdditionalLinePrice> theAdditionalLinePrices);
}
