/*
 * Flattens a picked item into a summary record. The bean constructor copies the item's fields
 * once, so later changes to the bean are not seen. The no-argument constructor and the setters let
 * Jackson build and fill instances. Under NON_EMPTY, null or empty strings are left out of the
 * output.
 */
package com.ibm.configurator.dataobjects;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresOptionItemBean;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A picked item as listed in the configuration summary, taken from its bean.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "name", "fullname", "sku", "description", "price", "quantity", "value" })
public class SummaryItem {

	private String name;
	private String fullname;
	private String sku;
	private String description;
	// Price and quantity are primitives, so they read 0 until set. Price stays 0.0 when the price
	// lookup fails.
	private double price;
	private int quantity;
	private String value;

	// Used by Jackson when it reads a summary, since the bean constructor needs a live item.
	public SummaryItem() {
	}

	/**
	 * Copies the item's name, full name, SKU, description, price, quantity and, for an option
	 * item, the user entered value.
	 */
	public SummaryItem(IPresItemBean item) {
		// The plain fields are copied before the price so that fullname is already set when the
		// catch below logs it.
		name = item.getName();
		fullname = item.getFullName();
		sku = item.getSKU();
		description = item.getDescription();
		quantity = item.getQuantity();
		// A failed price lookup is logged and swallowed. The item is still built, with price left
		// at 0.0, so construction never fails on price alone.
		try {
			price = item.getPrice();
		} catch (ConfiguratorException e) {
			ConfiguratorLogger.error(getClass(), "Unable to get the price of " + fullname, e);
		}
		// Only option item beans carry a user entered value. For any other bean, value stays null
		// and is omitted from the output.
		if (item instanceof IPresOptionItemBean) {
			value = ((IPresOptionItemBean) item).getUEVSelection();
		}
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the item.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The path of the item.")
	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The SKU of the item.")
	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The description of the item.")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The price of the item.")
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The quantity picked.")
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The user entered value of the item.")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
