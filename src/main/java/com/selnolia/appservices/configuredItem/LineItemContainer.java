package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Container class which holds messages and line items, 
 * which can form a flat or hierarchical structure. <p>
 * Instances of this class are returned on fire rules/
 * 
 */
public class LineItemContainer implements ILineItemContainer, Serializable {
  
  // Persisted constants used by resetProperties
  public static final String SAVED_PROPERTIES = "CONFIG: MODIFIED PROPERTY";
  public static final String SAVED_PROPERTY_PREFIX = "OLD:";
  
  private String m_modelName = null;
  private String m_versionNumber = null;
  private ArrayList m_children = new ArrayList();
  private boolean m_hasErrors = false;
  private ArrayList m_messages = new ArrayList();
  private boolean m_containerOnly = false;
  private HashMap m_auxPrices = null;
  private Double m_leadTime = null;
  
  
  public LineItemContainer() {
  }
  
  public LineItemContainer(String modelName, String versionNumber) {
    m_modelName = modelName;
    m_versionNumber = versionNumber;
  }
  
  /**
   * Get a property from a given set of properties. If the property is
   * found, then remove it from the source list.
   *
   * @param aName Name of property to retrieve. Case sensitive.
   * @param aProps List of properties from which to get the property.
   *
   * @return IProperty with name aName if found, else null.
   */
  private IProperty getProperty(String aName, List aProps) {
    IProperty ret = null;
    // The loop stops at the first match. Removing index i is safe because ret is set at that point
    // and the loop ends. The match is removed from the caller's list, not from a copy.
    for(int i = 0; aProps != null && ret == null && i < aProps.size(); i++) {
      IProperty p = (IProperty)aProps.get(i);
      if(p.getName() != null && p.getName().equals(aName)) {
        ret = p;
        aProps.remove(i);
      }
    }
    return ret;
  }
  
  // null sentinel
  private class NullSentinel {}
  
  /**
   * Create a map from a string containing keys delimited by newlines. <p>
   * The values will be null sentinels of type NullSentinel.
   *
   * @param aVals String containing keys.
   *
   * @return HashMap with key strings from aVals as keys and null sentinel values.
   */
  private HashMap createValueMap(String aVals) {
    // StringTokenizer skips empty tokens, so blank lines and a trailing newline add no keys. For
    // example, "A\n\nB\n" gives the keys A and B.
    StringTokenizer st = new StringTokenizer(aVals, "\n");
    HashMap ret = new HashMap();
    while(st.hasMoreTokens())
      ret.put(st.nextToken(), new NullSentinel());
    return ret;
  }
  
  /**
   * Restore modified properties to their saved values and remove the saved copies.
   */
  public void resetProperties() {
    // Each item is handled in three steps. First the SAVED_PROPERTIES marker is taken out of the
    // list. Next, every "OLD:<name>" value is copied into the map and the OLD: entry is removed.
    // Last, each remaining property found in the map is restored, or removed if its entry is still
    // a sentinel.
    ArrayList items = getAllLineItems();
    for(int i = 0; i < items.size(); i++) {
      ILineItem item = (ILineItem)items.get(i);
      List props = item.getProperties();
      // getProperty removes the marker from the live property list, so it is not itself restored
      // or matched in the loops below.
      IProperty changed = getProperty(SAVED_PROPERTIES, props);
      if(changed != null) {
        HashMap savedValues = createValueMap((String)changed.getValue());
        // collect changed properties
        for(int j = props.size() - 1; j >= 0; j--) {
          IProperty p = (IProperty)props.get(j);
          if(p.getName().startsWith(SAVED_PROPERTY_PREFIX)) {
            savedValues.put(p.getName().substring(SAVED_PROPERTY_PREFIX.length()),
                            p.getValue());
            props.remove(j);
          }
        }
        for(int j = props.size() - 1; j >= 0; j--) {
          IProperty p = (IProperty)props.get(j);
          Object val = null;
          // A saved value of null replaces the sentinel with null. get then returns null and the
          // property is left unchanged, not removed.
          if((val = savedValues.get(p.getName())) != null) {
            if(val instanceof NullSentinel) 
              props.remove(j);
            else
              p.setValue(val);
          }
        }
      }
    }
  }
  
  public boolean getIsContainerOnly() {
    return m_containerOnly;
  }
  
  public void setIsContainerOnly(boolean aContainerOnly) {
    m_containerOnly = aContainerOnly;
  }
  
