/*
 * Converts between XML bill-of-materials text and an in-memory container of line items and
 * messages, in both directions. Parsing runs parse(String) to parse(YFCElement), which reads the
 * root attributes and then hands each LineItem element to handleLineItem and each message element
 * to handleMessage. handleLineItem recurses into nested LineItem elements, passing the price-lock
 * code down as a parameter, and uses newProperty to turn property elements into typed values.
 * Writing runs toXML(container, encoding) to toXMLElement, which compresses the container and then
 * writes messages before line items through the toXML overloads and constructPropertyXML. The one
 * piece of instance state is the price formatter, set up in the constructor and used for both line
 * prices and additional line prices.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.IBomComparator;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.appservices.rulesEngine.ListType;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is an implementation of the IConfiguredItem interface.  It is intended
 *  to encapsulate the XML specific calls provided by the apps dom external to
 *  this api / implementation.
 * @see IConfiguredItem
 *
 */
public class ConfiguredItem implements IConfiguredItem {

    /**
     * Lock codes carried down the recursion in handleLineItem. LOCK_INHERIT means no decision is
     * in force, and the item's flag is then left null. LOCK_TRUE and LOCK_FALSE come from a
     * lockprice attribute on the element itself or on an ancestor.
     */
    private final static int LOCK_INHERIT = 0;
    private final static int LOCK_TRUE = 1;
    private final static int LOCK_FALSE = 2;

    // formats prices with four fraction digits
    private NumberFormat m_pf = NumberFormat.getNumberInstance();

    /**
     * Sets the price format to exactly four fraction digits with no grouping separators and at
     * least one integer digit, so 12.5 is written as "12.5000" and 0.25 as "0.2500". The integer
     * part is capped at 12 digits, and the decimal separator follows the JVM default locale.
     */
    public ConfiguredItem() {
        m_pf.setMaximumFractionDigits(4);
        m_pf.setMinimumFractionDigits(4);
        m_pf.setGroupingUsed(false);
        m_pf.setMinimumIntegerDigits(1);
        m_pf.setMaximumIntegerDigits(12);
    }

    /**
     * Treats a missing attribute and an empty one alike, so callers need only one null check. For
     * example, Name="" comes back as null.
     */
    private String getAttribute(Map <String, String>  aMap, String aAttr)
    {
        String result;

        result = aMap.get(aAttr);
        if ((result == null) || (result.length() == 0))
        {
            result = null;
        }

        return(result);
    }

