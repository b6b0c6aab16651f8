/*
 * Holds the readable text that describes the configurator REST operations and their parameters.
 * This includes operation titles and notes, messages for each status code, parameter descriptions,
 * and lists of allowed values and media types. Every member is a public static final String built
 * only from literals, so each is a compile-time constant. That means it can appear in annotation
 * attributes, and the compiler copies its value into any class that reads it, so those classes
 * must be recompiled after a change. There is no state and no call order; the class only exposes
 * values. Each MODEL_API_PARAM_..._VALUE, API_PARAM_RESPONSEFORMAT_VALUE and
 * API_PARAM_LOGLEVEL_VALUE has the same name, minus the _VALUE suffix, as a parameter-name
 * constant in APIConstants.
 */
package com.ibm.configurator.rest;

/**
 * The class is final, so no subclass can add or shadow members, and every value is read through
 * the class name.
 */
public final class SwaggerConstants {

    // For get model api
    public static final String MODEL_API_VALUE = "models";
    public static final String MODEL_API_DESCRIPTION = "RESTful services to fetch model information.";
    /**
     * Operation texts come in pairs: ..._OPERATION_VALUE is a short title and the matching
     * ..._OPERATION_NOTES holds the longer explanation, so editing one operation usually means
     * editing both.
     */
    public static final String GET_MODEL_API_OPERATION_VALUE = "Get model.";
    public static final String GET_MODEL_API_OPERATION_NOTES = "The API returns the hierarchical representation of the model. (This API will not return OCG or OIG)";
    public static final String GET_MODEL_LIST_API_OPERATION_VALUE = "Gets models and model groups list. (This API will not return OCG or OIG)";
    public static final String GET_MODEL_LIST_API_OPERATION_NOTES = "It returns all models and model groups.";
    public static final String GET_MODEL_LIST_API_BELONGING_TO_GROUP_OPERATION_VALUE = "Gets models and model groups list for given model group.";
    public static final String GET_MODEL_LIST_API_BELONGING_TO_GROUP_OPERATION_NOTES = "It returns all the models and model groups for the supplied model group path. (This API will not return OCG or OIG)";
    /**
     * The four response messages are named by HTTP status: 200 for success, 400 for invalid input,
     * 404 for a missing resource and 500 for a server failure whose details go to the server logs.
     */
    public static final String MODEL_API_RESPONSE_200_MESSAGE = "The requested completed successfully.";
    public static final String MODEL_API_RESPONSE_404_MESSAGE = "The specified resource couldn't be found.";
    public static final String MODEL_API_RESPONSE_400_MESSAGE = "Bad request. Some of the inputs provided to the request aren't valid.";
    public static final String MODEL_API_RESPONSE_500_MESSAGE = "Internal server error. Additional details will be contained on the server logs.";
    
    /**
     * These are the title and notes for fetching one model inside a model group; the group is
     * given as a dotted path, in the form shown in MODEL_API_PARAM_MODELGROUPPATH_VALUE.
     */
    public static final String GET_MODEL_API_BELONGING_TO_GROUP_OPERATION_VALUE="Get model in a model group.";
    public static final String GET_MODEL_API_BELONGING_TO_GROUP_OPERATION_NOTES = "The API returns the hierarchical representation of the model that belongs to the model group specified. (This API will not return OCG or OIG)";


