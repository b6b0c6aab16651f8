package com.ibm.configurator.property.adapter;

import java.util.Properties;

/**
 * This interface should be implemented to supply the properties of a tenant
 * to the Configurator
 *
 */
public interface PropertyAdapter {     

    /**
     * Returns the full property set for one tenant; keys are expected with the tenant id already
     * in place of TENANTID.
     */
    public Properties getTenantProperties(String tenantId);
}