    /**
     * Builds one LineItem, and its whole subtree, from a LineItem element. priceLocked is the lock
     * code inherited from the parent, and 0 (LOCK_INHERIT) at the top level. Quantity, ItemID,
     * Visible and RulePicked must all be present and non-empty, or a ConfiguredItemException is
     * thrown; SKU, Name, ItemKey and the rest are optional.
     */
    private LineItem handleLineItem(YFCElement node, int priceLocked) throws ConfiguredItemException
    {
        Map <String, String> attributes;
        String value;
        String sku;
        String name;
        String description;
        String quantityString;
        String leadTimeString;
        String priceString;
        String commerceItemKey;
        String uom;
        String type;
        String uevValue;
        LineItem li, childLineItem;
        boolean isExternal = false;

        BigDecimal price = null;
        int quantity = 0;
        Long ikey = null;
        Double leadTime = null;
        boolean b = false;
        boolean bRule = false;

        attributes = node.getAttributes();

        sku = getAttribute(attributes, "SKU");
        name = getAttribute(attributes, "Name");
        description = getAttribute(attributes, "Description");
        quantityString = getAttribute(attributes, "Quantity");
        priceString = getAttribute(attributes, "Price");
        commerceItemKey = getAttribute(attributes, "CommerceItemKey");
        leadTimeString = getAttribute(attributes, "leadTime");
        uom = getAttribute(attributes, "UOM");
        type = getAttribute(attributes, "TYPE");
        uevValue = getAttribute(attributes, "uevValue");
        value = getAttribute(attributes, "ItemID");
        String idString = getAttribute(attributes, "ItemKey");
        String visibleString = getAttribute(attributes, "Visible");
        String rulePickedString = getAttribute(attributes, "RulePicked");
        YFCElement child = null;

        // The lock code is resolved before the mandatory-attribute check, and the updated
        // parameter is what gets passed on to the child elements further down.
        String temp = getAttribute(attributes, "lockprice");

        // The match is case-insensitive: true or yes gives LOCK_TRUE, and false or no gives
        // LOCK_FALSE. Any other non-empty value resets to LOCK_INHERIT, which overrides whatever
        // the parent set. Without the attribute, the parent's code is kept.
        if(temp != null)
        {
            if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
                priceLocked = this.LOCK_TRUE;
            else if (temp.equalsIgnoreCase("false") || temp.equalsIgnoreCase("no"))
                priceLocked = this.LOCK_FALSE;
            else
                priceLocked = LOCK_INHERIT;
        }

        // Price and leadTime are converted outside the quantity try block. A malformed value
        // therefore surfaces as a NumberFormatException instead of a ConfiguredItemException,
        // which parse(String) later wraps.
        if (priceString != null && priceString.trim().length() > 0)
            price = new BigDecimal(priceString);
        if (leadTimeString != null && leadTimeString.trim().length() > 0)
            leadTime = new Double(leadTimeString);

        // These four attributes make up the mandatory set. Note that the local "value" holds
        // ItemID, not uevValue.
        if ((quantityString != null) && (value != null) &&
            (visibleString != null) && (rulePickedString != null))
        {
            try
            {
                // Quantity must parse as an int. For example, "2.0" or "abc" is logged and
                // rejected with a ConfiguredItemException.
                quantity = Integer.parseInt(quantityString);
            }
            catch (NumberFormatException ex)
            {
                ConfiguratorLogger.error(this.getClass(),"Invalid Integer has been passed as the quantity: Quantity = " + quantityString );
                throw new ConfiguredItemException("Invalid Integer has been passed as the quantity: Quantity = " + quantityString);
            }
            // ItemKey is optional, but when present it must be numeric, or Long throws
            // NumberFormatException.
            ikey = idString == null ? null : new Long(idString);
            // The comparison is exact and case-sensitive, so only "true" counts. "TRUE" or "yes"
            // gives false, and RulePicked follows the same rule.
            if (visibleString.compareTo("true") == 0)
                b = true;
            else
                b = false;
            if (rulePickedString.compareTo("true") == 0)
                bRule = true;

            // The uevValue attribute fills the item's value slot and ItemID fills the item id.
            // toXML writes them back from getValue and getItemId under the same attribute names.
            li = new LineItem(sku, name, description, new Integer(quantity), price, uevValue, value, ikey, new Boolean(b), new Boolean(bRule));
            // save the type
            li.setType(type);
            // UOM and CommerceItemKey are applied only when they are non-blank. A whitespace-only
            // value is ignored, and the item keeps its default for that field.
            if (uom != null && uom.trim().length() > 0)
              li.setUOM(uom);
            if (commerceItemKey != null && commerceItemKey.trim().length() > 0)
              li.setCommerceItemKey(commerceItemKey);
             // set all the children to inherit the correct lock price at compression level
            if(priceLocked == LOCK_TRUE)
                li.setIsPriceLocked(true);
            else if(priceLocked == LOCK_FALSE)
                li.setIsPriceLocked(false);
            else
                li.setPriceLockedFlag(null);

            // A missing leadTime is stored as 0.0, not left null, so a parsed item later writes
            // leadTime='0.0'.
            if (leadTime != null)
                li.setLeadTime(leadTime);
            else
                li.setLeadTime(0.0);

            // Walks the element children only. "name" is reused here, which is harmless because
            // the item has already been built with the parsed Name. Children with other element
            // names are silently ignored.
            for (child = node.getFirstChildElement(); (child != null); child = child.getNextSiblingElement())
            {
                name = child.getNodeName();
                if (name.compareTo("LineItem") == 0)
                {
                    // Each nested line item inherits the lock code resolved for this element.
                    // Recursion depth grows with the nesting depth of the BOM.
                    childLineItem = handleLineItem(child, priceLocked);
                    if (childLineItem != null)
                        li.addLineItem(childLineItem);
                }
                else if (name.compareTo("AdditionalLinePrices") == 0) {
                	// getChildNodes can include non-element nodes, which is why each node is
                	// filtered by name before its attributes are read.
                	final YFCNodeList addnPriceNodes = child.getChildNodes();
                	for (Object obj : addnPriceNodes) {
                		final YFCNode addnPriceNode = (YFCNode)obj;
                		if (addnPriceNode.getNodeName().compareTo("AdditionalLinePrice")==0) {
                			final Map<String, String> childAttr = addnPriceNode.getAttributes();
                			final IAdditionalLinePrice alp = new AdditionalLinePrice();
                			final String addnLinePriceStr = getAttribute(childAttr, "Price");
                			// A missing or blank Price defaults to 0.0, so every parsed additional
                			// price has a non-null price for the later formatting in toXML.
                			Double addnLinePrice = new Double(0.0);
                			if (addnLinePriceStr != null && addnLinePriceStr.trim().length() > 0)
                			addnLinePrice = new Double(addnLinePriceStr);
                			alp.setPrice(addnLinePrice);
                			// Only the exact string "true" locks the additional price; anything
                			// else, including absence, leaves it unlocked. PriceTypeName may end
                			// up null.
                			alp.setPriceLocked("true".equals(getAttribute(childAttr, "IsPriceLocked")));
                			alp.setPriceTypeName(getAttribute(childAttr, "PriceTypeName"));
                			// The list is created lazily on the first entry, so an item with no
                			// AdditionalLinePrice entries keeps whatever list the LineItem started
                			// with.
                			if (li.getAdditionalLinePrices()==null) li.setAdditionalLinePrices(new ArrayList<IAdditionalLinePrice>());
                			li.getAdditionalLinePrices().add(alp);
                		}
                	}
                }
                else if (name.compareTo("property") == 0)
                {
                    // The name and type attributes are mandatory, while value may be absent. The
                    // external attribute defaults to false when it is missing.
                    final Map<String, String> childAttr = child.getAttributes();

                    String propname = getAttribute(childAttr, "name");
                    String propval = getAttribute(childAttr, "value");
                    String proptype = getAttribute(childAttr, "type");
                    isExternal = child.getBooleanAttribute("external", false);
                    if ((propname == null) || (propname.length() == 0) ||
                        (proptype == null) || (proptype.length() == 0))
                    {
                        ConfiguratorLogger.error(this.getClass(),"check property element in the input : name = " + propname + " value = " + propval + " type = " + proptype );
                        throw new ConfiguredItemException("check property element in the input : name = " + propname + " value = " + propval + " type = " + proptype );
                    }
                    // newProperty may return null for an unsupported type, and that null is still
                    // stored under the property name. The external flag decides whether the value
                    // goes to the external input properties or to the ordinary ones.
                    Object prop = newProperty(proptype, propval);
                    if (isExternal) {
                    	li.setExternalInputProperty(propname, prop);
                    } else {
                    	li.set(propname, prop);
                    }
                }

            }
        }
        else
        {
            li = null;
            ConfiguratorLogger.error(this.getClass(),"Mandatory attributes in the LineItem element are missing in the input");
            throw new ConfiguredItemException("Mandatory attributes in the LineItem element are missing in the input");
        }

        return (li);
    }