    /**
     * These describe the parameters of the model fetch. Country, language and variant are three
     * separate inputs, and the variant text qualifies the language as a dialect.
     */
    public static final String MODEL_API_PARAM_ORGANIZATIONCODE_VALUE = "The organization to which the model belongs.";
    public static final String MODEL_API_PARAM_MODELNAME_VALUE = "The name of the model to be retrieved.";
    public static final String MODEL_API_PARAM_COUNTRY_VALUE = "The country identifier for the model.";
    public static final String MODEL_API_PARAM_LANGUAGE_VALUE = "The language identifier for the model.";
    public static final String MODEL_API_PARAM_VARIANT_VALUE = "The variant attribute denotes the variant (dialect) of the Language input.";
    /**
     * Worked case: with exclude set to Optionitem alone, an Optionitem that has Property children
     * stays, because Optionclass and Optionitem are dropped only when their child elements are
     * listed too. With Optionitem,Property, both kinds are dropped. The code tags are HTML markup
     * for the rendered page.
     */
    public static final String MODEL_API_PARAM_EXCLUDE_VALUE = "The elements to be excluded from the API output. Allowed values: "
            + " <code>Optionclass, Optionitem, Property, Tab</code>."
            + " In order to exclude multiple elements, a list of comma-separated values can be provided as input. The API excludes Optionclass and Optionitem only if its child elements are also specified in exclusion list. In order to filter"
            + "Optionitemelement(s) which has a set of properties associated to it, both"
            + "Optionitem"
            + "and"
            + "Property"
            + "has to be excluded by specifying them in the exclude list."
            + " For eg:"
            + "<code>Optionitem,Property</code>";
    /**
     * -1 returns the whole model, and a positive integer such as 2 limits how far the traversal
     * goes. The text gives no meaning to 0 or to negative values other than -1.
     */
    public static final String MODEL_API_PARAM_DEPTH_VALUE = "The depth of items within the model that should be retrieved."
            + " If attribute is set to -1, the entire depth of the model will be returned. Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.";
    /**
     * The format is chosen in order: responseFormat first, then the Accept header, then json. For
     * example, no responseFormat with an Accept of application/xml gives xml, and neither gives
     * json. A request body must use the same format. The \" sequences are Java escapes that
     * produce literal quotes, unlike the &quot; entities used further down.
     */
    public static final String API_PARAM_RESPONSEFORMAT_VALUE = "The response format."
            + " If the request has an input body, that body must also use the format specified in \"responseFormat\"."
            + " Valid values include \"json\" and \"xml\" without the quotes."
            + " If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response."
            + " If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.";

    /**
     * Dots separate the nested group names, so the three-level example has two dots.
     */
    public static final String MODEL_API_PARAM_MODELGROUPPATH_VALUE = "The path of the model group to which the model belongs."
            + " The path should be of the format \"ModelGroup1.ModelGroup2.ModelGroup3\".";

    /**
     * The accepted level names for this parameter are listed in API_PARAM_LOGLEVEL_ALLOWED_VALUES.
     */
    public static final String API_PARAM_LOGLEVEL_VALUE = "The log level.";

    // For repository api
    public static final String REPOSITORY_API_VALUE = "repositories";
    /**
     * This is the repository listing text. The three per-repository pairs below follow the same
     * title-and-notes pattern for the model, rule and property repositories.
     */
    public static final String REPOSITORY_API_DESCRIPTION = "RESTful services to fetch repository information.";
    public static final String REPOSITORY_API_OPERATION_VALUE = "Get Repository list.";
    public static final String REPOSITORY_API_OPERATION_NOTES = "The API returns the list of repositories configured.";

    // Model Repository
    public static final String MODEL_REPOSITORY_API_OPERATION_VALUE = "Get Model Repository.";
    public static final String MODEL_REPOSITORY_API_OPERATION_NOTES = "The API returns the model repository information.";

    // Rule Repository
    public static final String RULE_REPOSITORY_API_OPERATION_VALUE = "Get Rule Repository.";
    public static final String RULE_REPOSITORY_API_OPERATION_NOTES = "The API returns the rule repository information.";

    // Property Repository
    public static final String PROPERTY_REPOSITORY_API_OPERATION_VALUE = "Get Property Repository.";
    public static final String PROPERTY_REPOSITORY_API_OPERATION_NOTES = "The API returns the property repository information.";

    // For version api
    public static final String VERSION_API_VALUE = "version";
    /**
     * These are the version operation texts. The product name, version identifier and build label
     * fields are described separately by the API_PARAM_VERSIONINFO_ constants.
     */
    public static final String VERSION_API_DESCRIPTION = "RESTful services to fetch version information.";
    public static final String VERSION_API_OPERATION_VALUE = "Get Version.";
    public static final String VERSION_API_OPERATION_NOTES = "The API returns the product version info.";

    // For getting model cache info
    public static final String MODEL_CACHE_API_VALUE = "model_cache";
    public static final String MODEL_CACHE_API_DESCRIPTION = "RESTful services to fetch model cache.";
    public static final String MODEL_CACHE_API_OPERATION_VALUE = "Get model cache information.";
    /**
     * The notes name the reported fields: count, maxsize, cachesize, examplarMaxsize, cache
     * entries and template cache entries. Keep this list in step with what the cache operation
     * reports.
     */
    public static final String MODEL_CACHE_API_OPERATION_NOTES = "The API returns the model cache information such as count, maxsize, cachesize, examplarMaxsize, cache entries and template cache entries.";
    
