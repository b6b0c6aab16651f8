/*
 * Declares the mutators a model item offers on top of the read API of IPresItemBean. Each named
 * attribute has a plain setter, and overloaded set forms take a ready property, a whole property
 * list, or a name with a typed value. Copying goes through clone.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.util.ArrayList;
import java.util.List;

/**
 * A model item that can be changed: the read API of IPresItemBean plus the setters used while a
 * model is loaded, configured and reset. All item state lives in its property list.
 */
public interface IItemBean extends IPresItemBean
{
    /**
     * The overload is picked by the static type of the argument, so an int literal goes to
     * set(String, int) and not to the long form.
     */
    public void set(IProperty prop);
    public void set(IPropertyList propList);
    public void set(String name, String value);
    public void set(String name, int value);
    public void set(String name, double value);
    public void set(String name, long value);
    public void set(String name, IListType value);
    /**
     * This setter takes a boxed Long, so, unlike the primitive setters, it can be handed null.
     */
    public void setDate(String name, Long value);
    public void setProperties(IPropertyList propList);

    public void setNestedConfiguration(String nestedConfiguration);
    public void setNestedProperties(String nestedProperties);

    public void setName(String name);
    public void setDescription(String description);
    public void setSku(String sku);
    public void setFullName(String name);
    public void setId(int id);
    public void setItemKey(int key);

    public void setIsViewable(boolean isViewable);
    public void setIsConstrained(boolean isConstrained);
    public void setConstraintMessage(String constraintMessage);
    public void setConstraintType(int type);
    /**
     * The raw collection types here and in setAuxPrices, setTieredPrices and addRules let the
     * compiler check no element types.
     */
    public void setConstraintTables(ArrayList constraintTables);
    public void setEntitlement(boolean entitlement);
    public void setPrice(double price);
    public void setQuantity(int quantity);
    public void setTabLevel(int tabLevel);
    public void setLastModified(long lastModified);
    public void setStartDate(long startDate);
    public void setEndDate(long endDate);
    public void setRatio(double ratio);
    public void setRawRatio(double ratio);
    public void setIsRulePick(boolean isRulePick);
    public void setIsPickRemoved(boolean toRemove);
    public void setIsTransient(boolean isTransient);
    public void setPromotion(Object promoBean);
    public void setAuxPrices(List auxPrices);
    public void setTieredPrices(List tieredPrices);
    public void addRules(ArrayList rules);

    /** Removes the run-time (transient) properties and restores the model values. */
    public void reset();

    /**
     * Redeclared public with an Object result, so callers must cast the copy back to IItemBean.
     */
    public Object clone();
}