    /**
     * Converts a property's text value using its type name, matched case-insensitively. These are
     * the same names constructPropertyXML writes. For example, type="int" with value="7" yields
     * Integer 7, and type="date" with value="1000" yields a Timestamp 1000 ms after the epoch. Any
     * conversion failure, including a missing value for a numeric type, becomes a
     * ConfiguredItemException. An unknown type name is only logged, and null is returned.
     */
    private Object newProperty(String proptype, String value) throws ConfiguredItemException {
    	Object ret = null;
    	try {
	    	if (proptype.equalsIgnoreCase("bigdecimal")) { 
	    		ret = new BigDecimal(value); 
	    	} else if (proptype.equalsIgnoreCase("int") || proptype.equalsIgnoreCase("integer")) {
	    		ret = new Integer(value);
	    	} else if (proptype.equalsIgnoreCase("List")) {
	    		ret = new ListType("", value);
	    	} else if (proptype.equalsIgnoreCase("long")) {
	    		ret = new Long(value);
	    	} else if (proptype.equalsIgnoreCase("double")) {
	    		ret = new Double(value);
	    	} else if (proptype.equalsIgnoreCase("String")) {
	    		ret = value;
	    	} else if (proptype.equalsIgnoreCase("date")) {
	    		ret = new Timestamp(Long.parseLong(value));
	    	} else { 
	    		ConfiguratorLogger.error(getClass(),"Unsupported property type '" + proptype + "' encountered in a bom, ignoring");
	    	}
    	} catch (Exception ex) {
    		ConfiguratorLogger.error(getClass(),"type and value of the property don't match : type = " + proptype + " value = " + value);
            throw new ConfiguredItemException("type and value of the property don't match : type = " + proptype + " value = " + value);
    	}
    	return ret;
    }
    