    // To Clear All model cache
    public static final String MODEL_CACHE_API_CLEAR_ALL_OPERATION_VALUE="Clears all contents in model cache.";
    /**
     * Clearing everything covers both cache entries and templates, while the operation below names
     * only the cache entries.
     */
    public static final String MODEL_CACHE_API_CLEAR_ALL_OPERATION_NOTES="The API clears all the contents in model cache including cache entries and template.";
    
    //To Clear model cache entries
    public static final String MODEL_CACHE_API_CLEAR_CACHE_ENTRIES_OPERATION_VALUE="Clears model cache entries.";
    public static final String MODEL_CACHE_API_CLEAR_CACHE_ENTRIES_OPERATION_NOTES="The API clears model cache entries.";
   

    // Common Constants
    public static final String API_PARAM_LOGLEVEL_ALLOWED_VALUES = "OFF,FATAL,ERROR,WARN,INFO,TIMER,DEBUG,TRACE";
    /**
     * Two comma-separated values with no spaces, matching the json and xml named in
     * API_PARAM_RESPONSEFORMAT_VALUE. The log-level list above uses the same comma form with eight
     * names, running from OFF to TRACE.
     */
    public static final String API_PARAM_RESPONSEFORMAT_ALLOWED_VALUES = "json,xml";

    // operation constants
    public static final String API_OPERATION_PRODUCES_XML_JSON = "application/json, application/xml";
    /**
     * Both media-type lists hold the same two types, separated by a comma and a space, so what is
     * produced and what is consumed agree on JSON and XML.
     */
    public static final String API_OPERATION_CONSUMES_XML_JSON = "application/json, application/xml";

    /**
     * HTTP method names are case-sensitive, so this value stays in upper case.
     */
    public static final String API_OPERATION_HTTP_METHOD_PUT = "PUT";

    /**
     * Titles for the four configuration operations: processing picks, instantiating a sub-model,
     * punching into a sub-model and returning from one.
     */
    public static final String API_OPERATION_VALUE_PROCESS_CONFIGURATION_PICKS = "Process configuration picks.";
    public static final String API_OPERATION_VALUE_INSTANTIATE_SUB_MODEL = "Instantiate sub-model.";
    public static final String API_OPERATION_VALUE_PUNCH_INTO_SUB_MODEL = "Punch into sub-model.";
    public static final String API_OPERATION_VALUE_RETURN_FROM_SUB_MODEL = "Return from sub-model.";

    /**
     * Adjacent literals joined by + form one string with nothing added between them, so each later
     * piece starts with its own space. The opt-out from applying entitlements is described by
     * API_PARAM_IGNORECUSTOMERENTITLEMENTS_VALUE.
     */
    public static final String API_OPERATION_NOTE_PROCESS_CONFIGURATION_PICKS = "The API is used to construct a set of picks, add picks,"
            + " and remove picks from a model and produce the result of the model."
            + " This API would evaluate the BOM for the every subsequent selection that the user makes after an initial BOM is generated."
            + " Customer entitlements are applied on the picks.";