  /**
   * Whether there are rule execution errors. <p>
   *
   * @return True if an error has occured.
   */
  public boolean getHasErrors() {
    return m_hasErrors;
  }
  
  public void setHasErrors(boolean aHasErrors) {
    m_hasErrors = aHasErrors;
  }
  
  
  /**
   * Return any messages generated when firing rules. <p>
   * 
   * @return List of messages.
   */
  public ArrayList getMessages() {
    return m_messages;
  }
  
  /**
   * Add a message to the list.
   *
   * @param aMessage IMessage to add.
   */
  public void addMessage(IMessage aMessage) {
    m_messages.add(aMessage);
  }
  
  /**
   * Return the model name for the major product line.
   * Return Java Object for attribute "modelName".
   *
   */
  public String getModelName() {
    return m_modelName;
  }
  
  
  /**
   * Set the model name for the major product line.
   * Set Java Object for attribute "modelName".
   *
   */
  public void setModelName(String aModelName) {
    m_modelName = aModelName;
  }
  
  
  /**
   * Return the version number for the model associated with this
   * major product line.
   * Return Java Object for attribute "versionNumber".
   *
   */
  public String getVersionNumber() {
    return m_versionNumber;
  }
  
  
  /**
   * Set the version number for the model associated with this
   * major product line.
   * Set Java Object for attribute "versionNumber".
   *
   */
  public void setVersionNumber(String aVersionNumber) {
    m_versionNumber = aVersionNumber;
  }
  
  
  /**
   * Returns the top-level line items of this container.
   * Return Java Object for aggregated child "lineItems".
   *
   */
  public  ArrayList getLineItems() {
    return m_children;
  }
  
  
  /**
   * Add a line item to the collection.
   * Add Java Object to aggregated child "lineItems".
   *
   */
  public void addLineItem(ILineItem aItem) {
    // Only LineItem instances are accepted; any other ILineItem implementation causes a
    // ClassCastException. A top-level item's full name is set to its own name.
    LineItem li = (LineItem) aItem;
    li.setFullName(aItem.getName());
    m_children.add(aItem);
  }
  
  /**
   * Returns the major and all minor line items.
   *
   */
  public  ArrayList getAllLineItems() {
    ArrayList result = new ArrayList();
    // Items are listed depth-first, each parent before its children.
    addLineItems(result, m_children); 
    return result;
  }
  
  /**
   * Returns the major line item.
   * return <code>ILineItem</code>
   *
   */
  public ILineItem getMajorLineItem() {
    // The major item is always the first top-level child. Other top-level children are never
    // treated as the major one.
    if (m_children.size() > 0)
      return (LineItem) m_children.get(0);
    else
      return null;
  }
  
  /**
   * Returns the minor line items.
   * return <code>ArrayList</code>
   *
   */
  public ArrayList getMinorLineItems() {
    ILineItem major = getMajorLineItem();
    if (major != null)
      return major.getLineItems();
    else 
      return null;
  }
  
  private void addLineItems(ArrayList aTarget, ArrayList aSrc) {
    Iterator it = aSrc.iterator(); 
    while (it.hasNext()) {
      LineItem item = (LineItem) it.next();
      aTarget.add(item);
      ArrayList children = item.getLineItems();
      if (children.size() > 0)
        addLineItems(aTarget, children);
    }
  } 
  
  /**
   * Compress the BOM structure, starting at the major line item.
   *
   */
  public void compress() {
    LineItem item = (LineItem) getMajorLineItem();
    if (item != null) 
      item.compress(0);
  }
  
  /**
   * Get the total price for a given line item. This is the 
   * price of the given line item and all of its children.
   *
   * @param pQuantity Quantity multiplier from the parent items.
   * @param aLineItem Line item for which to get total price.
   *
   * @return Total price of line item and all of its children.
   */
  private double getTotalPrice(int pQuantity, ILineItem aLineItem) {
    // Prices are summed over the subtree. Each item adds its quantity times price, scaled by the
    // quantities of its parents (pQuantity). An invisible item adds nothing itself, but its children
    // still count. For example, a visible child with quantity 3 and price 5 under a parent with
    // quantity 2 adds 30.
    ArrayList items = aLineItem.getLineItems();
    int q = aLineItem.getQuantity();
    double ret = 0d;
    for(int i = 0; i < items.size(); i++) {
      LineItem item = (LineItem)items.get(i);
      // A quantity of zero passes the parent multiplier down unchanged instead of zeroing it.
      ret += getTotalPrice(q == 0 ? pQuantity : pQuantity * q, item);
    }
    if(aLineItem.getIsVisible())
      ret += pQuantity * q * aLineItem.getPrice().doubleValue();
    return ret;
  }
  
