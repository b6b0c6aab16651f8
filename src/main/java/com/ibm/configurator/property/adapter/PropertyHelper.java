package com.ibm.configurator.property.adapter;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.adapter.AdapterConstants;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This Class has the Utility method to get the property from the propertyAdapter
 * 
 *  
 */
public class PropertyHelper {

    /**
     * Per-tenant cache filled lazily; a synchronized HashMap, and entries are never
     * removed or refreshed.
     */
    private static Map<String, Properties> tenantProps = Collections
            .synchronizedMap(new HashMap<String, Properties>());

    /* Class name for Tracing */
    private final static Class THIS_CLASS = PropertyHelper.class;

    /**
     * returns property object for the tenantId passed on
     * 
     * @param tenant -
     *            String tenantId
     */
    public static Properties getTenantProperties(String tenant) {
        String THIS_METHOD = "getTenantProperties";
        ConfiguratorLogger.entryTrace(THIS_CLASS, THIS_METHOD,
                new Object[] { tenant });

        Properties props = null;
        // Null, empty or blank tenant ids give null without calling the adapter.
        if (tenant != null && tenant.trim().length() > 0) {
            // A null result from the adapter is cached as null, so that tenant is fetched again on
            // every call.
            if (tenantProps.get(tenant) != null)
                props = tenantProps.get(tenant);
            else {
                PropertyAdapter propAdapter = (PropertyAdapter) OMWrapper
                        .getObject(PropertyAdapter.class);
                props = propAdapter.getTenantProperties(tenant);
                tenantProps.put(tenant, props);
            }

        }

        ConfiguratorLogger.exitTrace(THIS_CLASS, THIS_METHOD);
        return props;
    }

    /**
     * Returns the value of the property for the tenantId supplied. The property
     * is expected to have same name with TenantId key word replaced by TenantId
     * value
     * 
     * @param tenant
     * @param propName
     * @return the property value, or null if not found
     */
    public static String getTenantPropertyValue(String tenant, String propName) {
        String THIS_METHOD = "getTenantPropertyValue";
        ConfiguratorLogger.entryTrace(THIS_CLASS, THIS_METHOD, new Object[] {
                tenant, propName });

        // replaceFirst treats TENANTID as a regex and the tenant id as a replacement string, so
        // "$" or "\" in the tenant id changes the result or throws. A null propName throws here.
        String pname = propName.replaceFirst(AdapterConstants.TENANTID_KEY,
                tenant);
        String propVal = null;
        Properties p = getTenantProperties(tenant);
        if (p != null) {
            propVal = p.getProperty(pname);
        }
        ConfiguratorLogger.exitTrace(THIS_CLASS, THIS_METHOD, propVal);
        return propVal;
    }
}