    /**
     * Builds a message from its type, item and value attributes, all of which must be non-empty.
     * The type must be exactly error, warning or suggest, matched case-sensitively. Every bad
     * input throws rather than returning null. Note that the Message constructor takes the value
     * first, then the type, then the item.
     */
    private IMessage handleMessage(YFCElement node) throws ConfiguredItemException
    {
        IMessage msg;
        Map <String, String> attributes;
        String value;
        String item;
        String type;

        attributes = node.getAttributes();
        type = getAttribute(attributes, "type");
        item = getAttribute(attributes, "item");
        value = getAttribute(attributes, "value");
        if ((item == null) || (item.length() == 0) ||
            (value == null) || (value.length() == 0) ||
            (type == null) || (type.length() == 0))
        {
            ConfiguratorLogger.error(this.getClass(),"check message element in the input : item = " + item  + "value = " + value +"type = " + type);
            throw new ConfiguredItemException("check message element in the input : item = " + item  + "value = " + value +"type = " + type);
        }
        if (type.equals("error") || type.equals("warning") || type.equals("suggest"))
        {
            msg = new Message(value, type, item);
        }
        else
        {
            msg = null;
            ConfiguratorLogger.error(this.getClass(),"check message element in the input : type = " + type );
            throw new ConfiguredItemException("check message element in the input : type = " + type);
        }

        return(msg);
    }

    /**
     * Parses XML text into a document without further checks; the parse methods do not go through
     * this helper.
     */
    public YFCDocument getXMLDoc(String xml)
    {
        return(YFCDocument.getDocumentFor(xml));
    }

    /**
     * Creating the document happens outside the try, so malformed XML propagates as the document
     * library throws it. Any exception from the element walk, including ConfiguredItemException,
     * is printed and wrapped in a new ConfiguredItemException.
     */
    public ILineItemContainer parse(String xml) throws ConfiguredItemException
    {
        ILineItemContainer ret = null;
        YFCDocument doc = null;

        doc = YFCDocument.getDocumentFor(xml);
        try
        {
            ret = parse(doc.getDocumentElement());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ConfiguredItemException(e);
        }
        return(ret);
    }


