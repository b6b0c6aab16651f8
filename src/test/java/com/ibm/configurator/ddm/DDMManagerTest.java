/*
 * Runs DDMManager.updateModel on a model with one option class whose DDM properties point at a
 * catalog data source, and checks the option items the method adds under it. The catalog answers
 * come from the server that OutsideServerStandIn starts. The test puts a ConfiguratorContext in
 * the ContextHolder before the call, and the @After method clears it so the next test starts
 * without one. Items are collected into a sorted set of strings, so the assertion does not depend
 * on child order.
 */
package com.ibm.configurator.ddm;

import static com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn.ORG;
import static org.junit.Assert.assertEquals;

import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DDMManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // start returns at once if the server is already running, so each test class can call it.
        OutsideServerStandIn.start();
    }

    @After
    public void clearContext() {
        ContextHolder.clear();
    }

    /** An option class filled from the catalog as its DDM properties and the tenant's ddm-config.xml say. */
    @Test
    public void fillsAnOptionClassFromTheDataSource() throws Exception {
        ModelBean model = new ModelBean(ORG);
        model.setName("Laptop");
        model.setFullName("Laptop");
        OptionClassBean accessories = new OptionClassBean(ORG);
        accessories.setName("Accessories");
        accessories.setFullName("Laptop.Accessories");
        accessories.set("DDM: DATA SOURCE NAME", "catalog");
        accessories.set("DDM DS: API NAME", "getItemList");
        // The selection criteria are split over two properties, the second ending in 1; joined,
        // they form one Item element with a category filter.
        accessories.set("DDM: SELECTION CRITERIA", "<Item>");
        accessories.set("DDM: SELECTION CRITERIA 1", "<CategoryFilter CategoryPath=\"/MASTER_CATALOG/ACCESSORIES\"/></Item>");
        accessories.set("DDM: ATTRIBUTE SELECTIONS", "Color");
        // The unit asked for; the assertion expects it only on an item that offers it, while the
        // other item keeps EACH.
        accessories.set("DDM: SELECTED UOM", "BOX");
        model.addChild(accessories);
        ContextHolder.set(new ConfiguratorContext(new HashMap(), new HashMap(), Locale.US, new Properties()));

        // Passes the customer CUST-100 and the current time; the remaining arguments are null or
        // false.
        DDMManager.getInstance().updateModel(model, ORG, null, "CUST-100", new Timestamp(System.currentTimeMillis()), false, null);

        TreeSet<String> options = new TreeSet<String>();
        // Each child is read as an IItemBean, and its full name, Color and unit-of-measure
        // property make up one string.
        for (Object child : accessories.getChildren()) {
            IItemBean item = (IItemBean) child;
            options.add(item.getFullName() + " " + item.getStringProperty("Color") + " " + item.getStringProperty("UI: PRODUCT UOM "));
        }
        // BAG-15 can be had in the selected BOX, MOUSE-W only in EACH
        assertEquals("[Laptop.Accessories.BAG-15 Black BOX, Laptop.Accessories.MOUSE-W Grey EACH]", options.toString());
    }
}
