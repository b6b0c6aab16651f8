/*
 * Mutable bean that implements CatalogItem by keeping each property in its own private field.
 * Every setter stores its argument as given, with no validation, trimming or copying, and every
 * getter returns the field unchanged. The type code, category data, item data and attribute map
 * are independent: changing one never updates another, so callers that build a tree must fill in
 * the matching fields themselves.
 */
package com.ibm.configurator.catalog.adapter.impl;

import com.ibm.configurator.catalog.adapter.CatalogItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class defines the basic structure of the catalog tree model.
 *
 */
public class DefaultCatalogItem implements CatalogItem {

	
	/**
	 * An int defaults to 0, which is none of CATEGORY, ITEM or BUNDLE, until setType is called.
	 */
	private int type;
	private String sku;
	private String name;
	private String description;
	private String longDescription;

	/**
	 * These flags are kept as strings, so whatever text a caller stores is what getters return.
	 */
	private String kitCode;
	private String isModelItem;
	private String isConfigurable;

	/**
	 * Category fields are plain strings; parentCategoryKey is not checked against any other item's
	 * categoryKey.
	 */
	private String categoryDomainKey;
	private String categoryID;
	private String categoryKey;
	private String categoryPath;
	private String organizationCode;
	private String parentCategoryKey;
	private String shortDescription;

	/**
	 * uom holds a single unit, and uomList is a separate field; setting one leaves the other
	 * unchanged.
	 */
	private String uom;
	private String productId;
	private String parentProductId;
	private String itemKey;
	
	/**
	 * Starts as an empty HashMap, so getAttributeMap returns a non-null map until setAttributeMap
	 * replaces it.
	 */
	private Map<String, String> attributeMap = new HashMap<String, String>();
	/**
	 * Kept as one string exactly as given; no splitting or parsing happens here.
	 */
	private String uomList;
	
    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

	public int getType() {
		return type;
	}

	/**
	 * Accepts any int, including values outside the three CatalogItem constants.
	 */
	public void setType(int type) {
		this.type = type;
	}

		
	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getKitCode()
	 */
	public String getKitCode() {
		return kitCode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getIsModelItem()
	 */
	public String getIsModelItem() {
		return isModelItem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getIsConfigurable()
	 */
	public String getIsConfigurable() {
		return isConfigurable;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setKitCode(java.lang.String)
	 */
	public void setKitCode(String kitCode) {
		this.kitCode = kitCode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setIsModelItem(java.lang.String)
	 */
	public void setIsModelItem(String isModelItem) {
		this.isModelItem = isModelItem;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setIsConfigurable(java.lang.String)
	 */
	public void setIsConfigurable(String isConfigurable) {
		this.isConfigurable = isConfigurable;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getCategoryDomainKey()
	 */
	public String getCategoryDomainKey() {
		return categoryDomainKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getCategoryID()
	 */
	public String getCategoryID() {
		return categoryID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getCategoryKey()
	 */
	public String getCategoryKey() {
		return categoryKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getCategoryPath()
	 */
	public String getCategoryPath() {
		return categoryPath;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getOrganizationCode()
	 */
	public String getOrganizationCode() {
		return organizationCode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getParentCategoryKey()
	 */
	public String getParentCategoryKey() {
		return parentCategoryKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#getShortDescription()
	 */
	public String getShortDescription() {
		return shortDescription;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setCategoryDomainKey(java.lang.String)
	 */
	public void setCategoryDomainKey(String categoryDomainKey) {
		this.categoryDomainKey = categoryDomainKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setCategoryID(java.lang.String)
	 */
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setCategoryKey(java.lang.String)
	 */
	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setCategoryPath(java.lang.String)
	 */
	public void setCategoryPath(String categoryPath) {
		this.categoryPath = categoryPath;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setOrganizationCode(java.lang.String)
	 */
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setParentCategoryKey(java.lang.String)
	 */
	public void setParentCategoryKey(String parentCategoryKey) {
		this.parentCategoryKey = parentCategoryKey;
	}

	/* (non-Javadoc)
	 * @see com.ibm.configurator.catalog.adapter.CatalogItem#setShortDescription(java.lang.String)
	 */
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public void setUOM(String uom) {
		// Does not touch uomList.
		this.uom = uom;
		
	}

	@Override
	public String getUOM() {
		return uom;
	}

	@Override
	public void setProductId(String productId) {
		// Stored as given; no link to parentProductId is checked or maintained.
		this.productId = productId;
		
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public void setParentProductId(String parentProductId) {
		this.parentProductId = parentProductId;
		
	}

	@Override
	public String getParentProductId() {
		return parentProductId;
	}

	@Override
	public String getItemKey() {
		return itemKey;
	}

	@Override
	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	@Override
	public String getUomList() {
		return uomList;
	}

	@Override
	public void setUomList(String uomList) {
		this.uomList  = uomList;	
	}

	@Override
	public Map<String, String> getAttributeMap() {
		// Returns the live map, so changes a caller makes to it are seen by this item.
		return attributeMap;
	}

	@Override
	public void setAttributeMap(Map<String, String> attributeMap) {
		// Keeps the caller's reference rather than a copy, so later changes to that map show up
		// here, and a null argument makes getAttributeMap return null.
		this.attributeMap = attributeMap;
		
	}

		
}