    /**
     * Reads the root element's attributes, accepting each one in two spellings:
     * ModelName/modelName and Version/version, checked in that order, and
     * containerOnly/ContainerOnly and errors/Errors, checked in that order. The root element's
     * name itself is not checked. ModelName must be non-empty, while Version only has to be
     * present. If the root reports no attribute map, null is returned instead of a container.
     */
    public ILineItemContainer parse(YFCElement root) throws ConfiguredItemException
    {
        ILineItemContainer ret = null;
        Map <String, String> rootAttributes = null;
        String modelName = null;
        String version = null;
        String containerOnly = null;
        String errors = null;
        YFCElement child = null;

        root.getNodeName();

        
        if ((rootAttributes = root.getAttributes()) != null) {
                modelName = rootAttributes.get("ModelName");
                if (modelName == null)
                            modelName = rootAttributes.get("modelName");

                version = rootAttributes.get("Version");
                if (version == null)
                    version = rootAttributes.get("version");

                containerOnly = rootAttributes.get("containerOnly");
                if (containerOnly == null)
                    containerOnly = rootAttributes.get("ContainerOnly");

                errors = rootAttributes.get("errors");
                if (errors == null)
                    errors = rootAttributes.get("Errors");

                if ((modelName == null) || (version == null) || (modelName.length() <= 0)) {
                        ConfiguratorLogger.error(this.getClass(),"check ConfiguratorBOM element in the input : ModelName attribute or Version attribute or both the attributes are missing or empty in the input");
                        throw new ConfiguredItemException("check ConfiguratorBOM element in the input : ModelName attribute or Version attribute or both the attributes are missing or empty in the input");
                }
                ret = new LineItemContainer(modelName, version);
                // containerOnly is set only for an exact "true"; otherwise the container keeps its
                // own default. errors, by contrast, is set explicitly in both cases.
                if ((containerOnly != null) && (containerOnly.equals("true")))
                {
                    ret.setIsContainerOnly(true);
                }
                if ((errors != null) && (errors.equals("true")))
                    ret.setHasErrors(true);
                else
                    ret.setHasErrors(false);

                // Only LineItem and message children are read, in document order, and any other
                // element is skipped.
                for (child = root.getFirstChildElement(); (child != null); child = child.getNextSiblingElement())
                {
                    String name = child.getNodeName();
                    if (name.compareTo("LineItem") == 0)
                    {
                        // Top-level items start with lock code 0, which is LOCK_INHERIT, so only
                        // explicit lockprice attributes lock prices.
                        LineItem li = handleLineItem(child, 0);
                        if (li != null) ret.addLineItem(li);
                    }
                    else if (name.compareTo("message") == 0)
                    {
                        IMessage message = handleMessage(child);
                        if (message != null) ret.addMessage(message);
                    }
                }
        }
        return(ret);
    }

    /**
     * Transforms a list of line items and their associated messages into an XML representation.
     *
     * @param container A list of line items and associated messages to be converted to XML
     * @param aEncoding The character encoding to be used for the XML document
     * @return the XML document
     */
    public String toXML(ILineItemContainer container, String aEncoding) throws ConfiguredItemException
    {
        // The encoding name is inserted into the XML declaration without escaping. The result is
        // still a Java String, so the caller is responsible for encoding the bytes to match.
        StringBuffer strBuffer;

        strBuffer = new StringBuffer();

        strBuffer.append("<?xml version='1.0' encoding='");
        strBuffer.append(aEncoding);
        strBuffer.append("'?>\n");
        strBuffer.append(toXMLElement(container));

        return(strBuffer.toString());
    }

    /**
     * Transforms a list of line items and their associated messages into an XML representation.
     *
     * @param container A list of line items and associated messages to be converted to XML
     * @return the XML document
     */
    public String toXMLElement(ILineItemContainer container) throws ConfiguredItemException
    {
        // Calls compress on the caller's container before writing, so the container is changed as
        // a side effect of serialisation. The root attributes are written in this order:
        // ModelName, errors, containerOnly, Version. Messages come before line items, and a null
        // message list simply writes no messages.
        ArrayList messages, list;
        StringBuffer strBuffer;
        IMessage msg;
        int i;

        strBuffer = new StringBuffer();
        container.compress();

        strBuffer.append("<ConfiguratorBOM ModelName=");
        strBuffer.append("'");
        strBuffer.append(XMLUtils.escapeXML(container.getModelName(), true));

        if(container.getHasErrors())
            strBuffer.append("' errors='true' ");
        else
            strBuffer.append("' errors='false' ");

        if (container.getIsContainerOnly())
            strBuffer.append(" containerOnly='true' ");
        else
            strBuffer.append(" containerOnly='false' ");

        strBuffer.append("Version=");
        strBuffer.append("'");
        strBuffer.append(XMLUtils.escapeXML(container.getVersionNumber(), true));
        strBuffer.append("'>\n");

        messages = container.getMessages();
        if (messages != null)
        {
            for (i = 0; i < messages.size(); i++)
            {
                msg = (IMessage)messages.get(i);
                toXML(strBuffer, msg);
            }
        }

        list = container.getLineItems();
        toXML(strBuffer, list);

        strBuffer.append("</ConfiguratorBOM>");

        return(strBuffer.toString());
    }

