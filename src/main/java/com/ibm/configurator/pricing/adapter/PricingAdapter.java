package com.ibm.configurator.pricing.adapter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * This interface should be implemented to supply item prices and the valid currencies of a tenant
 * to the Configurator
 */
public interface PricingAdapter {

    /**
     * Prices the given items (sku, quantity, unit of measure and path set) and returns one priced
     * item per line the provider answers; the path ties a priced line to its input item.
     */
    public List<PriceItem> getItemPrices(List<PriceItem> items, String tenantId, String localeCode,
            Timestamp pricingDate, String currency, String customerId, String buyerUserId,
            Map<String, String> extraParams) throws Exception;

    /**
     * Declared to throw Exception, so callers must handle a failed check apart from a false
     * answer.
     */
    public boolean validateCurrency(String currency, String tenantId) throws Exception;
}
