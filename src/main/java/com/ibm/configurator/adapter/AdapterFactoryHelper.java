package com.ibm.configurator.adapter;

import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;
import com.selnolia.api.objmgr.OMWrapper;

/**
 * Hands out the catalog, pricing and user authentication adapters of an organization. The class
 * is named by the tenant property cnfg.&lt;org&gt;.{catalog,pricing,userauth}.adapter.impl; without
 * it the XAPI adapters are used. Classes are loaded through OMWrapper, so they may also come from
 * the extension jars.
 */
public class AdapterFactoryHelper {

    static final String DEFAULT_CATALOG_ADAPTER = "com.ibm.configurator.sterling.catalog.adapter.impl.XAPICatalogAdapterV2";
    static final String DEFAULT_PRICING_ADAPTER = "com.ibm.configurator.sterling.pricing.adapter.impl.XAPIPricingAdapter";
    static final String DEFAULT_USERAUTH_ADAPTER = "com.ibm.configurator.sterling.userauth.adapter.impl.XAPIUserAuthAdapterV2";

    public static CatalogAdapter getCatalogAdapter(String orgCode) throws Exception {
        return (CatalogAdapter) getAdapter(orgCode, AdapterConstants.CATALOG_ADAPTER_IMPL, DEFAULT_CATALOG_ADAPTER);
    }

    public static PricingAdapter getPricingAdapter(String orgCode) throws Exception {
        return (PricingAdapter) getAdapter(orgCode, AdapterConstants.PRICING_ADAPTER_IMPL, DEFAULT_PRICING_ADAPTER);
    }

    public static UserAuthAdapter getUserAuthAdapter(String orgCode) throws Exception {
        return (UserAuthAdapter) getAdapter(orgCode, AdapterConstants.USERAUTH_ADAPTER_IMPL, DEFAULT_USERAUTH_ADAPTER);
    }

    private static Object getAdapter(String orgCode, String implProperty, String defaultImpl) {
        String impl = PropertyHelper.getTenantPropertyValue(orgCode, implProperty);
        // A value of only whitespace counts as unset, so the organization gets the default XAPI
        // adapter instead of a lookup on a blank name.
        if (impl == null || impl.trim().length() == 0) {
            impl = defaultImpl;
        }
        ConfiguratorLogger.debug(AdapterFactoryHelper.class, "Adapter for " + orgCode + ": " + impl);
        // Trimmed so that stray spaces around a configured class name do not break the lookup by
        // name. The caller's cast throws ClassCastException if the named class does not implement
        // the expected adapter interface.
        return OMWrapper.getObjectByName(impl.trim());
    }
}
