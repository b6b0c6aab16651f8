/*
 * Holds one node of a configured-item tree: a priced, counted line with its identifying
 * attributes, child lines, typed rule-engine properties and price-lock metadata, exposed to
 * Jackson as JSON and XML through annotated getters. Children are attached with addLineItem, which
 * derives each child's dotted full name from the parent's, and setFullName pushes a renamed path
 * down the subtree. Properties live in two lists, ordinary and external input, that share one
 * upsert path keyed by name. getProperty flattens both lists into BOMProperty records for output,
 * and setProperty(List) parses such records back into typed values. compress, clone, buildString
 * and the recursive price-lock setter each walk the children depth first.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;
import com.selnolia.api.appservices.util.FormattingUtils;
import com.selnolia.appservices.rulesEngine.ListType;
import com.selnolia.appservices.serializer.OneDoublePointSerializer;
import com.selnolia.appservices.serializer.TwoDecimalPointSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlTransient;

/**
 * NON_EMPTY drops null values and empty strings or collections from output, so getUOM and getType
 * returning "" for unset fields keeps those attributes out entirely.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonAutoDetect(creatorVisibility=JsonAutoDetect.Visibility.NONE)
public class LineItem implements ILineItem, Serializable
{
	private String						m_uom;
	private String						m_sku;
	private String						m_name;
	/**
	 * Dotted path from the root, built as the parent's full name plus "." plus this item's name;
	 * it starts as "", so a root's direct child named A becomes ".A".
	 */
	private String						m_fullName;
	private String						m_desc;
	private int							m_quantity;
	private String						m_value;
	private String						m_itemId;
	private Long						m_itemKey;
	private boolean						m_visible;
	private boolean						m_rulePicked;
	private ArrayList<ILineItem>		m_children;
	private BigDecimal					m_price;
	/**
	 * Raw list of IPresProperty entries, unique by name as long as every entry goes through set;
	 * get and preserveProperty search it linearly.
	 */
	private List						m_properties;
	/**
	 * Second property list with the same upsert rules, written out with external=true by
	 * getProperty.
	 */
	private List<IProperty>             m_externalInputProperties;
	private List	            		m_auxiliaryPrices;
	private Double						m_leadTime;
	/**
	 * Starts as "" and setCommerceItemKey ignores null, so it stays non-null.
	 */
	private String						m_commerceItemKey;
	/**
	 * Tri-state: null means no lock flag was ever set, and that null is what getIsPriceLocked then
	 * returns.
	 */
	private Boolean						m_lockprice;
	/**
	 * Holds the last BOMProperty list built by getProperty or passed to setProperty(List) or
	 * addToPropertyList; the two typed lists remain the source of truth.
	 */
	private List<BOMProperty>			property;
	private String							m_type;
	private List<IAdditionalLinePrice> additionalLinePrices;

	/**
	 * Unboxes q and bValue, so both must be non-null. A null price becomes zero, and every price
	 * is rescaled to the list-price precision with half-up rounding, e.g. 12.345 becomes 12.35 if
	 * that precision is 2; rulePicked stays false here.
	 */
	public LineItem(String sku, String name, String desc, Integer q, BigDecimal price, String value, String itemId, Long itemKey, Boolean bValue)
	{
		// Resets every field first; the arguments then overwrite the ones they cover.
		m_uom = null;
		m_sku = null;
		m_name = null;
		m_fullName = "";
		m_desc = null;
		m_quantity = 0;
		m_value = null;
		m_itemId = null;
		m_itemKey = null;
		m_visible = false;
		m_rulePicked = false;
		m_children = null;
		m_price = null;
		m_properties = new java.util.ArrayList();
		m_externalInputProperties = new java.util.ArrayList<IProperty>();
		m_auxiliaryPrices = new java.util.ArrayList();
		m_leadTime = null;
		m_commerceItemKey = "";
		m_lockprice = null;
		m_type = null;

		m_sku = sku;
		m_name = name;
		m_desc = desc;
		m_quantity = q.intValue();
		m_value = value;
		if(price != null)
		{
			m_price = price;
		}
		else
		{
			m_price = new BigDecimal(0.0);
		}
		m_price = m_price.setScale(FormattingUtils.getListPriceDecimalPrecision(), BigDecimal.ROUND_HALF_UP);
		m_itemId = itemId;
		m_itemKey = itemKey;
		m_visible = bValue.booleanValue();
		m_children = new ArrayList<ILineItem>();
		m_rulePicked = false;
	}

	/**
	 * Same as the first constructor except that rulePicked comes from the caller and is unboxed,
	 * so it must be non-null too.
	 */
	public LineItem(String sku, String name, String desc, Integer q, BigDecimal price, String value, String itemId, Long itemKey, Boolean bValue, Boolean rulePicked)
	{
		m_uom = null;
		m_sku = null;
		m_name = null;
		m_fullName = "";
		m_desc = null;
		m_quantity = 0;
		m_value = null;
		m_itemId = null;
		m_itemKey = null;
		m_visible = false;
		m_rulePicked = false;
		m_children = null;
		m_price = null;
		m_properties = new java.util.ArrayList();
		m_externalInputProperties = new java.util.ArrayList<IProperty>();
		m_auxiliaryPrices = new java.util.ArrayList();
		m_leadTime = null;
		m_commerceItemKey = "";
		m_lockprice = null;
		m_type = null;

		m_sku = sku;
		m_name = name;
		m_desc = desc;
		m_quantity = q.intValue();
		m_value = value;
		if(price != null)
		{
			m_price = price;
		}
		else
		{
			m_price = new BigDecimal(0.0);
		}
		m_price = m_price.setScale(FormattingUtils.getListPriceDecimalPrecision(), BigDecimal.ROUND_HALF_UP);
		m_itemId = itemId;
		m_itemKey = itemKey;
		m_visible = bValue.booleanValue();
		m_children = new ArrayList<ILineItem>();
		m_rulePicked = rulePicked;
	}

	/**
	 * Adds the unit of measure to the second constructor; price handling is identical.
	 */
	public LineItem(String uom, String sku, String name, String desc, Integer q, BigDecimal price, String value, String itemId, Long itemKey, Boolean bValue, Boolean rulePicked)
	{
		m_uom = null;
		m_sku = null;
		m_name = null;
		m_fullName = "";
		m_desc = null;
		m_quantity = 0;
		m_value = null;
		m_itemId = null;
		m_itemKey = null;
		m_visible = false;
		m_rulePicked = false;
		m_children = null;
		m_price = null;
		m_properties = new java.util.ArrayList();
		m_externalInputProperties = new java.util.ArrayList<IProperty>();
		m_auxiliaryPrices = new java.util.ArrayList();
		m_leadTime = null;
		m_commerceItemKey = "";
		m_lockprice = null;
		m_type = null;

		m_uom = uom;
		m_sku = sku;
		m_name = name;
		m_desc = desc;
		m_quantity = q.intValue();
		m_value = value;
		if(price != null)
		{
			m_price = price;
		}
		else
		{
			m_price = new BigDecimal(0.0);
		}
		m_price = m_price.setScale(FormattingUtils.getListPriceDecimalPrecision(), BigDecimal.ROUND_HALF_UP);
		m_itemId = itemId;
		m_itemKey = itemKey;
		m_visible = bValue.booleanValue();
		m_children = new ArrayList<ILineItem>();
		m_rulePicked = rulePicked;
	}

	/**
	 * Unlike the other constructors, leaves the price null until setPrice is called, but still
	 * creates an empty child list so addLineItem and compress work at once.
	 */
	public LineItem()
	{
		m_uom = null;
		m_sku = null;
		m_name = null;
		m_fullName = "";
		m_desc = null;
		m_quantity = 0;
		m_value = null;
		m_itemId = null;
		m_itemKey = null;
		m_visible = false;
		m_rulePicked = false;
		m_children = new ArrayList<ILineItem>();
		m_price = null;
		m_properties = new java.util.ArrayList();
		m_externalInputProperties = new java.util.ArrayList<IProperty>();
		m_auxiliaryPrices = new java.util.ArrayList();
		m_leadTime = null;
		m_commerceItemKey = "";
		m_lockprice = null;
	}

	/**
	 * Matches whole newline-separated entries exactly, so "AB" does not match "A"; StringTokenizer
	 * skips empty entries, so "A\n\nB" holds two names.
	 */
	private boolean exists(String listOfProps, String propName)
	{
		StringTokenizer st = new StringTokenizer(listOfProps, "\n");
		while(st.hasMoreTokens())
		{
			if(st.nextToken().equals(propName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Records name in the newline-separated "CONFIG: MODIFIED PROPERTY" list and, only when the
	 * name is newly added, snapshots its current value under "OLD:" plus the name. Example: with
	 * list "A", preserving B makes it "A\nB" and stores OLD:B; a second call for B changes
	 * nothing, and an existing OLD:B is never overwritten, so the first saved value wins.
	 */
	public void preserveProperty(String name)
	{
		String savedName = "OLD:" + name;
		// Read before the list is updated; if the property does not exist yet, nothing is saved,
		// though the name is still recorded.
		IPresProperty prop = get(name);
		IPresProperty savedList = get("CONFIG: MODIFIED PROPERTY");
		boolean needPreservation = false;
		if(savedList != null)
		{
			// Assumes the list property holds a String, which is the case when this method wrote
			// it, since set stores a String as type 0.
			String value = (String)savedList.getValue();
			if(!exists(value, name))
			{
				value += "\n" + name;
				set("CONFIG: MODIFIED PROPERTY", value);
				needPreservation = true;
			}
		}
		else {
			set("CONFIG: MODIFIED PROPERTY", name);
			needPreservation = true;
		}

		if(needPreservation && prop != null && get(savedName) == null)
		{
			set(savedName, prop.getValue());
		}
	}

	public void setUOM(String uom)
	{
		m_uom = uom;
	}

	public void setType(String type)
	{
		m_type = type;
	}

	public void setSku(String sku)
	{
		m_sku = sku;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setDescription(String desc)
	{
		m_desc = desc;
	}

	public void setQuantity(int q)
	{
		m_quantity = q;
	}

	/**
	 * Same normalisation as the constructors: null becomes zero and the scale is forced to the
	 * list-price precision, so callers may pass any scale.
	 */
	public void setPrice(BigDecimal price)
	{
		if(price != null)
		{
			m_price = price;
		}
		else
		{
			m_price = new BigDecimal(0.0);
		}
		m_price = m_price.setScale(FormattingUtils.getListPriceDecimalPrecision(), BigDecimal.ROUND_HALF_UP);
	}

	public void setItemId(String itemId)
	{
		m_itemId = itemId;
	}

	public void setItemKey(Long itemKey)
	{
		m_itemKey = itemKey;
	}

	public void setIsVisible(boolean bValue)
	{
		m_visible = bValue;
	}

	public void setIsRulePicked(boolean bValue)
	{
		m_rulePicked = bValue;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "UOM")
	@JsonProperty("UOM")
	public String getUOM()
	{
		// Null maps to "" so callers never see null; with NON_EMPTY the attribute is then left out
		// of the output.
		if(m_uom == null)
		{
			return "";
		}
		return m_uom;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "TYPE")
	@JsonProperty("TYPE")
	public String getType()
	{
		if(m_type == null)
		{
			return "";
		}
		return m_type;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "SKU")
	@JsonProperty("SKU")
	public String getSku()
	{
		return m_sku;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Name")
	@JsonProperty("name")
	public String getName()
	{
		return m_name;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Description")
	@JsonProperty("description")
	public String getDescription()
	{
		return m_desc;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Quantity")
	@JsonProperty("quantity")
	@ApiModelProperty(required=true)
	public int getQuantity()
	{
		return m_quantity;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Price")
	@JsonProperty("price")
	@JsonSerialize(using=TwoDecimalPointSerializer.class)
	public BigDecimal getPrice()
	{
		return m_price;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "uevValue")
	@JsonProperty("uevValue")
	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "ItemID")
	@JsonProperty("itemID")
	@ApiModelProperty(required=true)
	public String getItemId()
	{
		return m_itemId;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "ItemKey")
	@JsonProperty("itemKey")
	public Long getItemKey()	
	{
		return m_itemKey;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "Visible")
	@JsonProperty("visible")
	@ApiModelProperty(required=true)
	public boolean getIsVisible()
	{
		return m_visible;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "RulePicked")
	@JsonProperty("rulePicked")
	@ApiModelProperty(required=true)
	public boolean getIsRulePicked()
	{

		return m_rulePicked;
	}

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "LineItem")
	@JsonProperty("lineItem")
	@JsonDeserialize(contentAs=LineItem.class)
	public ArrayList getLineItems()
	{
		// Returns the live list, so changes by callers affect this item; it is null only after
		// setLineItems(null).
		return m_children;
	}

	/**
	 * Requires aItem to be a LineItem because of the cast. The child's full name, and through
	 * setFullName those of its whole subtree, is rebuilt from this item's full name before the
	 * child is appended.
	 */
	public void addLineItem(ILineItem aItem)
	{
		LineItem li = (LineItem)aItem;
		li.setFullName(getFullName()+"."+aItem.getName());

		m_children.add(aItem);
	}

	/**
	 * Stores the list as given; children's full names are not recomputed here.
	 */
	public void setLineItems(ArrayList children)
	{
		m_children = children;
	}

	/**
	 * Prunes the subtree bottom-up: each child's result is its remaining child count plus its
	 * quantity, and a child whose result is zero or less is removed. Example: a leaf with quantity
	 * 0 returns 0 and is dropped, while a quantity-0 child that keeps one grandchild returns 1 and
	 * stays.
	 */
	public int compress(int depth)
	{
		int ret = 0;
		if(m_children.size()>0)
		{
			// Walks from the end so that removing index i does not shift the children still to be
			// visited.
			for(int i = m_children.size()-1; i >= 0; --i)
			{
				LineItem item = (LineItem)m_children.get(i);
				int q = item.compress(depth+1);
				if(q <= 0)
				{
					m_children.remove(i);
				}
			}
		}
		// Counted after pruning, so only surviving children add to this item's result.
		ret = m_children.size();
		ret += getQuantity();
		return ret;
	}

	@JsonIgnore
	@XmlTransient
	public List getAuxilaryPrices()
	{
		return m_auxiliaryPrices;
	}

	public void setAuxilaryPrices(List auxilaryPrices)
	{
		m_auxiliaryPrices = auxilaryPrices;
	}

	public void setLeadTime(double leadTime)
	{
		m_leadTime = leadTime;
	}

	@JacksonXmlProperty(isAttribute = true, localName = "leadTime")
	@JsonProperty("leadTime")
	@JsonSerialize(using = OneDoublePointSerializer.class)
	public Double getLeadTime()
	{
		// An unset lead time reads as 0.0, and clone copies that as an explicit value.
		if(m_leadTime == null) return new Double(0.0);
		return m_leadTime;
	}

	@JsonIgnore
	@XmlTransient
	public String getFullName()
	{
		return m_fullName;
	}

	/**
	 * Overwrites the path and recursively rebuilds each child's path from it, e.g. renaming the
	 * parent to ".P" gives child B the path ".P.B" and B's child C the path ".P.B.C".
	 */
	public void setFullName(String fullName)
	{
		m_fullName = fullName;

		if(m_children.size()>0)
		{
			for(int i = m_children.size()-1; i >= 0; --i)
			{
				LineItem item = (LineItem)m_children.get(i);

				item.setFullName(m_fullName+"."+item.getName());
			}
		}
	}

	/////////////////////////////////////////////////////////////////////
	//
	//	Properties
	//
	/////////////////////////////////////////////////////////////////////

	@JsonIgnore
	@XmlTransient
	public List getProperties()
	{
		// An empty list is reported as null, so callers such as clone must check for null rather
		// than for emptiness.
		return (m_properties != null && m_properties.size() > 0) ? m_properties:null;
	}

	public void setProperties(List props)
	{
		m_properties = props;
	}

	@JsonIgnore
	@XmlTransient
	public List<IProperty> getExternalInputProperties()
	{
		return m_externalInputProperties;
	}
	public void setExternalInputProperties(List<IProperty> m_externalInputProperties)
	{
		this.m_externalInputProperties = m_externalInputProperties;
	}

	/**
	 * Linear search of the ordinary list only; the loop stops at the first name match and null
	 * means absent. External input properties are not searched.
	 */
	@JsonIgnore
	@XmlTransient
	public IPresProperty get(String name)
	{
		IPresProperty ret = null;

		IPresProperty prop;
		for(int i = 0; ret == null && i < m_properties.size(); i++)
		{
			prop = (IPresProperty)m_properties.get(i);
			if(prop.getName().equals(name))
			{
				ret = (IPresProperty)m_properties.get(i);
			}
		}

		return ret;
	}

	// Property type codes: 0 string, 1 double, 5 decimal, 3 integer, 2 list, 4 long, 6 date (stored as millis)
	private IProperty buildProperty(String name, Object value) {
		// Maps the value's runtime class to a type code; any other class, including a null value,
		// leaves property null, which set and setExternalInputProperty then silently ignore.
		RuleEngineProperty property = null;
		if(value instanceof String) property = new RuleEngineProperty(name, value, 0);
		else if(value instanceof Double) property = new RuleEngineProperty(name, value, 1);
		else if(value instanceof java.math.BigDecimal) property = new RuleEngineProperty(name, value, 5);
		else if(value instanceof Integer) property = new RuleEngineProperty(name, value, 3);
		else if(value instanceof ListType) property = new RuleEngineProperty(name, value, 2);
		else if(value instanceof Long) property = new RuleEngineProperty(name, value, 4);
		else if(value instanceof java.sql.Timestamp) {
			java.sql.Timestamp ts = (java.sql.Timestamp) value;
			Long lvalue = new Long(ts.getTime());
			property = new RuleEngineProperty(name, lvalue, 6);
		}
		return (IProperty) property;
	}

	@JsonIgnore
	@XmlTransient
	public void setExternalInputProperty(String name, Object value) {
		// Upserts into the external list; values of unsupported types are dropped without error.
		IProperty add = buildProperty(name, value);
		setProperty(m_externalInputProperties, add);
	}

	public void set(String name, Object value)
	{
		IProperty add = buildProperty(name, value);
		setProperty(m_properties, add);
	}

	/**
	 * Replaces an entry with the same name at its original index, so list order is kept; otherwise
	 * it appends. Clearing add ends the loop after the first match and prevents the append.
	 */
	private void setProperty(List aProperties, IProperty add) {
		IPresProperty prop;
		for(int i = 0; add != null && i < aProperties.size(); i++)
		{
			prop = (IPresProperty)aProperties.get(i);
			if(prop.getName().equals(add.getName()))
			{
				aProperties.remove(i);
				aProperties.add(i,add);
				add = null;
			}
		}

		if(add != null)
		{
			aProperties.add(add);
		}
	}
	/////////////////////////////////////////////////////////////////////
	//
	//	CommerceItemKey
	//
	/////////////////////////////////////////////////////////////////////

	@JacksonXmlProperty(isAttribute = true, localName = "CommerceItemKey")
	@JsonProperty("commerceItemKey")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getCommerceItemKey()
	{
		// The property-level NON_NULL overrides the class-level NON_EMPTY, so the default "" is
		// still written out.
		return m_commerceItemKey;
	}

	public void setCommerceItemKey(String commerceKey)
	{
		// Null is ignored, leaving the previous key, which is initially "".
		if(commerceKey != null)
		{
			m_commerceItemKey = commerceKey;
		}
	}

	/////////////////////////////////////////////////////////////////////
	//
	//	Price Lock
	//
	/////////////////////////////////////////////////////////////////////

	@JacksonXmlProperty(isAttribute = true, localName = "lockprice")
	@JsonProperty("lockprice")
	public Boolean getIsPriceLocked()
	{
		// Serialized view of the lock flag; getPriceLockedFlag returns the same value but is
		// hidden from JSON and XML.
		return m_lockprice;
	}

	@JsonIgnore
	@XmlTransient
	public Boolean getPriceLockedFlag()
	{
		return m_lockprice;
	}

	public void setIsPriceLocked(boolean isPriceLocked)
	{
		// Wraps the primitive, so this setter can never clear the flag back to null;
		// setPriceLockedFlag can.
		setPriceLockedFlag(new Boolean(isPriceLocked));
	}

	@JsonIgnore
	@XmlTransient
	public void setIsPriceLockedRecursive(boolean isPriceLocked)
	{
		setPriceLockedFlagRecursive(new Boolean(isPriceLocked));
	}

	public void setPriceLockedFlag(Boolean flag)
	{
		m_lockprice = flag;
	}

	@JsonIgnore
	@XmlTransient
	public void setPriceLockedFlagRecursive(Boolean flag)
	{
		// Sets this item first, then each child in order, so the whole subtree ends up with the
		// same flag object.
		m_lockprice = flag;
		LineItem child;
		for(int i = 0; m_children != null && i < m_children.size(); i++)
		{
			child = (LineItem)m_children.get(i);
			child.setPriceLockedFlagRecursive(flag);
		}
	}

	/**
	 * Produces one line per item, with fields joined by ", " and a final newline; with recurse,
	 * each child follows depth first with four more spaces of indent.
	 */
	public String buildString(String indent, boolean recurse)
	{
		String separator = ", ";

		StringBuffer buffer = new StringBuffer();

		if(indent != null)
			buffer.append(indent);

		buffer.append("m_fullName=");
		buffer.append(m_fullName);
		buffer.append(separator);

		buffer.append("m_type=");
		buffer.append(m_type);
		buffer.append(separator);

		buffer.append("m_uom=");
		buffer.append(m_uom);
		buffer.append(separator);

		buffer.append("m_sku=");
		buffer.append(m_sku);
		buffer.append(separator);

		buffer.append("m_price=");
		buffer.append(m_price);
		buffer.append(separator);

		buffer.append("m_quantity=");
		buffer.append(m_quantity);
		buffer.append(separator);

		buffer.append("auxPrices=[");
		buffer.append("]");
		buffer.append(separator);

		buffer.append("commerceKey=");
		buffer.append(m_commerceItemKey);
		buffer.append(separator);

		buffer.append("properties=[");

		if(m_properties != null) {
			IPresProperty prop;
			ListIterator iter = m_properties.listIterator();
			while(iter.hasNext()) {
				prop = (IPresProperty)iter.next();

				buffer.append(prop.getName()) ;
				buffer.append("(");
				buffer.append(prop.getType());
				buffer.append(")");
				buffer.append("->");
				// Date properties hold epoch millis, so they are turned back into a Timestamp for
				// readable output.
				if(prop.getType() == IProperty.DATE) 
					buffer.append(new Timestamp(((Long)prop.getValue()).longValue()));
				else
					buffer.append(prop.getValue()) ;

				if (iter.hasNext()) buffer.append(separator);
			}
		}
		buffer.append("]");
		buffer.append(separator);

		buffer.append("m_lockprice=");
		buffer.append(m_lockprice);
		buffer.append("\n");

		if(recurse && m_children != null)
		{
			for(int i = 0; i < m_children.size(); i++)
			{
				LineItem child = (LineItem)m_children.get(i);
				buffer.append(child.buildString(indent+"    ", recurse));
			}
		}

		return buffer.toString();
	}

	public String toString()
	{
		// Prints only this item, not its children.
		return buildString("", false);
	}

	/**
	 * Builds a new tree: scalar fields are copied through the setters, children are cloned
	 * recursively, and additional line prices are cloned element by element, with null kept as
	 * null.
	 */
	public Object clone()
	{
		LineItem cloneItem = new LineItem();

		cloneItem.setUOM(this.getUOM());
		cloneItem.setSku(this.getSku());
		cloneItem.setName(this.getName());
		cloneItem.setDescription(this.getDescription());
		cloneItem.setQuantity(this.getQuantity());
		cloneItem.setPrice(this.getPrice());
		cloneItem.setValue(this.getValue());
		cloneItem.setItemId(this.getItemId());
		cloneItem.setItemKey(this.getItemKey());
		cloneItem.setIsVisible(this.getIsVisible());
		cloneItem.setIsRulePicked(this.getIsRulePicked());
		cloneItem.setFullName(this.getFullName());
		cloneItem.setCommerceItemKey(this.getCommerceItemKey());
		cloneItem.setPriceLockedFlag(this.getPriceLockedFlag());
		cloneItem.setType(this.getType());

		ArrayList origItems = this.getLineItems();
		ILineItem item = null;
		for(int i = 0; i < origItems.size(); i++)
		{
			item = (ILineItem)origItems.get(i);
			// Each child's clone is attached through addLineItem, which also rewrites the full
			// names in its subtree from the clone's full name.
			cloneItem.addLineItem((ILineItem)item.clone());
		}

		List origAuxList = this.getAuxilaryPrices();
		origAuxList = new ArrayList();
		if(this.getAdditionalLinePrices()!=null){
			List<IAdditionalLinePrice> newAddnPrices = new ArrayList<IAdditionalLinePrice>();
			for(IAdditionalLinePrice addnPrice: this.getAdditionalLinePrices()){
				newAddnPrices.add((IAdditionalLinePrice)addnPrice.clone());
			}
			cloneItem.setAdditionalLinePrices(newAddnPrices);
		}else{
			cloneItem.setAdditionalLinePrices(null);
		}

		List origProps = this.getProperties();
		IPresProperty prop = null;
		if(origProps != null)
		{
			ListIterator propIter = origProps.listIterator();
			while(propIter != null && propIter.hasNext())
			{
				prop = (IPresProperty)propIter.next();
				// Properties are rebuilt through set, so each copy is a new property object whose
				// type code is worked out again from the value's class.
				cloneItem.set(prop.getName(), prop.getValue());
			}
		}
		origProps = this.getExternalInputProperties();
		if(origProps != null)
		{
			ListIterator propIter = origProps.listIterator();
			while(propIter != null && propIter.hasNext())
			{
				prop = (IPresProperty)propIter.next();
				cloneItem.setExternalInputProperty(prop.getName(), prop.getValue());
			}
		}
		// getLeadTime turns an unset lead time into 0.0, so the clone always holds an explicit
		// value.
		cloneItem.setLeadTime(this.getLeadTime());
		return cloneItem;
	}

	@JacksonXmlElementWrapper(useWrapping=true, localName="AdditionalLinePrices")
	@JacksonXmlProperty(localName="AdditionalLinePrice")
	@JsonDeserialize(contentAs=AdditionalLinePrice.class)
	public List<IAdditionalLinePrice> getAdditionalLinePrices() {
		return additionalLinePrices;
	}



	public void setAdditionalLinePrices(List<IAdditionalLinePrice> additionalLinePrices) {
		this.additionalLinePrices = additionalLinePrices;
	}

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "property")
	@ApiModelProperty(required = true)
	public List<BOMProperty> getProperty() {

		// Rebuilt on every call from both typed lists, so the cached field matches the current
		// properties at the moment it is read.
		property = buildBOMProperty(this.m_properties, this.m_externalInputProperties);
		return property;

	}

	/**
	 * Ordinary properties come first with external left null, then external ones with external set
	 * to true. Values become strings through toString, and type codes are named by getTypeString
	 * so that setProperty(List) can parse them back.
	 */
	private List<BOMProperty> buildBOMProperty(List<IProperty> props, List<IProperty> externalProps) {
		List<BOMProperty> ret = new ArrayList<BOMProperty>();
		BOMProperty bomPro = null;

		if (props != null) {
			for (IProperty iTemp : props) {
				bomPro = new BOMProperty();
				bomPro.setExternal(null);
				bomPro.setName(iTemp.getName());
				bomPro.setType(getTypeString(iTemp.getType()));
				bomPro.setValue(iTemp.getValue().toString());
				ret.add(bomPro);
			}

		}

		if (externalProps != null) {
			for (IProperty iTemp : externalProps) {
				bomPro = new BOMProperty();
				bomPro.setExternal(true);
				bomPro.setName(iTemp.getName());
				bomPro.setType(getTypeString(iTemp.getType()));
				bomPro.setValue(iTemp.getValue().toString());
				ret.add(bomPro);
			}

		}
		return ret;
	}

	/**
	 * Inverse of the type names newProperty accepts; "undefined", returned for any other code,
	 * matches none of them, so such a property is dropped on the way back in.
	 */
	private String getTypeString(int type) {
		switch (type) {
		case 0:
			return "String";

		case 1:
			return "double";
		case 5:
			return "bigdecimal";
		case 2:
			return "list";
		case 3:
			return "int";
		case 4:
			return "long";
		case 6:
			return "date";
		default:
			return "undefined";
		}
	}

	/**
	 * Parses incoming records into the typed lists. A record with a missing or empty name or type
	 * aborts with ConfiguredItemException, and records before it have already been applied. A null
	 * external flag counts as ordinary.
	 */
	public void setProperty(List<BOMProperty> property) throws ConfiguredItemException {
		this.property = property;
		boolean isExternal;
		if (property != null && property.size() > 0) {
			for (BOMProperty bomProperty : property) {

				String propname = bomProperty.getName();
				String propval = bomProperty.getValue();
				String proptype = bomProperty.getType();

				if (bomProperty.isExternal() != null) {

					isExternal = bomProperty.isExternal();
				} else {
					isExternal = false;
				}

				if (propname == null || propname.length() == 0 || proptype == null || proptype.length() == 0) {
					throw new ConfiguredItemException("check property element in the input : name = " + propname
							+ " value = " + propval + " type = " + proptype);
				}
				// An unrecognised type string yields null here, which set then ignores, so the
				// record vanishes without an error.
				Object prop = newProperty(proptype, propval);
				if (isExternal) {
					setExternalInputProperty(propname, prop);
				} else {
					set(propname, prop);
				}
			}

		}

	}

	/**
	 * Only stores the list; unlike setProperty(List), nothing is parsed into the typed lists, and
	 * the next getProperty call overwrites it.
	 */
	public void addToPropertyList(List<BOMProperty> property) {
		this.property = property;
	}

	/**
	 * Type names are matched ignoring case, and "integer" is accepted as well as "int". A parse
	 * failure, e.g. type "double" with value "abc", is rethrown as ConfiguredItemException naming
	 * both; an unknown type returns null.
	 */
	private Object newProperty(String proptype, String value) throws ConfiguredItemException {
		Object ret = null;

		try {

			if (proptype.equalsIgnoreCase("bigdecimal")) {
				ret = new BigDecimal(value);
			} else if (proptype.equalsIgnoreCase("int") || proptype.equalsIgnoreCase("integer")) {
				ret = new Integer(value);
			} else if (proptype.equalsIgnoreCase("list")) {
				ret = new ListType("", value);
			} else if (proptype.equalsIgnoreCase("long")) {
				ret = new Long(value);
			} else if (proptype.equalsIgnoreCase("double")) {
				ret = new Double(value);
			} else if (proptype.equalsIgnoreCase("String")) {
				ret = value;
			} else if (proptype.equalsIgnoreCase("date")) {
				// Date values travel as epoch millis, which is the form getProperty writes them
				// in.
				ret = new Timestamp(Long.parseLong(value));
			}

		} catch (Exception ex) {
			throw new ConfiguredItemException("type and value of the property don't match : type = " + proptype
					+ " value = " + value);
		}
		return ret;
	}
}
