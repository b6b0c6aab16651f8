package com.selnolia.api.appservices.configuredItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * A bill of material: the messages of a configuration and its tree of line items. The first
 * top-level line item is the major one (the model), the others are minor.
 */
public interface ILineItemContainer {

    public String getModelName();
    public void setModelName(String aModelName);
    public String getVersionNumber();
    public void setVersionNumber(String aVersionNumber);
    public boolean getHasErrors();
    public void setHasErrors(boolean aHasErrors);
    public boolean getIsContainerOnly();
    public void setIsContainerOnly(boolean aContainerOnly);

    /** IMessage entries. */
    public ArrayList getMessages();
    public void addMessage(IMessage aMessage);

    /** The top-level line items. */
    public ArrayList getLineItems();
    public void addLineItem(ILineItem aItem);
    /** Every line item, depth-first, each parent before its children. */
    public ArrayList getAllLineItems();
    public ILineItem getMajorLineItem();
    /**
     * The top-level items after the major one, so a container with a single top-level item has no
     * minor items.
     */
    public ArrayList getMinorLineItems();

    /** Removes the lines of quantity 0 that have no children. */
    public void compress();
    public double getTotalPrice();
    public double getLeadTime();
    public void setLeadTime(double aLeadTime);

    public ILineItem findLineItem(String aCommerceKey);
    /**
     * Returns a list because a SKU, unlike the commerce key used by findLineItem, can match
     * several line items.
     */
    public ArrayList findLineItems(String aSku);
    /** Full name to line item. */
    public Map getLineItemMap();

    public void resetProperties();
    public void restore(String aConfigId);
    public void dumpBom();
    public Object clone();
}
