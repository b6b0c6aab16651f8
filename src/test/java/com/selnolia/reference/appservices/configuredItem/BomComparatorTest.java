/*
 * Checks BomComparator on small BOMs parsed from XML: which differences it lists, their order and
 * value format, and its refusal to compare BOMs of different models.
 */
package com.selnolia.reference.appservices.configuredItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.appservices.configuredItem.ConfiguredItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BomComparatorTest {

	/**
	 * Wraps the given lines under one root line named bike, in a BOM of the given model name.
	 */
	private static ILineItemContainer bom(String model, String children) throws Exception {
		return new ConfiguredItem().parse("<ConfiguratorBOM ModelName='" + model + "' Version='1.0'>"
				+ "<LineItem Name='bike' Quantity='1' Price='10' ItemID='0' Visible='true' RulePicked='false'>"
				+ children + "</LineItem></ConfiguratorBOM>");
	}

	/**
	 * Every line has ItemID 1 and price 3, so lines differ only by name and quantity.
	 */
	private static String line(String name, int qty) {
		return "<LineItem Name='" + name + "' SKU='S-" + name + "' Quantity='" + qty
				+ "' Price='3' ItemID='1' Visible='true' RulePicked='false'/>";
	}

	@Test
	public void reportsAddedRemovedAndChangedLinesSortedByName() throws Exception {
		ILineItemContainer source = bom("bike", line("bell", 1) + line("frame", 1));
		ILineItemContainer target = bom("bike", line("frame", 2) + line("light", 1));

		List diffs = new BomComparator(source, target).compare();

		List<String> got = new ArrayList<String>();
		for (Object o : diffs) {
			IBomDifference d = (IBomDifference) o;
			got.add(d.getDifferenceType() + " " + d.getAttributeName() + " " + d.getOriginalValue() + " " + d.getNewValue());
		}
		List<String> expected = new ArrayList<String>();
		// bell, only in source, has type 1 with an empty original and a null new value. The
		// changed frame quantity has type 2 and is named down to the attribute. light, only in
		// target, has type 0. Entries follow name order.
		expected.add("1 bike.bell  null");
		expected.add("2 bike.frame.Quantity 1 2");
		expected.add("0 bike.light null ");
		assertEquals(expected, got);
	}

	@Test
	public void refusesBomsOfDifferentModels() throws Exception {
		try {
			new BomComparator(bom("bike", ""), bom("car", "")).compare();
			fail();
		} catch (ConfiguredItemException e) {
			// expected: the model names must match
		}
	}
}
