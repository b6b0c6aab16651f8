/*
 * Stores the attributes shared by Option implementations as plain fields behind the interface's
 * getters and setters. A concrete subclass passes its OptionTypes value to the protected
 * constructor, so each instance starts with a type, while every other field starts unset. Dates,
 * flags and price are boxed, so null stands for a value that was never given.
 */
package com.ibm.configurator.ddm.dataobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields behind every Option member; the option type is fixed by the subclass.
 */
public abstract class AbstractOption implements Option, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String sku;
	private String uom;
	/**
	 * Start and end dates are kept as the Long values passed in; nothing here checks their order
	 * or converts them.
	 */
	private Long startDate;
	private Long endDate;
	private Boolean viewable;
	private Boolean ignoreInQuote;
	private Double price;
	private String imageUrl;
	private OptionTypes optionType;
	/**
	 * Starts as an empty HashMap, so callers can put entries without a null check; setProperties
	 * stores the map passed to it in place of this one, null included.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	protected AbstractOption(OptionTypes optionType) {
		this.optionType = optionType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getSku() {
		return sku;
	}

	@Override
	public void setSku(String sku) {
		this.sku = sku;
	}

	@Override
	public Long getStartDate() {
		return startDate;
	}

	@Override
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	@Override
	public Long getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns the Boolean object itself, so a caller that unboxes it gets a NullPointerException
	 * while viewable is unset.
	 */
	@Override
	public Boolean isViewable() {
		return viewable;
	}

	@Override
	public void setViewable(Boolean viewable) {
		this.viewable = viewable;
	}

	@Override
	public String getUom() {
		return uom;
	}

	@Override
	public void setUom(String uom) {
		this.uom = uom;
	}

	@Override
	public OptionTypes getOptionType() {
		return optionType;
	}

	/**
	 * Replaces the type that the subclass constructor passed in.
	 */
	@Override
	public void setOptionType(OptionTypes optionType) {
		this.optionType = optionType;
	}

	@Override
	public Boolean isIgnoreInQuote() {
		return ignoreInQuote;
	}

	@Override
	public void setIgnoreInQuote(Boolean ignoreInQuote) {
		this.ignoreInQuote = ignoreInQuote;
	}

	@Override
	public Double getPrice() {
		return price;
	}

	@Override
	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