    public static final String API_PARAM_BUYERUSERID_VALUE = "An identifier of the customer."
            + " This is a pass through field available to user exits.";
    /**
     * Two date shapes are accepted: a full timestamp, where the quoted T is a literal letter in
     * the pattern, or a date alone. An empty value defaults to the current date and time.
     */
    public static final String API_PARAM_CONFIGURATIONDATE_VALUE = "Date on which the configuration picks are processed."
            + " This date is used for all time sensitive information associated with the configuration, like pricing, entitlements, rule and constraint evaluations."
            + " If void it is defaulted to current date and time. "
            + "Format can be yyyy-MM-dd'T'HH:mm:ss.SSSZZ or yyyy-MM-dd.";
    /**
     * These API_PARAM_ descriptions serve the configuration operations and are separate from the
     * MODEL_API_PARAM_ texts for the model fetch. The country and language wording differs
     * slightly between the two sets.
     */
    public static final String API_PARAM_COUNTRY_VALUE = "The country identifier for the models.";
    public static final String API_PARAM_CURRENCY_VALUE = "Currency used for pricing data selection.";
    public static final String API_PARAM_CUSTOMERID_VALUE = "The identifier for the customer.";
    /**
     * Unlike MODEL_API_PARAM_DEPTH_VALUE, this text also treats an unset depth like -1 and returns
     * the whole model.
     */
    public static final String API_PARAM_DEPTH_VALUE = "The depth of items within the model that should be retrieved. "
            + "If attribute is not set or is -1 , the entire depth of the model will be returned. "
            + "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.";
    /**
     * "&quot;" is an HTML entity, so the documentation page renders it as a double quote.
     */
    public static final String API_PARAM_FIRINGPHASE_VALUE = "Defines when a rule fires based on the following phases in the configuration process:"
            + " Initiate Phase, Configuration Phase and Submit Phase. Default value is &quot;Configuration&quot;. If this attribute is not passed or an invalid value is passed,"
            + " it is defaulted to &quot;Configuration&quot;.";
    /**
     * Because the default is false, entitlements are applied unless this flag is passed as true.
     */
    public static final String API_PARAM_IGNORECUSTOMERENTITLEMENTS_VALUE = "If IgnoreCustomerEntitlements is passed as true then the customer entitlements are not applied."
            + " Default value is false.";
    public static final String API_PARAM_LANGUAGE_VALUE = "The language identifier for the models to search for.";
    public static final String API_PARAM_MODELDEPTH_VALUE = "The depth of the current model with respect to the root model.";
    public static final String API_PARAM_VARIANT_VALUE = "The variant attribute denotes the variant (dialect) of the Language input.";

