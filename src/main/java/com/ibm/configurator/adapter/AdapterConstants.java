/*
 * Defines the property keys under which per-tenant adapter settings are looked up. Most keys embed
 * the TENANTID token, which PropertyHelper.getTenantPropertyValue replaces (first occurrence only)
 * with the actual tenant id before reading that tenant's Properties. The repository names carry no
 * token and pass through unchanged.
 */
package com.ibm.configurator.adapter;

/**
 * This interface contains the property key constants used by the Configurator adapters
 * 
 */
public interface AdapterConstants {

    /* TenantId Key */
	static final String TENANTID_KEY = "TENANTID";
	
    /**
     * Constants with ID definition for property
     */
    static final String CATALOG_PROVIDER_URL = "cnfg." + TENANTID_KEY
            + ".catalog.provider.url";

    /**
     * Each key concatenates to a dotted name such as cnfg.TENANTID.catalog.provider.username,
     * which for tenant t1 is read as cnfg.t1.catalog.provider.username.
     */
    static final String CATALOG_PROVIDER_USERNAME = "cnfg." + TENANTID_KEY
            + ".catalog.provider.username";

    static final String CATALOG_PROVIDER_PASSWORD = "cnfg." + TENANTID_KEY
            + ".catalog.provider.password";

    static final String CATALOG_PROVIDER_ORGCODE = "cnfg." + TENANTID_KEY
            + ".catalog.provider.orgcode";

    static final String CATALOG_ADAPTER_IMPL = "cnfg." + TENANTID_KEY
            + ".catalog.adapter.impl";

    static final String PRICING_PROVIDER_URL = "cnfg." + TENANTID_KEY
            + ".pricing.provider.url";

    static final String PRICING_PROVIDER_USERNAME = "cnfg." + TENANTID_KEY
            + ".pricing.provider.username";

    static final String PRICING_PROVIDER_PASSWORD = "cnfg." + TENANTID_KEY
            + ".pricing.provider.password";

    static final String PRICING_PROVIDER_ORGCODE = "cnfg." + TENANTID_KEY
            + ".pricing.provider.orgcode";

    static final String PRICING_ADAPTER_IMPL = "cnfg." + TENANTID_KEY
            + ".pricing.adapter.impl";

    /**
     * These repository names contain no TENANTID token, so the tenant substitution leaves them
     * exactly as written.
     */
    static final String MODEL_REPO_PROPERTY = "ModelRepository";

    static final String PROPERTY_REPO_PROPERTY = "PropertyRepository";

    static final String RULE_REPO_PROPERTY = "RuleRepository";

    static final String TENANT_REPO_PROPERTY = "TenantRepository";
    
    static final String EXTENSIONS_REPO_PROPERTY = "ExtensionsRepository";

    /**
     * The validation keys hold per-tenant flags; the value comes back as a string, and any
     * interpretation is left to the caller.
     */
    static final String CUSTOMER_VALIDATION_REQ = "cnfg." + TENANTID_KEY
            + ".validation.customer.enabled";

    static final String ALLOW_GUEST_CUSTOMER = "cnfg." + TENANTID_KEY
            + ".validation.allowguestcustomer.enabled";

    static final String CURRENCY_VALIDATION_REQ = "cnfg." + TENANTID_KEY
            + ".validation.currency.enabled";

    static final String USERAUTH_PROVIDER_URL = "cnfg." + TENANTID_KEY
            + ".userauth.provider.url";

    static final String USERAUTH_PROVIDER_USERNAME = "cnfg." + TENANTID_KEY
            + ".userauth.provider.username";

    static final String USERAUTH_PROVIDER_PASSWORD = "cnfg." + TENANTID_KEY
            + ".userauth.provider.password";

    static final String USERAUTH_PROVIDER_ORGCODE = "cnfg." + TENANTID_KEY
            + ".userauth.provider.orgcode";


    static final String USERAUTH_ADAPTER_IMPL = "cnfg." + TENANTID_KEY
            + ".userauth.adapter.impl";
    
    /**
     * This is a regular-expression pattern, not a literal key: group 1 captures the text after
     * authParam., so authParam.username gives username, and every auth parameter a tenant defines
     * can be collected with one pattern.
     */
    static final String USERAUTH_PROVIDER_AUTHPARAMS_REGEX = "cnfg." + TENANTID_KEY
            + ".userauth.provider.authParam.(.+)";
    
    /**
     * The username and password parameters are two specific keys that the pattern above also
     * matches.
     */
    static final String USERAUTH_PROVIDER_AUTHPARAM_USERNAME = "cnfg." + TENANTID_KEY
            + ".userauth.provider.authParam.username";

    static final String USERAUTH_PROVIDER_AUTHPARAM_PASSWORD = "cnfg." + TENANTID_KEY
    		+ ".userauth.provider.authParam.password";
    
    static final String USERAUTH_AUTHENTICATION_ENABLED = "cnfg." + TENANTID_KEY
            + ".userauth.authentication.enabled";
    
    

}
