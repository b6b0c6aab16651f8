/*
 * Request object for extracting picks. It adds a buyer id, a configuration date, an entitlement
 * flag, a language variant and client properties to what ConfiguratorBOMLevelTwo carries. The
 * annotations sit on the getters, so they drive both the OpenAPI schema and the XML shape, and the
 * four scalar values are written as XML attributes.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ExtractPicksInput extends ConfiguratorBOMLevelTwo {

	private String buyerUserId;
	/**
	 * Kept as the raw string: no parsing or defaulting happens here, so either documented format,
	 * or any other text, passes through unchanged.
	 */
	private String configurationDate;
	/**
	 * Primitive, so a request that omits this value reads as false, unlike the nullable Boolean
	 * used in GenerateBOMInput.
	 */
	private boolean ignoreCustomerEntitlements;
	private String variant;	
	/**
	 * Starts as an empty list, so getClientProperties returns a list even when the request has no
	 * client properties.
	 */
	private List<ClientProperty> clientProperties = new ArrayList<ClientProperty>();

	/**
	 * @return the buyerUserId
	 */
	@Schema(description = "An identifier of the customer. This is a pass through field available to user exits.")
	@JacksonXmlProperty(isAttribute = true)
	public String getBuyerUserId() {
		return buyerUserId;
	}

	/**
	 * @param buyerUserId
	 *            the buyerUserId to set
	 */
	public void setBuyerUserId(String buyerUserId) {
		this.buyerUserId = buyerUserId;
	}

	/**
	 * @return the configurationDate
	 */
	@Schema(description = "Date on which the configuration picks are processed. This date is used for all time sensitive information associated with the configuration, like pricing, entitlements, rule and constraint evaluations. If void it is defaulted to current date and time. Format can be yyyy-MM-dd'T'HH:mm:ss.SSSZZ or yyyy-MM-dd.")
	@JacksonXmlProperty(isAttribute = true)
	public String getConfigurationDate() {
		return configurationDate;
	}

	/**
	 * @param configurationDate
	 *            the configurationDate to set
	 */
	public void setConfigurationDate(String configurationDate) {
		this.configurationDate = configurationDate;
	}

	/**
	 * @return the ignoreCustomerEntitlements
	 */
	@Schema(allowableValues = {
	"true", "false"
	}, description = "If IgnoreCustomerEntitlements is passed as true then the customer entitlements are not applied. Default value is false.")
	@JacksonXmlProperty(isAttribute = true)
	public boolean isIgnoreCustomerEntitlements() {
		return ignoreCustomerEntitlements;
	}

	/**
	 * @param ignoreCustomerEntitlements
	 *            the ignoreCustomerEntitlements to set
	 */
	public void setIgnoreCustomerEntitlements(boolean ignoreCustomerEntitlements) {
		this.ignoreCustomerEntitlements = ignoreCustomerEntitlements;
	}

	/**
	 * @return the variant attribute denotes the variant (dialect) of the Language
	 *         input
	 */
	@Schema(description = "The variant attribute denotes the variant (dialect) of the Language input.")
	@JacksonXmlProperty(isAttribute = true)
	public String getVariant() {
		return variant;
	}

	/**
	 * @param variant
	 *            the variant to set
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}

	/**
	 * Without a wrapper, each entry appears in XML as a repeated ClientProperty element directly
	 * under the request.
	 */
	@Schema(description = "A holder of client properties applicable for the current configuration. These client "
			+ "properties are used as additional parameters to build price and entitlement cache key "
			+ "as per the property definition: <code>cnfg.TENANTID.priceandentitlement.cache.additional.param.name<code>. "
			+ "These properties are also made available in catalog and price adapters as an argument of type Map: "
			+ "</code>extraParams<code>")
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "ClientProperty")
	public List<ClientProperty> getClientProperties() {
		return clientProperties;
	}

	/**
	 * Replaces the list reference as given; passing null makes the getter return null.
	 */
	public void setClientProperties(List<ClientProperty> clientProperties) {
		this.clientProperties = clientProperties;
	}

}
