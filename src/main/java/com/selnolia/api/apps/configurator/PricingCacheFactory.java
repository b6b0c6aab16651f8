package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.sql.Timestamp;
import java.util.List;

/**
 * Reads and writes entries in the shared "configPricingCache", keyed by model, currency, customer
 * context, date, entitlement flag and attribute values.
 */
public class PricingCacheFactory
{

  /**
   * Looks up the pricing cache entry keyed by a NewPricingCacheId.
   * 
   * @param modelName
   * @param currency
   * @param customerId
   * @param enterpriseCode
   * @param organizationCode
   * @param configurationDate
   * @param ignoreCustomerEntitlments
   * @param attrValues
   * @return the cached entry, or null if none was found
   */
  public static IPricingCache get(String modelName, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, List<String> attrValues)
  {
    // get and put must build the key from the same fields in the same order, or stored entries are
    // never found.
    ISelnoliaCache cache = CacheFactory.getCache("configPricingCache");
    //Making pricing cache ID against model name, customer ID etc.
    NewPricingCacheId id = (NewPricingCacheId) OMWrapper.getObject(NewPricingCacheId.class, modelName, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, attrValues);
    ConfiguratorLogger.debug(PricingCacheFactory.class, "Cache lookup key = " + id.getLookupKey());
    //Getting current pricing cache object
    IPricingCache obj = null;
    // Any cache failure is logged and treated as a miss, so callers see null rather than an
    // exception.
    try
    {
      obj = (IPricingCache) cache.getObject(id);
    } catch (Exception ex)
    {
      ConfiguratorLogger.error(PricingCacheFactory.class, "Error fetching cache item",ex);
    }
    ConfiguratorLogger.debug(PricingCacheFactory.class,"Looking up for pricing cache key : " + id.getLookupKey() + " returned: " + (obj == null ? "null" : "non-null object"), null);
    return obj;
  }

  /**
   * This is storing object in pricing-cache
   * @param entry
   */
  public static void put(IPricingCache entry)
  {
    // The key comes entirely from the entry's own fields, so an entry with the same fields
    // replaces the one already stored.
    ISelnoliaCache cache = CacheFactory.getCache("configPricingCache");
    //Making pricing cache id
    NewPricingCacheId id = (NewPricingCacheId) OMWrapper.getObject(NewPricingCacheId.class, entry.getModelName(), entry.getCurrency(), entry.getCustomerId(), entry.getEnterpriseCode(), entry.getOrganizationCode(), entry.getConfigurationDate(), entry.ignoreCustomerEntitlements(), entry.getAttributeValues());
    ConfiguratorLogger.debug(PricingCacheFactory.class, "Cache key id :" + id.getLookupKey());
    //Setting pricing cache object against pricing cache id
    cache.setObject(id, entry);

  }
}