  public void restore(String aConfigId) {
    
  }
  
  /**
   * Return the total price, which is "rolled up" based on prices and 
   * quantities of children. 
   *
   * @return Total price.
   */
  public double getTotalPrice() {
    ILineItem root = getMajorLineItem();
    double ret = root == null ? 0d : getTotalPrice(1, root);
    return ret;
  }
  
  /**
   * Set the lead time which is rolled up from the lineItem tree.
   *
   * @param aLeadTime Lead time in days based on Major.
   */
  public void setLeadTime(double aLeadTime) {
    m_leadTime = aLeadTime;
  }
  
  
  /**
   * Return the lead time which is rolled up from the lineItem tree.
   *
   * @return Container's lead time in days.
   */
  public double getLeadTime() {
      // The result is the largest lead time among all items and any value already held. A value
      // given to setLeadTime acts as a floor. Each call stores the maximum back, so the held value
      // never decreases.
      ArrayList lineItemList = getAllLineItems();
      for(int i =0;i<lineItemList.size();i++){
        ILineItem item = (ILineItem)lineItemList.get(i);
        double itemLeadTime = item.getLeadTime();
        if(m_leadTime == null)
          m_leadTime = 0.0;
        if(itemLeadTime>m_leadTime)
          m_leadTime = itemLeadTime;
        }
    return m_leadTime == null ? 0.0 : m_leadTime;
  }
  
  /**
   * Find the first line item with a matching commerce key.
   *
   * @param aCommerceKey Commerece item's key to search for.
   *
   * @return First matching line item, or null if none exists with given criteria.
   */
  public ILineItem findLineItem(String aCommerceKey) {
    ArrayList items = getAllLineItems();
    ILineItem ret = null;
    for(int i = 0; items != null && ret == null && i < items.size(); i++) {
      ILineItem test = (ILineItem)items.get(i);
      if(test.getCommerceItemKey() != null && test.getCommerceItemKey().equals(aCommerceKey))
        ret = test;
    }
    return ret;
  }
  
  
  /**
   * Find line items with a matching sku.
   *
   * @param aSku SKU to search for.
   *
   * @return Array of matching line items, or null.
   */
  public ArrayList findLineItems(String aSku) {
    ArrayList items = getAllLineItems();
    ArrayList ret = new ArrayList();
    for(int i = 0; items != null && i < items.size(); i++) {
      ILineItem test = (ILineItem)items.get(i);
      if(test.getSku() != null && test.getSku().equals(aSku))
        ret.add(test);
    }
    // Returns null, not an empty list, when nothing matches.
    return ret.size() == 0 ? null : ret;
  }
  
  public String toString() {
    String separator = ", ";
    StringBuffer buffer = new StringBuffer();
    
    buffer.append("m_modelName");
    buffer.append(m_modelName);
    buffer.append(separator);
    
    buffer.append("m_containerOnly=");
    buffer.append(m_containerOnly);
    buffer.append("\n");
    
    if (m_children != null)
      for (int i=0; i<m_children.size(); i++)
        {
         LineItem child = (LineItem) m_children.get(i);
         buffer.append(child.buildString("    ", true));
        }
    return buffer.toString();
  }
  
  /**
   * Get a map of all line items. Each line item is added to the map with 
   * its full name as a key. 
   *
   * @return Map of full name keys and line items, or null if there are none.
   */
  public Map getLineItemMap() {
    ArrayList items = getAllLineItems();
    Map ret = new HashMap();
    for(int i = 0; items != null && i < items.size(); i++) {
      ILineItem test = (ILineItem)items.get(i);
      // If two items share a full name, the one later in depth-first order replaces the earlier
      // one.
      ret.put(test.getFullName(), test);
    }
    // Returns null, not an empty map, when there are no line items.
    return ret.size() == 0 ? null : ret;
  }
  
  private static String pad(String aVal, int aWidth) {
    // The value is padded with spaces and then cut to aWidth, so longer values are truncated. The
    // widths used here are at most 64.
    String ret = (aVal == null ? "" : aVal) +
      "                                                                                                                    ";
    return ret.substring(0, aWidth);
  }
  
