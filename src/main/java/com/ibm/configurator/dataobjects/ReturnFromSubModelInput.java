/*
 * Declares the request contract for leaving a sub-model and returning to its parent, again as
 * getter and setter pairs whose @Schema annotations feed the generated API description. It carries
 * the same locale, pricing, filtering and carried-over state fields as PunchIntoSubModelInput but
 * has no punch-in item; an abandon flag instead decides whether the sub-model's state is handed
 * back. modelDepth is the only field marked required, so each request must state the nesting level
 * it concerns.
 */
package com.ibm.configurator.dataobjects;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Neither this interface nor PunchIntoSubModelInput extends the other, so the shared accessors are
 * declared twice, and a change to one shared field's contract must be made in both.
 */
public interface ReturnFromSubModelInput {

	@Schema( description = "An identifier of the customer. This is a pass through field available to user exits.")
	public String getBuyerUserId();

	public void setBuyerUserId(String buyerUserId);

	/**
	 * Text in either documented layout; when it is left empty, the current moment is used per the
	 * description, not a date from the earlier punch-in.
	 */
	@Schema( description = "Date on which the configuration picks are processed. This date is used for all time sensitive"
			+ " information associated with the configuration, like pricing, entitlements,"
			+ " rule and constraint evaluations."
			+ " If void it is defaulted to current date and time."
			+ " Format can be yyyy-MM-dd'T'HH:mm:ss.SSSZZ or yyyy-MM-dd.")
	public String getConfigurationDate();

	public void setConfigurationDate(String configurationDate);

	@Schema( description = "The country identifier for the models.")
	public String getCountry();

	public void setCountry(String country);

	@Schema( description = "Currency used for pricing data selection.")
	public String getCurrency();

	public void setCurrency(String currency);

	@Schema( description = "The identifier for the customer.")
	public String getCustomerID();

	public void setCustomerID(String customerID);

	/**
	 * Null and -1 both ask for the full depth; any other value must be a positive level count.
	 */
	@Schema( description = "The depth of items within the model that should be retrieved. If attribute is not set or is -1 ,"
			+ " the entire depth of the model will be returned. Otherwise, the attribute should be an integer number > 0 that specifies"
			+ " how deep the traversal should continue.")
	public Integer getDepth();

	public void setDepth(Integer depth);

	/**
	 * Kept as free text, so an unrecognised phase falls back to Configuration instead of failing
	 * the request.
	 */
	@Schema( description = "Defines when a rule fires based on the following phases in the configuration process:"
			+ " Initiate Phase, Configuration Phase and Submit Phase."
			+ " Default value is &quot;Configuration&quot;."
			+ " If this attribute is not passed or an invalid value is passed, it is defaulted to"
			+ " &quot;Configuration&quot;.")
	public String getFiringPhase();

	public void setFiringPhase(String firingPhase);

	/**
	 * Wrapper type, so "not sent" (null) and false are distinguishable, though the documented
	 * effect is the same.
	 */
	@Schema(allowableValues = { "true", "false" }, description = "If IgnoreCustomerEntitlements is passed as true then"
			+ " the customer entitlements are not applied. Default value is false.")
	public Boolean isIgnoreCustomerEntitlements();

	public void setIgnoreCustomerEntitlements(Boolean ignoreCustomerEntitlements);

	@Schema( description = "The language identifier for the models to search for.")
	public String getLanguage();

	public void setLanguage(String language);

	/**
	 * Required here as in the punch-in request; with no punch-in item, this and path are what
	 * place the call in the model hierarchy.
	 */
	@Schema( description = "The depth of the current model with respect to the root model.", required = true)
	public Integer getModelDepth();

	public void setModelDepth(Integer modelDepth);

	@Schema( description = "The variant attribute denotes the variant (dialect) of the Language input.")
	public String getVariant();

	public void setVariant(String variant);

	/**
	 * When abandoning, the sub-model's nested configurations and properties are dropped instead of
	 * returned, so nothing done inside the sub-model reaches the parent; a null wrapper means the
	 * flag was not sent.
	 */
	@Schema( allowableValues = { "false" }, description = "If Abandon is passed as Y then the current state/configuration of"
			+ " the model and its descendants are abandoned. i.e. nested configurations and properties are not"
			+ " returned to the parent model." + " Default value is N.")
	public Boolean isAbandon();

