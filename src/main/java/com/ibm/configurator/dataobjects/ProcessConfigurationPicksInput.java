/*
 * Declares the getter and setter pairs for the input of a pick-processing request, with an OpenAPI
 * Schema description on each getter, while implementing classes hold the actual state. The scalars
 * cover buyer, date, country, currency, customer, language, variant, path, the two depths, the
 * firing phase and two flags. The lists carry filters, client properties, picks, add and remove
 * requests, parent configurations and input properties. Depth, model depth and the entitlements
 * flag use wrapper types, so an implementation can keep them null when they are not supplied.
 */
package com.ibm.configurator.dataobjects;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public interface ProcessConfigurationPicksInput {
	
	@Schema (description = "An identifier of the customer. This is a pass through field available to user exits." )
	public abstract String getBuyerUserId();

	public abstract void setBuyerUserId(String buyerUserId);

	
	/**
	 * The value stays a String here. The two formats in the description are guidance for
	 * implementers and are not parsed by this interface.
	 */
	@Schema (description = "Date on which the configuration picks are processed. This date is "
			+ "used for all time sensitive information associated with the configuration, "
			+ "like pricing, entitlements, rule and constraint evaluations. If void it is "
			+ "defaulted to current date and time. Format can be yyyy-MM-dd'T'HH:mm:ss.SSSZZ "
			+ "or yyyy-MM-dd.")
	public abstract String getConfigurationDate();

	public abstract void setConfigurationDate(String configurationDate);

	
	@Schema (description = "The country identifier for the models." )
	public abstract String getCountry();

	public abstract void setCountry(String country);

	
	@Schema (description = "Currency used for pricing data selection." )
	public abstract String getCurrency();

	public abstract void setCurrency(String currency);

	
	@Schema (description = "The identifier for the customer." )
	public abstract String getCustomerID();

	public abstract void setCustomerID(String customerID);

	
	/**
	 * An Integer here, unlike the int depth in Model, so an unset depth can be null as well as -1.
	 */
	@Schema (description = "The depth of items within the model that should be retrieved. "
			+ "If attribute is not set or is -1 , the entire depth of the model will be returned. "
			+ "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue." )
	public abstract Integer getDepth();

	public abstract void setDepth(Integer depth);

	
	@Schema (description = "Defines when a rule fires based on the following phases in the "
			+ "configuration process: Initiate Phase, Configuration Phase and Submit Phase. "
			+ "Default value is &quot;Configuration&quot;. If this attribute is not passed or "
			+ "an invalid value is passed, it is defaulted to &quot;Configuration&quot;.")
	public abstract String getFiringPhase();

	public abstract void setFiringPhase(String firingPhase);

	
	/**
	 * Returns a Boolean wrapper, so an implementation may return null when the flag was not
	 * supplied.
	 */
	@Schema (description = "If IgnoreCustomerEntitlements is passed as true then the customer "
			+ "entitlements are not applied. Default value is false.", allowableValues={"true","false"})
	public abstract Boolean isIgnoreCustomerEntitlements();

	public abstract void setIgnoreCustomerEntitlements(Boolean ignoreCustomerEntitlements);

	
	@Schema (description = "The language identifier for the models to search for." )
	public abstract String getLanguage();

	public abstract void setLanguage(String language);

	
	/**
	 * Uses the same Integer type as the modelDepth getter of ParentConfiguration, whose entries
	 * each carry their own depth.
	 */
	@Schema (required = true, description = "The depth of the current model with respect to the root model." )
	public abstract Integer getModelDepth();

	public abstract void setModelDepth(Integer modelDepth);

	
	@Schema (required = true, description = "The item to resolve." )
	public abstract String getResolveItem();

	public abstract void setResolveItem(String resolveItem);

	
	@Schema (description = "The variant attribute denotes the variant (dialect) of the "
			+ "Language input.")
	public abstract String getVariant();

	public abstract void setVariant(String variant);

	
	@Schema (description = "The path to the model that should be retrieved." )
	public abstract String getPath();

	public abstract void setPath(String path);

	
	@Schema (description = "Used to include the elements that are returned from the API. "
			+ "The API includes an element if: "
			+ "(The element matches the one of the inclusion specifiers OR no include filters are specified)"
			+ " AND "
			+ "(The element doesn't match any of the exclusion specifiers OR no exclude filters are specified).")
	public abstract List<FilterCriteria> getInclude();

	public abstract void setInclude(List<FilterCriteria> include);

	
	@Schema (description = "Used to filter the elements that are returned from the API. "
			+ "The API filters an element if "
			+ "The element doesn't match any of the inclusion specifiers "
			+ "OR "
			+ "The element matches one of the exclusion specifiers. "
			+ "The API doesn't filter Optionclass and Optionitem elements if it has child "
			+ "elements. For eg. To filter Optionitem element(s) which has a set of properties "
			+ "associated to it, both Optionitem and Property has to be excluded by specifying "
			+ "exclude filters in the following manner: &lt;Exclude Class=&quot;Optionitem&quot;/&gt; "
			+ "&lt;Exclude Class=&quot;Property&quot;/&gt;.")
	public abstract List<FilterCriteria> getExclude();

	public abstract void setExclude(List<FilterCriteria> exclude);

	
	@Schema (description = "A holder of client properties applicable for the current "
			+ "configuration. These client properties are used as additional parameters to "
			+ "build price and entitlement cache key as per the property definition: <code>cnfg.TENANTID.priceandentitlement.cache.additional.param.name<code>. "
			+ "These properties are also made available in catalog and "
			+ "price adapters as an argument of type Map: </code>extraParams<code>")
	public abstract List<ClientProperty> getClientProperties();

	public abstract void setClientProperties(List<ClientProperty> clientProperties);

	
	/**
	 * Each Pick carries its own item id, type, nested properties and nested configuration, and
	 * because Pick extends AddPick it can also stand where an AddPick is expected.
	 */
	@Schema (description = "The Picks element from the output of previous API call should "
			+ "be included in the input for subsequent API call." )
	public abstract List<Pick> getPicks();

	public abstract void setPicks(List<Pick> picks);

	
	/**
	 * Holds AddPick values, the base type of Pick, so Pick instances can appear in this list as
	 * well.
	 */
	@Schema (description = "This dom node is used to add a pick to the picks dom node." )
	public abstract List<AddPick> getAddPick();

	public abstract void setAddPick(List<AddPick> addPick);

	
	@Schema (description = "This dom node is used to remove a pick from the picks dom node." )
	public abstract List<RemovePick> getRemovePick();

	public abstract void setRemovePick(List<RemovePick> removePick);

	
	/**
	 * Each ParentConfiguration holds its own depth, punch-in item, sub-model flags, input
	 * properties and BOM header.
	 */
	@Schema (description = "The node contains the configuration details of a parent model. "
			+ "It also captures input properties for the model in this configuration.")
	public abstract List<ParentConfiguration> getParentConfigurations();

	public abstract void setParentConfigurations(List<ParentConfiguration> parentConfigurations);

	
	/**
	 * Uses the same InputProperty element type as the input list of ParentConfiguration.
	 */
	@Schema (description = "A holder of input properties applicable for the current model. It contains: "
			+ "1) External properties to be injected into the current model. "
			+ "2) Properties derived from parent state, based on the input property list defined in the current model. "
			+ "This information is initially captured while punching into the current model from its parent. "
			+ "These input property values are considered while evaluating the rules in the current model. "
			+ "The InputProperties element from the output of previous API call should be included in the input "
			+ "for subsequent API call.")
	public abstract List<InputProperty> getInputProperties();

	public abstract void setInputProperties(List<InputProperty> inputProperties);
	
	/**
	 * Unlike isIgnoreCustomerEntitlements, this is-prefixed accessor returns a String, and its
	 * setter takes a String.
	 */
	@Schema ( required = false, description = "A boolean flag to indicate whether to enable the PropertYPool and TraceLogs.", allowableValues={"true","false"} )
	public String isIgnoreDiagnostics();

	public void setIgnoreDiagnostics(String ignoreDiagnostics);

}
