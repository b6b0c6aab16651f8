/*
 * Describes the input for generating a bill of materials. Country, currency, language, model
 * depth, path and input properties are marked required in the schema, alongside optional customer
 * data, a date, flags, picks and client properties. Because this is an interface, Jackson cannot
 * build it directly, so the class annotation names Configuration as the concrete type to create.
 * The @Schema texts document the API only; nothing here enforces required values or applies
 * defaults.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * When Jackson reads JSON or XML into GenerateBOMInput, it builds a Configuration and fills it
 * through that class's setters.
 */
@JsonDeserialize(as = Configuration.class)
public interface GenerateBOMInput {
	
	@Schema(description = "An identifier of the customer. This is a pass through field available to user exits.")
	public String getBuyerUserId();
	public void setBuyerUserId(String buyerUserId);

	@Schema(description = "Date on which the configuration picks are processed. This date is used for all time sensitive "
			+ "information associated with the configuration, like pricing, entitlements, "
			+ "rule and constraint evaluations. If void it is defaulted to current date and time. "
			+ "Format can be yyyy-MM-dd'T'HH:mm:ss.SSSZZ or yyyy-MM-dd.")
	public String getConfigurationDate();
	public void setConfigurationDate(String configurationDate);


	@Schema(required = true, description = "The country identifier for the models.")
	public String getCountry();
	public void setCountry(String country);

	@Schema(required = true, description = "Currency used for pricing data selection.")
	public String getCurrency();
	public void setCurrency(String currency);

	@Schema(description = "The identifier for the customer.")
	public String getCustomerID() ;
	public void setCustomerID(String customerID);

	@Schema(allowableValues = {
	"true", "false"
	}, description = "If IgnoreCustomerEntitlements is passed as true then the customer entitlements are not applied. Default value is false.")
	public Boolean isIgnoreCustomerEntitlements();
	public void setIgnoreCustomerEntitlements(Boolean ignoreCustomerEntitlements);

	@Schema(required = true, description = "The language identifier for the models to search for.")
	public String getLanguage();
	public void setLanguage(String language);

	@Schema(required = true, description = "The depth of the current model with respect to the root model.")
	public Integer getModelDepth();
	public void setModelDepth(Integer modelDepth);

	@Schema(required = true, description = "The path to the model that should be retrieved.")
	public String getPath();
	public void setPath(String path);

	/**
	 * A plain String: the documented fallback to Configuration is not applied by anything here.
	 */
	@Schema(description = "Defines when a rule fires based on the following phases in the configuration process: Initiate Phase, "
			+ "Configuration Phase and Submit Phase. Default value is &quot;Configuration&quot;. If this attribute is not passed "
			+ "or an invalid value is passed, it is defaulted to &quot;Configuration&quot;.")
	public String getFiringPhase();
	public void setFiringPhase(String firingPhase);

	@Schema(description = "The variant attribute denotes the variant (dialect) of the Language input.")
	public String getVariant();
	public void setVariant(String variant);

	@Schema(description = "A holder of client properties applicable for the current configuration. These client "
			+ "properties are used as additional parameters to build price and entitlement cache key "
			+ "as per the property definition: <code>cnfg.TENANTID.priceandentitlement.cache.additional.param.name<code>. "
			+ "These properties are also made available in catalog and price adapters as an argument of type Map: "
			+ "</code>extraParams<code>")
	public List<ClientProperty> getClientProperties();
	public void setClientProperties(List<ClientProperty> clientProperties);

	/**
	 * Passing back the picks from a previous call carries the earlier selections into this call.
	 */
	@Schema(description = "The Picks element from the output of previous API call should be included in the input for subsequent API call.")
	public List<Pick> getPicks();
	public void setPicks(List<Pick> picks);

	@Schema(required = true, description = "A holder of input properties applicable for the current model. It contains: "
			+ "1) External properties to be injected into the current model. 2) Properties derived from parent state, "
			+ "based on the input property list defined in the current model. This information is initially captured "
			+ "while punching into the current model from its parent. These input property values are considered while "
			+ "evaluating the rules in the current model. "
			+ "The InputProperties element from the output of previous API call should be included in the input for subsequent API call.")
	public List<InputProperty> getInputProperties();
	public void setInputProperties(List<InputProperty> inputProperties);

	/**
	 * Despite the is prefix, this flag is a String holding "true" or "false", so callers compare
	 * text rather than test a boolean.
	 */
	@Schema(required = false,allowableValues= {"true","false"},description= "A boolean flag to indicate whether to enable the PropertYPool and TraceLogs.")
	public String isIgnoreDiagnostics();
	public void setIgnoreDiagnostics(String ignoreDiagnostics);

	/**
	 * Also a String flag; per the schema, "true" asks for messages only and skips the validated
	 * BOM.
	 */
	@Schema(required = false,allowableValues= {"true","false"},description= "A boolean flag to indicate to return only messages and skip the validated BMO xml.")
	public String getIgnoreValidatedBOM();
	public void setIgnoreValidatedBOM(String ignoreValidatedBOM);


}