  private static String buildProps(List aProps) {
    StringBuffer buf = new StringBuffer();
    if(aProps != null) {
      buf.append("[");
      for(int i = 0; i < aProps.size(); i++) {
        IProperty p = (IProperty)aProps.get(i);
        if(i > 0) buf.append(",");
        buf.append(p.getName()).append("=");
        // type 0: text, type 6: timestamp
        if(p.getType() == IProperty.STRING)
          buf.append("'").append(p.getValue()).append("'");
        else if(p.getType() == IProperty.DATE) {
          Long lVal = (Long)p.getValue();
          // The pattern is turned into "MM/dd/yyyy". In SimpleDateFormat, upper-case D means day
          // of year and upper-case Y means week year. Values of zero or below print as "0".
          String datePattern = "MM/DD/YYYY";
          String simpleDtPattern = datePattern;
          simpleDtPattern = simpleDtPattern.replaceAll("Y", "y");
          simpleDtPattern = simpleDtPattern.replaceAll("D", "d");
          SimpleDateFormat simpleDtFormat = new SimpleDateFormat(simpleDtPattern);
          try{
            long tempTime = lVal.longValue();
            if(tempTime>0) {
              Date tempDate = new Date(tempTime);
              buf.append(simpleDtFormat.format(tempDate));
            }
            else
              buf.append("0");
          }
          catch(NumberFormatException nfe) {
            buf.append("0");
          }
        }
        else 
          buf.append(p.getValue());
      }
      buf.append("]");
    }
    return buf.toString();
  }
  
  private static void dumpLine(int aIndent, ILineItem aLine) {
    String prefix = "";
    if(aLine != null) {
      String props = buildProps(aLine.getProperties());
      String cKey = aLine.getCommerceItemKey() == null ? "" : aLine.getCommerceItemKey().toString();
      String fullName = aLine.getFullName();
      String price = aLine.getPrice().toString();
      for(int i = 0; i < aIndent; i++)
        prefix = prefix + " ";
      ConfiguratorLogger.debug(LineItemContainer.class,
                               pad(aLine.getQuantity() + "", 4) +
                               pad(aLine.getSku(), 16) +
                               pad(price, 8) +
                               pad(cKey, 8) +
                               pad(prefix + aLine.getName(), 32) +
                               pad(aLine.getValue(), 32) + 
                               pad(fullName, 64) + props);
      ArrayList children = aLine.getLineItems();
      for(int i = 0; i < children.size(); i++) {
        ILineItem child = (ILineItem)children.get(i);
        dumpLine(aIndent + 1, child);
      }
    }
  }
  
  private static void dumpBom(ILineItemContainer aLines) {
    // The check avoids building the padded strings when debug logging is off.
    if(ConfiguratorLogger.isDebugEnabled(LineItemContainer.class)) {
      ILineItem line = aLines.getMajorLineItem();
      ConfiguratorLogger.debug(LineItemContainer.class,
                               pad("Qty", 4) +
                               pad("SKU", 16) +
                               pad("PRICE", 8) +
                               pad("CKEY", 8) +
                               pad("NAME", 32) +
                               pad("Value", 32) +
                               pad("Fullname", 64) +
                               "Prices & Properties");
      dumpLine(0, line);
    }
  }
  
  /**
   * Log the line items tree structure with prices and properties
   * at debug level.
   */
  public void dumpBom() {
    dumpBom(this);
  }
  
  
  public Object clone() {
    // Messages are rebuilt as new Message objects and top-level items are cloned. addLineItem then
    // resets each top-level full name to its name. Lead time is taken from getLeadTime, so the
    // clone gets the rolled-up maximum, and this call also updates the source's held value.
    LineItemContainer cloneContainer = new LineItemContainer(getModelName(), getVersionNumber());
    cloneContainer.setHasErrors(getHasErrors());
    cloneContainer.setIsContainerOnly(getIsContainerOnly());
    ArrayList messageList = getMessages();
    
    for (int i = 0; i < messageList.size(); i++) {
      IMessage oldMessage = (IMessage) messageList.get(i);
      cloneContainer.addMessage(new  Message(oldMessage.getMessage(),
        oldMessage.getType(), oldMessage.getName()));
    }
    
    ArrayList lineItems = getLineItems();
    for (int j = 0; j < lineItems.size(); j++) {
      ILineItem item = (ILineItem)lineItems.get(j);
      cloneContainer.addLineItem((ILineItem) item.clone());
    }
    cloneContainer.setLeadTime(getLeadTime());
    return cloneContainer;
  }
  
  
}