	public void setAbandon(Boolean abandon);

	/**
	 * Addresses the model to retrieve after the return.
	 */
	@Schema( description = "The path to the model that should be retrieved.")
	public String getPath();

	public void setPath(String path);

	/**
	 * An element is returned only if it passes the include test (or no includes exist) and matches
	 * no exclude entry.
	 */
	@Schema( description = "Used to include the elements that are returned from the API. The API includes an element if:"
			+ " (The element matches the one of the inclusion specifiers OR no include filters are specified)" + " AND"
			+ " (The element doesn't match any of the exclusion specifiers OR no exclude filters are specified).")
	public List<FilterCriteria> getInclude();

	public void setInclude(List<FilterCriteria> include);

	/**
	 * Parents with child elements are not filtered, so removing an Optionitem that has properties
	 * needs Property excluded as well.
	 */
	@Schema( description = "Used to filter the elements that are returned from the API. The API filters an element if"
			+ " The element doesn't match any of the inclusion specifiers OR"
			+ " The element matches one of the exclusion specifiers."
			+ " The API doesn't filter Optionclass and Optionitem elements if it has child elements."
			+ " For eg. To filter Optionitem element(s) which has a set of properties associated to it,"
			+ " both Optionitem and Property has to be excluded by specifying exclude filters in"
			+ " the following manner: &lt;Exclude Class=&quot;Optionitem&quot;/&gt;"
			+ " &lt;Exclude Class=&quot;Property&quot;/&gt;.")
	public List<FilterCriteria> getExclude();

	/**
	 * Binding follows the setter name, so the plural parameter name does not rename the property.
	 */
	public void setExclude(List<FilterCriteria> excludes);

	/**
	 * Entries become extra cache-key parts for price and entitlement lookups and are passed to the
	 * catalog and price adapters as a map.
	 */
	@Schema(description = "A holder of client properties applicable for the current configuration." +
			" These client properties are used as additional parameters to build price and entitlement cache key as per the property definition: " +
			"<code>cnfg.TENANTID.priceandentitlement.cache.additional.param.name<code>. "
			+ "These properties are also made available in catalog and price adapters as an argument of type Map: " +
			"</code>extraParams<code>" )
	public List<ClientProperty> getClientProperties( );

	public void setClientProperties( List<ClientProperty> clientProperties );
	
	/**
	 * Echoed from the previous response so the session's selections survive the return.
	 */
	@Schema( description = "The Picks element from the output of previous API call should be included"
			+ " in the input for subsequent API call." )
	public List<Pick> getPicks();

	public void setPicks(List<Pick> picks);

	/**
	 * Carries the parent model's configuration, the level this request returns to.
	 */
	@Schema( description = "The node contains the configuration details of a parent model. It also captures input properties for the model in this configuration." )
	public List<ParentConfiguration> getParentConfigurations();

	public void setParentConfigurations(List<ParentConfiguration> parentConfigurations);

	/**
	 * Must be echoed from the prior response, because rule evaluation in the current model reads
	 * these values.
	 */
	@Schema( description = "A holder of input properties applicable for the current model. It contains:"
			+ " 1) External properties to be injected into the current model."
			+ " 2) Properties derived from parent state, based on the input property list defined in the current model."
			+ " This information is initially captured while punching into the current model from its parent."
			+ " These input property values are considered while evaluating the rules in the current model."
			+ " The InputProperties element from the output of previous API call should be included in"
			+ " the input for subsequent API call.")
	public List<InputProperty> getInputProperties();

	public void setInputProperties(List<InputProperty> inputProperties);

	/**
	 * Text rather than Boolean, so the flag travels as the literal true or false.
	 */
	@Schema( required = false, allowableValues = {"true", "false"}, 
			 description = "A boolean flag to indicate whether to enable the PropertYPool and TraceLogs." )
	public String isIgnoreDiagnostics();

	public void setIgnoreDiagnostics( String ignoreDiagnostics );
}
