/*
 * Prices one laptop line through the pricing adapter of DEFAULT against the server that
 * OutsideServerStandIn starts. It checks the unit, extended and line prices and the additional
 * prices, then checks currency validation.
 */
package com.ibm.configurator.sterling.pricing.adapter.impl;

import static com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;
import com.ibm.configurator.pricing.adapter.PriceItem;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class XAPIPricingAdapterTest {

    private static PricingAdapter adapter;

    @BeforeClass
    public static void startServer() throws Exception {
        OutsideServerStandIn.start();
        adapter = AdapterFactoryHelper.getPricingAdapter(ORG);
    }

    @Test
    public void pricesItemsWithAdditionalPrices() throws Exception {
        // A single request item; its path comes back on the result, which lets a result be matched
        // to its line.
        PriceItem in = new PriceItem();
        in.setSku("LAPTOP-15");
        in.setQuantity(2.0);
        in.setUom("EACH");
        in.setPath("Laptop.Base.LAPTOP-15");
        List<PriceItem> out = adapter.getItemPrices(Collections.singletonList(in), ORG, "en_US",
                new Timestamp(System.currentTimeMillis()), "USD", "CUST-100", null, null);

        assertEquals(1, out.size());
        PriceItem p = out.get(0);
        assertEquals("Laptop.Base.LAPTOP-15", p.getPath());
        assertEquals(1100.0, p.getUnitPrice(), 0.001); // CUST-100's own price
        // The price is the unit price times the quantity: 1100 × 2 = 2200.
        assertEquals(2200.0, p.getPrice().doubleValue(), 0.001);
        // 2200 plus 198 for the warranty gives 2398.
        assertEquals(2398.0, p.getLinePrice(), 0.001); // with the charged warranty, not the informational fee
        List<AdditionalLinePrice> extra = p.getAdditionalLinePrices();
        // Both additional prices come back, the charged warranty first and the informational entry
        // second.
        assertEquals(2, extra.size());
        assertEquals("Extended Warranty", extra.get(0).getPriceTypeName());
        assertEquals("YEARLY", extra.get(0).getReccurringType());
        assertEquals(198.0, extra.get(0).getPrice(), 0.001);
        assertFalse(extra.get(0).isPriceForInfo());
        // The informational entry is also locked.
        assertTrue(extra.get(1).isPriceForInfo() && extra.get(1).isPriceLocked());
    }

    @Test
    public void validatesCurrencies() throws Exception {
        // EUR is a known currency and JPY is not.
        assertTrue(adapter.validateCurrency("EUR", ORG));
        assertFalse(adapter.validateCurrency("JPY", ORG));
    }
}
