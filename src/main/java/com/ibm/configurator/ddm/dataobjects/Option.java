/*
 * Describes one configurable option as getter and setter pairs for name, description, SKU, start
 * and end dates held as Long, unit of measure, type, price and image URL, plus a string map of
 * extra properties.
 */
package com.ibm.configurator.ddm.dataobjects;

import java.util.Map;

public interface Option {

	public String getName();
	public void setName(String name);

	Map<String, String> getProperties();

	void setProperties(Map<String, String> properties);

	public String getDescription();
	public void setDescription(String description);

	public String getSku();
	public void setSku(String sku);

	public Long getStartDate();
	public void setStartDate(Long startDate);

	public Long getEndDate();
	public void setEndDate(Long endDate);

	/**
	 * Returns a boxed Boolean, which can be null, so unboxing it directly can throw.
	 */
	public Boolean isViewable();

	void setViewable(Boolean viewable);

	public String getUom();
	public void setUom(String uom);

	public OptionTypes getOptionType();

	public void setOptionType(OptionTypes optionType);

	public Boolean isIgnoreInQuote();
	public void setIgnoreInQuote(Boolean ignoreInQuote);

	public Double getPrice();
	public void setPrice(Double price);
	public String getImageUrl();

	public void setImageUrl(String imageUrl);

}