    public static final String API_PARAM_ACTION_VALUE = "The type of action to be performed on the pick.";
    public static final String API_PARAM_PATH_VALUE = "The path to the model that should be retrieved.";
    /**
     * Worked case: with an include filter for Property and an exclude filter for Tab, a Property
     * element passes both clauses and is returned, while an Optionitem fails the include clause
     * and is dropped. With no include filters and only an exclude for Tab, every element except
     * Tab elements is returned.
     */
    public static final String API_PARAM_FILTERCRITERIA_INCLUDE_VALUE = "Used to include the elements that are returned from the API."
            + " The API includes an element if:"
            + " (The element matches the one of the inclusion specifiers OR no include filters are specified)"
            + " AND (The element doesn't match any of the exclusion specifiers OR no exclude filters are specified).";
    /**
     * Entities such as "&lt;" render as angle brackets, which shows the exclude filters in their
     * XML form.
     */
    public static final String API_PARAM_FILTERCRITERIA_EXCLUDE_VALUE = "Used to filter the elements that are returned from the API."
            + " The API filters an element if"
            + " The element doesn't match any of the inclusion specifiers OR"
            + " The element matches one of the exclusion specifiers."
            + " The API doesn't filter Optionclass and Optionitem elements if it has child elements."
            + " For eg."
            + " To filter"
            + " Optionitem"
            + " element(s) which has a set of properties associated to it,"
            + " both"
            + " Optionitem"
            + " and"
            + " Property"
            + " has to be excluded by specifying exclude filters in the following manner:"
            + " &lt;Exclude Class=&quot;Optionitem&quot;/&gt; &lt;Exclude Class=&quot;Property&quot;/&gt;.";
    /**
     * Picks make a round trip: each call's output Picks must be sent back on the next call, as the
     * InputProperties text below also requires.
     */
    public static final String API_PARAM_PICKS_VALUE = "The Picks element from the output of previous API call should be included in the input for subsequent API call.";
    /**
     * Per the text, client properties feed two places: the key of the price and entitlement cache,
     * and the Map named extraParams that is handed to the catalog and price adapters.
     */
    public static final String API_PARAM_CLIENT_PROPERTIES_VALUE = "A holder of client properties applicable for the current configuration."
            + " These client properties are used as additional parameters to build price and entitlement cache key as per the property"
            + " definition: "
            + "<code>cnfg.TENANTID.priceandentitlement.cache.additional.param.name<code>."
            + " These properties are also made available in catalog and price adapters as an argument of type Map: "
            + "</code>extraParams<code>";
    /**
     * Add and copy both create option items that join the picks with type create, while remove
     * deletes a child configuration together with its option item. The &quot; entities render as
     * double quotes.
     */
    public static final String API_PARAM_SUBMODELCRITERIA_ADDSUBMODEL_VALUE = "This node is used to instantiate one or more child models."
            + " The API will create reference/hooks (i.e, option items) to one or more child models within the specified option class."
            + " These dynamically created option items are added to the list of picks with type=&quot;create&quot;.";
    public static final String API_PARAM_SUBMODELCRITERIA_COPYSUBMODEL_VALUE = "This node is used to create one or more copies of a child configuration."
            + " The API will create one or more copies of the specified child configuration and attach them to the current model through newly created option items."
            + " These option items are added to the list of picks with type=&quot;create&quot;.";
    public static final String API_PARAM_SUBMODELCRITERIA_REMOVESUBMODEL_VALUE = "This node is used to remove a child configuration associated with the current model."
            + " The API will remove the child configuration and the option item associated with it from the current model.";
    /**
     * The parent configuration and the input properties carry state from a parent model down to
     * the current model. As with Picks, InputProperties from one call's output go into the next
     * call's input.
     */
    public static final String API_PARAM_PARENTCONFIGURATIONS_VALUE = "The node contains the configuration details of a parent model."
            + " It also captures input properties for the model in this configuration.";
    public static final String API_PARAM_INPUTPROPERTIES_VALUE = "A holder of input properties applicable for the current model."
            + " It contains: 1) External properties to be injected into the current model. 2) Properties derived from parent state,"
            + " based on the input property list defined in the current model. This information is initially captured while punching into the current model from its parent."
            + " These input property values are considered while evaluating the rules in the current model."
            + " The InputProperties element from the output of previous API call should be included in the input for subsequent API call.";
    /**
     * The braces here are literal placeholders in the description, not path templates like those
     * in APIConstants. The example Model1.OC1.OI1 fills the three dotted parts in order: model,
     * option class, option item.
     */
    public static final String API_PARAM_PUNCHINITEM_VALUE = "The path of the option item on which the punch in action is invoked."
            + " The API punches into the sub-model associated with this option item."
            + " The path should be in the format {ModelName}.{OptionClassName}.{OptionItemName}. "
            + "For example, the path of an option item 'OI1' within an option class 'OC1,' within a model 'Model1' is: Model1.OC1.OI1.";
    /**
     * Abandon takes Y or N and defaults to N. With Y, the nested configurations and properties are
     * dropped instead of being returned to the parent.
     */
    public static final String API_PARAM_ABANDON_VALUE = "If Abandon is passed as Y then the current state/configuration of the model and its descendants are abandoned."
            + " i.e. nested configurations and properties are not returned to the parent model. Default value is N.";
    /**
     * The nested configuration and nested properties are both captured on return from the
     * sub-model, and the configuration is kept as a string in XML form.
     */
    public static final String API_PARAM_NESTEDCONFIGURATION_VALUE = "The configuration of the entire sub-model tree associated with the option item."
            + " The nested configuration includes all the configuration information from the descendants."
            + " This information is initially captured while returning from the sub-model. The returned value is a string and it is stored in xml format.";
    public static final String API_PARAM_NESTEDPROPERTIES_VALUE = "The output properties from the sub-model and "
            + "its descendants associated with the option item. This information is initially captured while returning from the sub-model.";
    /**
     * With External set to Y, the property is injected into the model and also recorded under its
     * LineItem in the BOM.
     */
    public static final String API_PARAM_INPUTPROPERTY_EXTERNALFLAG_VALUE = "The flag to indicate whether the property is an external input property or not."
            + " If External is passed as Y , the property is injected into the model and also captured in the BOM under the corresponding LineItem. "
            + "Default value is false.";
    /**
     * These flags belong to a parent configuration: whether users return to it from a sub model,
     * and whether the child is validated on that return.
     */
    public static final String API_PARAM_PARENTCONFIG_SUBMODELRETURNFLAG_VALUE = "The flag to indicate whether end-users return from sub model to the model in this configuration.";
    public static final String API_PARAM_PARENTCONFIG_SUBMODELVALIDATEFLAG_VALUE = "The flag to indicate whether the child configuration is validated on return from sub model.";
    public static final String API_PARAM_PARENTCONFIG_CONFIGURATORBOM_VALUE = "This element has the header information of configurator BOM.";
    /**
     * The item id and type create apply only to option items made through the instantiate
     * operation; other picks default to type add.
     */
    public static final String API_PARAM_PICK_ITEMID_VALUE = "The id of the configurator item."
            + " This is applicable only for option items created dynamically through instantiateSubModel API."
            + " This value is initially captured while creating child model instances using instantiateSubModel API.";
    public static final String API_PARAM_PICK_TYPE_VALUE = "The type of action to be performed on the pick."
            + " Default value is add."
            + " For option items created dynamically through instantiateSubModel API, the type should be specified as create. "
            + "This value is initially captured while creating child model instances using instantiateSubModel API.";
    public static final String API_PARAM_RESOLVEITEM_VALUE = "The item to resolve.";
    public static final String API_PARAM_ADDPICK_VALUE = "This dom node is used to add a pick to the picks dom node.";
    /**
     * When the attribute is absent, the quantity defaults to 1.
     */
    public static final String API_PARAM_ADDPICK_QUANTITY_VALUE = "The quantity of the pick. If this attribute is not passed, it is defaulted to 1.";
    public static final String API_PARAM_ADDPICKVALUE_VALUE = "The user entered value associated with the item.";
    public static final String API_PARAM_REMOVEPICK_VALUE = "This dom node is used to remove a pick from the picks dom node.";
    /**
     * The item is matched as a regular expression, so one removal can match several items.
     */
    public static final String API_PARAM_REMOVEPICK_ITEM_VALUE = "A regular expression used to match items.";