    /**
     * Writes each element of the list as a LineItem. Elements must be LineItem instances, because
     * each one is cast before it is written.
     */
    public void toXML(StringBuffer aBuffer, ArrayList aList)
    {
        Iterator it;
        LineItem item;

        for (it = aList.iterator(); it.hasNext(); )
        {
            item = (LineItem)it.next();
            toXML(aBuffer, item);
        }
    }

    /**
     * Writes one self-closing message element. The item attribute comes from getName and the value
     * from getMessage, which matches what handleMessage reads back.
     */
    public void toXML(StringBuffer aBuffer, IMessage msg)
    {
        aBuffer.append("    <message ");
        aBuffer.append("type=").append("'").append(XMLUtils.escapeXML(msg.getType(), true)).append("' ");
        aBuffer.append("item=").append("'").append(XMLUtils.escapeXML(msg.getName(), true)).append("' ");
        aBuffer.append("value=").append("'").append(XMLUtils.escapeXML(msg.getMessage(), true)).append("' />\n");
    }

    /**
     * Writes one LineItem element and then its contents recursively. Optional attributes are
     * omitted when they are null or empty, while Quantity, CommerceItemKey, ItemID, Visible and
     * RulePicked are always written.
     */
    public void toXML(StringBuffer aBuffer, LineItem aItem)
    {
        String str;

        aBuffer.append("<LineItem");
        str = aItem.getSku();
        if ((str != null) && (str.length() > 0))
        {
            aBuffer.append(XMLUtils.escapeXML(" SKU=" + "'"));
            aBuffer.append(XMLUtils.escapeXML(str, true));
            aBuffer.append("'");
        }
                String uom = aItem.getUOM();
                if( (uom != null) && (uom.length() > 0))
        {
            aBuffer.append(XMLUtils.escapeXML(" UOM=" + "'"));
            aBuffer.append(XMLUtils.escapeXML(uom, true));
            aBuffer.append("'");
                }
                String type = aItem.getType();
                if( (type != null) && (type.length() > 0))
        {
            aBuffer.append(XMLUtils.escapeXML(" TYPE=" + "'"));
            aBuffer.append(XMLUtils.escapeXML(type, true));
            aBuffer.append("'");
                }
                str = aItem.getName();
        if ((str != null) && (str.length() > 0))
        {
            aBuffer.append(" Name=").append("'");
                        aBuffer.append(XMLUtils.escapeXML(str, true));
            aBuffer.append("'");
        }
        str = aItem.getDescription();
        if ((str != null) && (str.length() > 0))
        {
            aBuffer.append(" Description=").append("'");
                        aBuffer.append(XMLUtils.escapeXML(str, true));
            aBuffer.append("'");
        }
        aBuffer.append(" Quantity=").append("'");
        aBuffer.append(Integer.toString(aItem.getQuantity()));
        aBuffer.append("'");
        // A null CommerceItemKey is written as an empty attribute. Because getAttribute turns
        // empty into null, parsing restores null.
        if(aItem.getCommerceItemKey() != null )
        {
            aBuffer.append(" CommerceItemKey=").append("'").append(XMLUtils.escapeXML(aItem.getCommerceItemKey(), true)).append("' ");
        }
        else
            aBuffer.append(" CommerceItemKey=").append("''");

        // lockprice is written only when the flag is non-null. An item whose flag was left null at
        // LOCK_INHERIT therefore round-trips by omitting the attribute.
        Boolean priceLocked = aItem.getPriceLockedFlag();

        if(priceLocked != null)
        {
            if(aItem.getIsPriceLocked())
                aBuffer.append(" lockprice=").append("'true'");
            else
                aBuffer.append(" lockprice=").append("'false'");
        }

        // The price goes through double and the four-digit format, so a BigDecimal of 19.99 is
        // written as Price='19.9900'.
        BigDecimal price = aItem.getPrice();
        if(price != null)
        {
            aBuffer.append(" Price=").append("'");
            String formattedPrice = m_pf.format(price.doubleValue());
            aBuffer.append(formattedPrice);
            aBuffer.append("'");
        }

        // leadTime is written with Double.toString, so 2.5 becomes "2.5" and a defaulted 0.0
        // becomes "0.0".
        Double leadTime = aItem.getLeadTime();
        if(leadTime != null)
        {
            aBuffer.append(" leadTime=").append("'");
            aBuffer.append(leadTime.toString());
            aBuffer.append("'");
        }

        str = aItem.getValue();
        if ((str != null) && (str.length() > 0))
        {
            aBuffer.append(" uevValue=").append("'");
                        aBuffer.append(XMLUtils.escapeXML(str, true));
            aBuffer.append("'");
        }
        // ItemID is always written, and ItemKey only when it is set. Visible and RulePicked are
        // written as the literal text true or false, which is what handleLineItem compares
        // against.
        aBuffer.append(" ItemID=").append("'").append(XMLUtils.escapeXML(aItem.getItemId(), true)).append("'");
        Long ikey = aItem.getItemKey();
        if (ikey != null)
        {
            aBuffer.append(" ItemKey=").append("'").append(XMLUtils.escapeXML(ikey.toString(), true)).append("'");
        }
        aBuffer.append(" Visible=").append("'").append(aItem.getIsVisible() ? "true" : "false");
        aBuffer.append("' RulePicked=").append("'").append(aItem.getIsRulePicked() ? "true" : "false");
        ArrayList childItems = aItem.getLineItems();
        List props = aItem.getProperties();
        List<IProperty> externalInputProperties = aItem.getExternalInputProperties();
        // The element is self-closing only when the item has no children, properties, external
        // properties, auxiliary prices or additional line prices. Auxiliary prices affect this
        // choice but are not themselves written.
        if (((childItems == null) || (childItems.size() == 0)) &&
            ((props == null) || (props.size() == 0)) &&
            ((externalInputProperties == null) || (externalInputProperties.size() == 0)) &&
            ((aItem.getAuxilaryPrices() == null) || (aItem.getAuxilaryPrices().size() == 0)) &&
            ((aItem.getAdditionalLinePrices() == null) || (aItem.getAdditionalLinePrices().size() == 0)))
        {
            aBuffer.append("'/>\n");
        }
        else
        {
            aItem.getAuxilaryPrices();
                        aBuffer.append("'>\n");
            // Contents are written in this order: additional prices, ordinary properties, external
            // properties, then child items. handleLineItem accepts these child elements in any
            // order.
            if (aItem.getAdditionalLinePrices()!=null && aItem.getAdditionalLinePrices().size() > 0 ) {
            	aBuffer.append("<AdditionalLinePrices>\n");
            	for (Object addnLinePriceObj : aItem.getAdditionalLinePrices()) {
            		final IAdditionalLinePrice alp = (IAdditionalLinePrice)addnLinePriceObj;
            		toXML(aBuffer, alp);
            	}
            	aBuffer.append("</AdditionalLinePrices>\n");
            }
                        constructPropertyXML(aBuffer, props, false) ;
                        constructPropertyXML(aBuffer, externalInputProperties, true) ;
            if (childItems.size() > 0){
                toXML(aBuffer, childItems);
            }
                        aBuffer.append("</LineItem>\n");
         }
    }

