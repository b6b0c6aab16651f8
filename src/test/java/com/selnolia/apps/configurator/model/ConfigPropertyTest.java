/*
 * Checks that ConfigProperty converts a value to the class its type code stands for. Also checks
 * that an item's reset brings a changed model property back to its earlier value and drops
 * run-time ones.
 */
package com.selnolia.apps.configurator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.selnolia.apps.configurator.bean.OptionItemBean;

import java.math.BigDecimal;

import org.junit.Test;

public class ConfigPropertyTest {

	@Test
	public void valuesTakeTheClassOfTheirTypeCode() {
		// Codes seen here: 1 gives Double, 3 Integer, 5 BigDecimal, 6 Long and 0 String. With code
		// 1 an empty string becomes 0.0.
		assertEquals(Double.valueOf(1.0), new ConfigProperty("_errorsInModel", Integer.valueOf(1), 1).getValue());
		assertEquals(Integer.valueOf(5), new ConfigProperty("n", "5", 3).getValue());
		assertEquals(Long.valueOf(86400000L), new ConfigProperty("d", "86400000", 6).getValue());
		assertEquals(new BigDecimal("2.5"), new ConfigProperty("b", Double.valueOf(2.5), 5).getValue());
		assertEquals("7", new ConfigProperty("_removeId", Integer.valueOf(7), 0).getValue());
		assertEquals(Double.valueOf(0.0), new ConfigProperty("w", "", 1).getValue());
	}

	@Test
	public void resetRestoresTheModelValueAndDropsRunTimeProperties() {
		OptionItemBean item = new OptionItemBean();
		item.setName("frame");
		item.set("UI: PRICE", 10.0);

		// The clone must hold its own properties, else setting 12.0 on item would show in copy
		// too.
		OptionItemBean copy = (OptionItemBean) item.clone();
		item.set("UI: PRICE", 12.0); // a run-time change of a model property
		item.setNestedConfiguration("<ConfiguratorBOM/>"); // transient

		assertEquals(Double.valueOf(10.0), copy.getNumericProperty("UI: PRICE")); // copies are independent
		item.reset();
		assertEquals(Double.valueOf(10.0), item.getNumericProperty("UI: PRICE"));
		assertEquals("frame", item.getName());
		assertNull(item.getNestedConfiguration());
		assertFalse(item.getProperties().exist("_nestedConfiguration"));
	}
}
