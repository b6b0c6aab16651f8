/*
 * Describes one node of a catalog tree, which may be a category, an item or a bundle, as a set of
 * property accessors. getType tells the node kinds apart using the three int constants. Category
 * fields (keys, path, parent key) and item fields (SKU, unit of measure, product ids, kit and
 * model flags) sit on the same type, and getAttributeMap carries extra name/value pairs that have
 * no fixed accessor.
 */
package com.ibm.configurator.catalog.adapter;

import java.util.Map;

public interface CatalogItem {

    /**
     * CATEGORY, ITEM and BUNDLE are the codes meant for getType and setType.
     */
    public static final int CATEGORY = 1;
    public static final int ITEM = 2;
    public static final int BUNDLE = 3;

	public int getType();
    public void setType(int type);
    String getSku();
    void setSku(String sku);
    String getName();
    void setName(String name);
    String getDescription();
    void setDescription(String description);
    String getLongDescription();
    void setLongDescription(String longDescription);
	public String getKitCode();
	public String getIsModelItem();
	public String getIsConfigurable();
	public void setKitCode(String kitCode);
	public void setIsModelItem(String isModelItem);
	public void setIsConfigurable(String isConfigurable);
	public String getCategoryDomainKey();
	public String getCategoryID();
	public String getCategoryKey();
	public String getCategoryPath();
	public String getOrganizationCode();
	public String getParentCategoryKey();
	public String getShortDescription();
	public void setCategoryDomainKey(String categoryDomainKey);
	public void setCategoryID(String categoryID);
	public void setCategoryKey(String categoryKey);
	public void setCategoryPath(String categoryPath);
	public void setOrganizationCode(String organizationCode);
	public void setParentCategoryKey(String parentCategoryKey);
	public void setShortDescription(String shortDescription);
	public void setUOM(String uom);
	public String getUOM();
	public void setProductId(String productId);
	public String getProductId();
	public void setParentProductId(String parentProductId);
	public String getParentProductId();
	public String getItemKey();
	public void setItemKey(String itemKey);
	public String getUomList();
	public void setUomList(String uomList);
	/**
	 * Holds additional string attributes keyed by name.
	 */
	public Map<String, String> getAttributeMap();
	public void setAttributeMap(Map<String, String> attributeMap); 	
}