                /**
                 * Writes each property as a property element whose type attribute uses the same
                 * names newProperty parses. A type code outside the seven mapped ones is written
                 * as "unknown", which newProperty logs and turns into null when parsed. A null
                 * list writes nothing.
                 */
                private void constructPropertyXML(StringBuffer aBuffer, List props, boolean isExternal) {
                for (int i=0; (props != null) && (i < props.size()); i++)
                {
                    final IPresProperty prop = (IPresProperty)props.get(i);
                    String typeStr = "unknown";

                    // map the property type code to its name in the XML
                    if (prop.getType() == IProperty.BIGNUMBER) { typeStr = "bigdecimal"; }
                    else if (prop.getType() == IProperty.INTEGER) { typeStr = "int"; }
                    else if (prop.getType() == IProperty.LIST) { typeStr = "List"; }
                    else if (prop.getType() == IProperty.LONG) { typeStr = "long"; }
                    else if (prop.getType() == IProperty.NUMERIC) { typeStr = "double"; }
                    else if (prop.getType() == IProperty.STRING) { typeStr = "String";}
                    else if (prop.getType() == IProperty.DATE) { typeStr = "date";}

                    // A property is written only when both its name and its value are non-null;
                    // any other property is logged and left out of the output.
                    if ((prop != null) && (prop.getValue() != null) && (prop.getName() != null) && (typeStr != null))
                    {
                        if (prop.getName().equals("_description")) {
                            aBuffer.append("    <property name=").append("'").append(XMLUtils.escapeXML(prop.getName(), true)).append("'");
                                            aBuffer.append(" value=").append("'").append(XMLUtils.escapeXML(prop.getValue().toString(), true));
                                            aBuffer.append("'").append(" type=").append("'").append(typeStr);
                                } else {
                                    aBuffer.append("    <property name=").append("'").append(XMLUtils.escapeXML(prop.getName(), true)).append("'");
                                            aBuffer.append(" value=").append("'").append(XMLUtils.escapeXML(prop.getValue().toString(), true));
                                            aBuffer.append("'").append(" type=").append("'").append(typeStr);
                                }
                        // The external='true' marker is what makes handleLineItem route the
                        // property back into the external input properties.
                        if(isExternal)
                        	aBuffer.append("' external=").append("'true");
                        aBuffer.append("' />\n");
                    }
                    else
                    {
                        // Builds a readable description of the skipped property for the log,
                        // quoting the value when it is available.
                        if (prop != null)
                        {
                            String name = (prop.getName() == null)? "unknown": prop.getName();
                            String value = null;
                            if (prop.getValue() == null)
                            {
                                value = "null";
                            }
                            else
                            {
                                if (prop.getValue().toString() == null)
                                {
                                    value = "null from toString()";
                                }
                                else
                                {
                                    value = "'" + prop.getValue().toString() + "'";
                                }
                            }
                            ConfiguratorLogger.error(this.getClass(),"skipping bad output property '" +
                                                     prop.getName() + "' type='" +
                                                     typeStr + "' value=" +
                                                     value);
                        }
                        else
                        {
                            ConfiguratorLogger.error(this.getClass(),"skipping NULL output property");
                        }
                    }
                }
    }
    
