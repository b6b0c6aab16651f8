/*
 * Exercises the catalog adapter of organization DEFAULT against the server that
 * OutsideServerStandIn starts: category browsing, product search, child products, entitlements and
 * customer checks. The adapter is looked up once, after the server has started and its port has
 * been set as a system property. The ids helper reduces each result to a sorted set of strings, so
 * every check is a single string comparison that does not depend on the order of the results.
 */
package com.ibm.configurator.sterling.catalog.adapter.impl;

import static com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn.ORG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.catalog.adapter.CatalogAdapterV2;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class XAPICatalogAdapterTest {

    /**
     * Shared by all tests and set in startServer once the server is running.
     */
    private static CatalogAdapterV2 adapter;

    @BeforeClass
    public static void startServer() throws Exception {
        OutsideServerStandIn.start();
        adapter = (CatalogAdapterV2) AdapterFactoryHelper.getCatalogAdapter(ORG);
    }

    /** "type:id" of each catalog item, categories by CategoryID and products by sku plus parent key. */
    private static TreeSet<String> ids(List<CatalogItem> items) {
        TreeSet<String> ids = new TreeSet<String>();
        for (CatalogItem i : items) {
            // A product with a parent gets "<" and the parent id, as in P:RAM-16GB<K_LAPTOP15,
            // while a product without one shows only its sku.
            ids.add(i.getType() == CatalogItem.CATEGORY ? "C:" + i.getCategoryID()
                    : "P:" + i.getSku() + (i.getParentProductId() == null ? "" : "<" + i.getParentProductId()));
        }
        return ids;
    }

    @Test
    public void listsCategoriesAndTheirProducts() throws Exception {
        // With no category given, the answer holds two categories and one product.
        assertEquals("[C:ACCESSORIES, C:COMPUTERS, P:CABLE-USB]",
                ids(adapter.getProductCategoryAndProduct(null, null, null, ORG, "en_US")).toString());
        // The category argument has the form id:path; below it come two categories, the laptop,
        // and its two parts, which carry the laptop's key as their parent.
        assertEquals("[C:COMPONENTS, C:LAPTOPS, P:LAPTOP-15, P:RAM-16GB<K_LAPTOP15, P:SSD-512<K_LAPTOP15]",
                ids(adapter.getProductCategoryAndProduct("CAT_COMPUTERS:/MASTER_CATALOG/COMPUTERS/LAPTOPS", null, null, ORG, "en_US")).toString());
    }

    @Test
    public void searchesProductsByIdAndName() throws Exception {
        // Searching byId for LAP finds LAPTOP-15 and also the two parts whose parent is its key.
        assertEquals("[P:LAPTOP-15, P:RAM-16GB<K_LAPTOP15, P:SSD-512<K_LAPTOP15]", ids(adapter.getProducts("LAP", "byId", ORG, "en_US")).toString());
        // With a null search type, nothing is found.
        assertEquals("[]", ids(adapter.getProducts("LAP", null, ORG, "en_US")).toString());
        // byName finds the item named Wireless mouse from the lower-case text mouse.
        List<CatalogItem> byName = adapter.getProducts("mouse", "byName", ORG, "en_US");
        assertEquals("[P:MOUSE-W]", ids(byName).toString());
        assertEquals("Wireless mouse", byName.get(0).getName());
    }

    @Test
    public void givesChildrenAndEntitlements() throws Exception {
        // Children come back without a parent id, unlike the same parts listed from a category.
        assertEquals("[P:RAM-16GB, P:SSD-512]", ids(adapter.getChildProducts("LAPTOP-15", ORG, "en_US")).toString());

        List<String> skus = Arrays.asList("LAPTOP-15", "DESKTOP-PRO", "BAG-15");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // DESKTOP-PRO's dates have passed; BAG-15 has none
        assertEquals("{BAG-15:EACH=true, DESKTOP-PRO:EACH=false, LAPTOP-15:EACH=true}",
                new TreeMap<String, Boolean>(adapter.getEntitlements(skus, ORG, "en_US", now, "CUST-100", null, false, null)).toString());
        // CUST-200 may order only the laptop and its parts, unless entitlements are ignored
        Map<String, Boolean> restricted = adapter.getEntitlements(skus, ORG, "en_US", now, "CUST-200", null, false, null);
        // For CUST-200 the map leaves out the SKUs it may not order, instead of marking them false
        // as it does for the expired DESKTOP-PRO.
        assertEquals("{LAPTOP-15:EACH=true}", restricted.toString());
        // With the ignore flag set to true, all three SKUs come back for CUST-200.
        assertEquals(3, adapter.getEntitlements(skus, ORG, "en_US", now, "CUST-200", null, true, null).size());
    }

    @Test
    public void validatesCustomers() throws Exception {
        // CUST-100 is known to the server and CUST-999 is not.
        assertTrue(adapter.validateCustomer("CUST-100", ORG));
        assertFalse(adapter.validateCustomer("CUST-999", ORG));
    }
}
