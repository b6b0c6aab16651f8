/*
 * Holds one configuration request, and in the extract-picks case a response, as a mutable bean
 * that Jackson binds to and from JSON and XML. It implements several request and response
 * interfaces, so the same object serves pick processing, sub-model instantiation, punch-in and
 * return, pick extraction and BOM generation. Scalar settings travel as XML attributes and lists
 * as repeated or wrapped child elements. Unknown input properties are skipped rather than
 * rejected, and null or empty values are left out of output. toJSONString and toXMLString render
 * the current state as text.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataobject capturing the XML annotations for the configuration.
 * This class captures the input configuration, including picks, input properties and parent configurations.
 *
 * @see	 ConfigurationModel
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration implements ProcessConfigurationPicksInput, InstantiateSubModelInput, PunchIntoSubModelInput, ReturnFromSubModelInput,ExtractPicksOutput,GenerateBOMInput {
	/**
	 * Each field declared with isAttribute=true becomes an attribute of the configuration element
	 * in XML; JSON ignores that setting and writes an ordinary key.
	 */
	@JacksonXmlProperty(isAttribute=true)
	private String buyerUserId;
	@JacksonXmlProperty(isAttribute=true)
	private String configurationDate;
	@JacksonXmlProperty(isAttribute=true)
	private String country;
    @JacksonXmlProperty(isAttribute=true)
    private String currency;
    @JacksonXmlProperty(isAttribute=true)
    private String customerID;
    /**
     * Boxed so that an absent depth stays null and is omitted from output instead of appearing as
     * 0.
     */
    @JacksonXmlProperty(isAttribute=true)
    private Integer depth;
    @JacksonXmlProperty(isAttribute=true)
    private String firingPhase;
    /**
     * Boolean wrapper: null means not given and is omitted, whereas an explicit false is written
     * out.
     */
    @JacksonXmlProperty(isAttribute=true)
    private Boolean ignoreCustomerEntitlements;
    @JacksonXmlProperty(isAttribute=true)
    private Boolean abandon;
    @JacksonXmlProperty(isAttribute=true)
    private String language;
    @JacksonXmlProperty(isAttribute=true)
    private Integer modelDepth;
    @JacksonXmlProperty(isAttribute=true)
    private String resolveItem;
    @JacksonXmlProperty(isAttribute=true)
    private String variant;
	/**
	 * Bound by constant name, for example action="PUNCH_INTO_SUB_MODEL"; under default mapper
	 * settings any other text fails to bind.
	 */
	@JacksonXmlProperty(isAttribute=true)
	private ConfigurationActions action;
	@JacksonXmlProperty(isAttribute=true)
	private String path;
	@JacksonXmlProperty(isAttribute=true)
	private String punchInItem;
	/**
	 * No wrapper, so each entry is a repeated addSubModel element directly under the
	 * configuration; the same holds for the other unwrapped lists below.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<SubModelCriteria> addSubModel = new ArrayList<SubModelCriteria>();
	/**
	 * The ignore flags are plain strings; the getters' API descriptions allow 'true' and 'false',
	 * but nothing in this class parses or checks the text.
	 */
	@JacksonXmlProperty(isAttribute=true)
	private String ignoreDiagnostics;
	@JacksonXmlProperty(isAttribute = true)
	private String ignoreValidatedBOM;
	@JacksonXmlProperty(isAttribute = true)
	private String ignorePicks;
	@JacksonXmlProperty(isAttribute = true)
	private String ignoreModelState;
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<SubModelCriteria> copySubModel = new ArrayList<SubModelCriteria>();
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<SubModelCriteria> removeSubModel = new ArrayList<SubModelCriteria>();
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<FilterCriteria> include = new ArrayList<FilterCriteria>();
	@JacksonXmlElementWrapper(useWrapping = false)
	private List<FilterCriteria> exclude = new ArrayList<FilterCriteria>();
	/**
	 * Wrapped: two picks serialize as <Picks><Pick .../><Pick .../></Picks>, and an empty list is
	 * dropped entirely by the class-level NON_EMPTY rule.
	 */
	@JacksonXmlElementWrapper(useWrapping = true, localName = "Picks")
	@JacksonXmlProperty(localName = "Pick")
	private List<Pick> picks = new ArrayList<Pick>();
	/**
	 * ClientProperty elements repeat directly under the configuration with no container element.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "ClientProperty")
	private List<ClientProperty> clientProperties = new ArrayList<ClientProperty>();
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<AddPick> addPick = new ArrayList<AddPick>();
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<RemovePick> removePick = new ArrayList<RemovePick>();
    /**
     * Serialized as one InputProperties element holding one Property element per entry.
     */
    @JacksonXmlElementWrapper(useWrapping = true, localName = "InputProperties")
    @JacksonXmlProperty(localName = "Property")
    private List<InputProperty> inputProperties = new ArrayList<InputProperty>();

	@JacksonXmlElementWrapper(useWrapping = true, localName = "ParentConfigurations")
	@JacksonXmlProperty(localName = "ParentConfiguration")
	private List<ParentConfiguration> parentConfigurations = new ArrayList<ParentConfiguration>();
	
	/**
	 * Wrapper and item share the name, so each string appears as an UnwantedProperties element
	 * nested inside an UnwantedProperties container.
	 */
	@JacksonXmlElementWrapper(useWrapping = true, localName = "UnwantedProperties")
	@JacksonXmlProperty(localName = "UnwantedProperties")
	private List<String> unwantedProperties = new ArrayList<String>();
		
	/**
	 * List getters in this class hand back the stored list itself, so callers that add to it
	 * change this configuration; setters replace the reference and accept null, after which the
	 * getter returns null.
	 */
	public List<InputProperty> getInputProperties() {
		return inputProperties;
	}
	public void setInputProperties(List<InputProperty> inputProperties) {
		this.inputProperties = inputProperties;
	}
	public List<FilterCriteria> getInclude() {
		return include;
	}
	public void setInclude(List<FilterCriteria> include) {
		this.include = include;
	}
	public List<FilterCriteria> getExclude() {
		return exclude;
	}
	public void setExclude(List<FilterCriteria> exclude) {
		this.exclude = exclude;
	}
	public List<Pick> getPicks() {
		return picks;
	}
	public void setPicks(List<Pick> picks) {
		this.picks = picks;
	}
	public List<AddPick> getAddPick() {
		return addPick;
	}
	public void setAddPick(List<AddPick> addPick) {
		this.addPick = addPick;
	}
	public List<RemovePick> getRemovePick() {
		return removePick;
	}
	public void setRemovePick(List<RemovePick> removePick) {
		this.removePick = removePick;
	}
	public String getBuyerUserId() {
		return buyerUserId;
	}
	public void setBuyerUserId(String buyerUserId) {
		this.buyerUserId = buyerUserId;
	}
	public String getConfigurationDate() {
		return configurationDate;
	}
	public void setConfigurationDate(String configurationDate) {
		this.configurationDate = configurationDate;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCustomerID() {
		return customerID;
	}
	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
	public Integer getDepth() {
		return depth;
	}
	public void setDepth(Integer depth) {
		this.depth = depth;
	}
	public String getFiringPhase() {
		return firingPhase;
	}
	public void setFiringPhase(String firingPhase) {
		this.firingPhase = firingPhase;
	}
	/**
	 * Returns null when unset, so auto-unboxing the result into a boolean throws
	 * NullPointerException; test for null first. The same applies to isAbandon.
	 */
	public Boolean isIgnoreCustomerEntitlements() {
		return ignoreCustomerEntitlements;
	}
	public void setIgnoreCustomerEntitlements(Boolean ignoreCustomerEntitlements) {
		this.ignoreCustomerEntitlements = ignoreCustomerEntitlements;
	}
	public Boolean isAbandon() {
		return abandon;
	}
	public void setAbandon(Boolean abandon) {
		this.abandon = abandon;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public Integer getModelDepth() {
		return modelDepth;
	}
	public void setModelDepth(Integer modelDepth) {
		this.modelDepth = modelDepth;
	}
	public String getResolveItem() {
		return resolveItem;
	}
	public void setResolveItem(String resolveItem) {
		this.resolveItem = resolveItem;
	}
	public String getVariant() {
		return variant;
	}
	public void setVariant(String variant) {
		this.variant = variant;
	}

	public ConfigurationActions getAction() {
		return action;
	}
	
	public void setAction(ConfigurationActions action) {
		this.action = action;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPunchInItem() {
		return punchInItem;
	}
	
	public void setPunchInItem(String punchInItem) {
		this.punchInItem = punchInItem;
	}
	
	public List<SubModelCriteria> getAddSubModel() {
		return addSubModel;
	}
	public void setAddSubModel(List<SubModelCriteria> addSubModel) {
		this.addSubModel = addSubModel;
	}
	
	public List<SubModelCriteria> getCopySubModel() {
		return copySubModel;
	}
	public void setCopySubModel(List<SubModelCriteria> copySubModel) {
		this.copySubModel = copySubModel;
	}

	public List<SubModelCriteria> getRemoveSubModel() {
		return removeSubModel;
	}
	public void setRemoveSubModel(List<SubModelCriteria> removeSubModel) {
		this.removeSubModel = removeSubModel;
	}
	
	public List<ParentConfiguration> getParentConfigurations() {
		return parentConfigurations;
	}
	
	public void setParentConfigurations(List<ParentConfiguration> parentConfigurations) {
		this.parentConfigurations = parentConfigurations;
	}
	
	/**
	 * Builds a new ObjectMapper per call and serializes the current state; XML-only annotations
	 * such as wrapper and localName settings rename nothing in JSON. A serialization failure is
	 * printed and null is returned instead of an exception.
	 */
	public String toJSONString() {
		ObjectMapper mapper = new ObjectMapper();
		String ret = null;
		try {
			ret = mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Uses a fresh XmlMapper with indentation enabled, so output spans several lines, and
	 * attribute, wrapper and element-name annotations all apply here. As with toJSONString, a
	 * failure yields null.
	 */
	public String toXMLString() {
		final JacksonXmlModule module = new JacksonXmlModule();
		ObjectMapper xmlmapper = new XmlMapper(module);
		String ret = null;
		try {
            xmlmapper.enable(SerializationFeature.INDENT_OUTPUT);
			ret = xmlmapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public List<ClientProperty> getClientProperties() {
		return clientProperties;
	}
	public void setClientProperties(List<ClientProperty> clientProperties) {
		this.clientProperties = clientProperties;
	}
	/**
	 * Declared by one of the implemented interfaces; the value is passed through as text and is
	 * null when the request omitted it.
	 */
	@Override
	@JacksonXmlProperty(isAttribute = true)
    @ApiModelProperty(required = false,allowableValues="['true', 'false']",dataType="string",value="A boolean flag to indicate whether to enable the PropertYPool and TraceLogs.")
	public String isIgnoreDiagnostics() {
		return ignoreDiagnostics;
	}
	@Override
	public void setIgnoreDiagnostics(String ignoreDiagnostics) {
		this.ignoreDiagnostics = ignoreDiagnostics;
	}
	@Override
	@JacksonXmlProperty(isAttribute = true)
    @ApiModelProperty(required = false,allowableValues="['true', 'false']",dataType="string",value="A boolean flag to indicate to return only messages and skip the validated BMO xml.")
	public String getIgnoreValidatedBOM() {
		return ignoreValidatedBOM;
	}
	@Override
	public void setIgnoreValidatedBOM(String ignoreValidatedBOM) {
		this.ignoreValidatedBOM = ignoreValidatedBOM;
	}
	
	@JacksonXmlProperty(isAttribute = true)
    @ApiModelProperty(required = false,allowableValues="['true', 'false']",dataType="string",value="A boolean flag to indicate whether to leave the picks out of the response.")
	public String getIgnorePicks() {
		return ignorePicks;
	}
	public void setIgnorePicks(String ignorePicks) {
		this.ignorePicks = ignorePicks;
	}
	/**
	 * The description speaks of a default of true, but the field starts null and only the setter
	 * changes it; this class supplies no default, so a request that omits it leaves null.
	 */
	@JacksonXmlProperty(isAttribute = true)
    @ApiModelProperty(required = false,allowableValues="['true', 'false']",dataType="string",value="A boolean flag to indicate whether to leave the model state out of the response. Default value is true.")
	public String getIgnoreModelState() {
		return ignoreModelState;
	}
	public void setIgnoreModelState(String ignoreModelState) {
		this.ignoreModelState = ignoreModelState;
	}

	/**
	 * Returns the live list; entries are plain strings whose format this class does not check.
	 */
	public List<String> getUnwantedProperties() {
		return unwantedProperties;
	}
	public void setUnwantedProperties(List<String> unwantedProperties) {
		this.unwantedProperties = unwantedProperties;
	}
}
