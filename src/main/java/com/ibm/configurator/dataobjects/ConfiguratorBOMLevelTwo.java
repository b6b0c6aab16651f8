/*
 * Extends the base BOM with four string attributes that serialize as XML attributes next to the
 * base header attributes. Setting ignoreUnknown back to false means any field declared neither
 * here nor in the base class makes deserialization fail, where the base class alone would skip it.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A BOM with the locale, currency and customer it is priced for. Requests built on it keep strict
 * input checking: unknown fields are rejected.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = false)
public class ConfiguratorBOMLevelTwo extends ConfiguratorBOMBase {

	/**
	 * These fields set no XML name, so their attribute names come from the getter names.
	 */
	private String language;
	private String country;
	private String currency;
	private String customerID;

	@JacksonXmlProperty(isAttribute = true)
	@Schema(required = true, description = "The language identifier of the model.")
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(required = true, description = "The country identifier of the model.")
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(required = true, description = "The currency used to price the configuration.")
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Unlike the other three attributes, this one is not marked required in the schema. A null or
	 * empty value is left out of the output under NON_EMPTY.
	 */
	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "An identifier of the customer, used for entitlements and prices.")
	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
}
