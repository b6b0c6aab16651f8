package com.ibm.configurator.rest;

/**
 * This is a common class which contains the constants that will be used throughout the JAX-RS
 * implementation for the configurator APIs.
 * 
 */
public final class APIConstants {

    /**********************************************************************************************
     * Common Constants
     *********************************************************************************************/

    // The resource path for model URI.
    public static final String MODEL_RESOURCE_PATH = "/organization/{organizationCode}";

    // The path for getModel RESTful API.
    public static final String GET_MODEL_DETAILS_API_PATH = "/models/{modelName}";
    
    //The path for getModel RESTful API belonging to a group.
    public static final String GET_MODEL_DETAILS_API_BELONGING_TO_GROUP_PATH = "/model_groups/{modelGroupPath}/models/{modelName}";

    // The path for getModelsList RESTful API.
    public static final String GET_MODEL_LIST_API_PATH = "/models";
    
    //The path for getModelList RESTful API belonging to a group.
    public static final String GET_MODEL_LIST_API_BELONGING_TO_GROUP_PATH = "/model_groups/{modelGroupPath}/models";

    // The resource path for repositories URI.
    public static final String REPOSITORY_RESOURCE_PATH = "/repositories";

    // The resource path for model repository URI.
    public static final String GET_MODEL_REPOSITORY_API_PATH = "/model";

    // The resource path for property repository URI.
    public static final String GET_PROPERTY_REPOSITORY_API_PATH = "/property";

    // The resource path for rule repository URI.
    public static final String GET_RULE_REPOSITORY_API_PATH = "/rule";

    // The path for extracting picks from a configuration BOM.
    public static final String EXTRACT_PICKS_FROM_CONFIGURATION_BOM_PATH = "/configuration";

    // The resource path for version URI.
    public static final String VERSION_RESOURCE_PATH = "/version";

    // The resource path for model cache
    public static final String CACHE_RESOURCE_PATH = "/model_cache";
    
    // The resource for clearing model cache
    public static final String CLEAR_CACHE_PATH="/model_cache";
    
    //sub resource wise for clear model cache.
    public static final String CLEAR_CACHE_ENTRIES_PATH="/entries";
    
    //Sub resource for clearing templates.
    public static final String CLEAR_TEMPLATE_PATH="/templates";

    // Parameters
    public static final String MODEL_API_PARAM_ORGANIZATIONCODE = "organizationCode";
    /**
     * Must match the "{modelName}" placeholder in GET_MODEL_DETAILS_API_PATH exactly, since JAX-RS
     * binds path parameters by name; renaming one without the other leaves the parameter unbound.
     */
    public static final String MODEL_API_PARAM_MODELNAME = "modelName";
    public static final String MODEL_API_PARAM_COUNTRY = "country";
    public static final String MODEL_API_PARAM_LANGUAGE = "language";
    public static final String MODEL_API_PARAM_VARIANT = "variant";
    public static final String MODEL_API_PARAM_EXCLUDE = "exclude";
    public static final String MODEL_API_PARAM_DEPTH = "depth";
    /**
     * Must match "{modelGroupPath}" in both group paths above; the value is a dot-separated list
     * of group names, so one path segment can carry several groups.
     */
    public static final String MODEL_API_PARAM_MODELGROUPPATH = "modelGroupPath";
    public static final String MODEL_API_PARAM_PATH = "path";
    public static final String MODEL_API_PARAM_CURRENCY = "currency";
    public static final String MODEL_API_PARAM_VERSION = "version";
    public static final String MODEL_API_PARAM_MODELDEPTH = "modelDepth";
    public static final String MODEL_API_PARAM_ACTION = "action";
    /**
     * These two carry no MODEL_ prefix and apply to any resource, not just models.
     */
    public static final String API_PARAM_RESPONSEFORMAT = "responseFormat";
    public static final String API_PARAM_LOGLEVEL = "logLevel";

    // Repository names.
    public static final String MODEL_REPOSITORY_NAME = "model";
    /**
     * These names equal the sub-resource paths above without the leading slash, e.g. "property"
     * against "/property"; keep each pair in step when renaming.
     */
    public static final String PROPERTY_REPOSITORY_NAME = "property";
    public static final String RULE_REPOSITORY_NAME = "rule";
    
    /**
     * These three have no path constant in this class.
     */
    public static final String IMPORT_REPOSITORY_NAME="import";
    public static final String EXPORT_REPOSITORY_NAME="export";
    public static final String TENANTS_REPOSITORY_NAME="tenants";

    /**
     * Cannot be instantiated.
     */
    private APIConstants() {}
}