    /**
     * Filter attributes: Name and Path are regular expressions, Path does not apply to tabs, Type
     * applies only to properties, and Class selects the element kind, where Item covers both
     * Optionclass and Optionitem. The Mode text lets a filter compare by equality instead of by
     * regex.
     */
    public static final String API_PARAM_FILTERCRITERIA_NAME_VALUE = "A regular expression that is matched against the name of the item, property name, or tab name.";
    public static final String API_PARAM_FILTERCRITERIA_PATH_VALUE = "A regular expression that is matched against the path of an item."
            + " Not valid for tab class.";
    public static final String API_PARAM_FILTERCRITERIA_TYPE_VALUE = "This attribute is only valid for the property class. "
            + "This attribute should contain the datatype name of the properties that need to match.";
    public static final String API_PARAM_FILTERCRITERIA_CLASS_VALUE = "The class of item this inclusion specifier operates on. "
            + "Valid Values: Item or Optionclass or Optionitem or Property or Tab or Messages or Summary or TraceLog or PropertyPool. Item can be specified to include both Optionclass and Optionitem.";
    public static final String API_PARAM_FILTERCRITERIA_MODE_VALUE = "A mode to control the regex vs equals, to bypass the reqular expression process."
            + " If not specified, defaults to regex mode.";
    /**
     * These describe the product name, version identifier and build label of the version info; the
     * BOM action text sits among them.
     */
    public static final String API_PARAM_VERSIONINFO_PRODUCTNAME_VALUE = "Name of the product.";
    public static final String API_PARAM_VERSIONINFO_VERSION_VALUE = "Product version identifier.";
    public static final String API_PARAM_BOMACTION_VALUE = "The type of action to be performed on the BOM.";
    public static final String API_PARAM_VERSIONINFO_BUILD_VALUE = "Product build label.";
    /**
     * Boolean flags that shape validation and output: a check before validation, diagnostics
     * through the property pool and trace logs, messages only without the validated BOM, a flat
     * model state that defaults to true, and whether Picks are returned. The three time texts
     * describe the BOM's modify time and its effective start and end times.
     */
    public static final String API_PARAM_NEED_VALIDATION_VALUE = "A boolean flag to indicate whether to perform validation required check before actual validation.";
    public static final String API_PARAM_BOM_MODIFY_TIME_VALUE = "Time when the last time BOM was modify.";
    public static final String API_PARAM_BOM_EFFECTIVE_START_TIME_VALUE = "Effective start time of BOM.";
    public static final String API_PARAM_BOM_EFFECTIVE_END_TIME_VALUE = "Effective end time of BOM.";
    public static final String API_PARAM_IGNOREDIAGNOSTICS_VALUE = "A boolean flag to indicate whether to enable the PropertYPool and TraceLogs.";
    public static final String API_PARAM_IGNORE_VALIDATED_BOM_VALUE = "A boolean flag to indicate to return only messages and skip the validated BMO xml.";
    public static final String API_PARAM_IGNORE_MODEL_PROPERTIES_VALUE = "A boolean flag to indicate to return flat representation of model state. Default is set to true";    
    public static final String API_PARAM_IGNORE_PIKCS_VALUE = "A boolean flag to indicate to return Picks";

    /**
     * Cannot be instantiated.
     */
    private SwaggerConstants() {}

}