    /**
     * Writes one self-closing AdditionalLinePrice element. A null PriceTypeName is written as the
     * text "null" because of String.valueOf. IsPriceLocked is written as true or false, and the
     * price uses the four-digit format, so 5.0 becomes "5.0000". getPrice must not be null; parsed
     * entries always satisfy this because they default to 0.0.
     */
    private void toXML(StringBuffer aBuffer, IAdditionalLinePrice alp) {
            	aBuffer.append("<AdditionalLinePrice ");
            	aBuffer.append("PriceTypeName='").append(XMLUtils.escapeXML(String.valueOf(alp.getPriceTypeName()), true)).append("' ");
            	aBuffer.append("IsPriceLocked='").append(alp.isPriceLocked()).append("' ");
            	aBuffer.append("Price='").append(m_pf.format(alp.getPrice().doubleValue())).append("' />\n");
            }


    /**
     * Obtains an IBomComparator from the object manager, passing the source and target containers.
     * Any comparison work is left to the returned object.
     */
    public IBomComparator buildComparison(ILineItemContainer source, ILineItemContainer target) throws ConfiguredItemException
    {

        IBomComparator bomComparator;

        bomComparator = (IBomComparator) OMWrapper.getObject(IBomComparator.class, source, target);

        return bomComparator;
    }
}
