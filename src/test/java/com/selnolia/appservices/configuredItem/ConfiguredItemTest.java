/*
 * Parses ConfiguratorBOM XML with ConfiguredItem, checks the line items, typed properties,
 * messages and prices it yields, then writes them back with toXML. Parsing and writing the written
 * text again must give identical output, so the writer's form is stable. The second test traces
 * price rounding and the quantity-weighted total through nested lines.
 */
package com.selnolia.appservices.configuredItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;

import java.math.BigDecimal;

import org.junit.Test;

public class ConfiguredItemTest {

	/**
	 * A bike head line with a price lock, a setup price and two properties, one of them external.
	 * It holds a frame with typed properties and a bell with quantity zero.
	 */
	static final String BOM = "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<ConfiguratorBOM ModelName='bike' errors='true' containerOnly='false' Version='1.0'>\n"
			+ "    <message type='warning' item='bike.frame' value='Frame &amp; fork differ' />\n"
			+ "<LineItem SKU='B-1' Name='bike' Quantity='1' CommerceItemKey='' lockprice='true' Price='100.0000'"
			+ " leadTime='2.0' ItemID='0' ItemKey='7' Visible='true' RulePicked='false'>\n"
			+ "<AdditionalLinePrices>\n<AdditionalLinePrice PriceTypeName='Setup' IsPriceLocked='true' Price='5.5000' />\n</AdditionalLinePrices>\n"
			+ "    <property name='COLOR' value='red' type='String' />\n"
			+ "    <property name='REGION' value='EU' type='String' external='true' />\n"
			+ "<LineItem SKU='F-2' Name='frame' Quantity='2' CommerceItemKey='ck1' Price='12.5000' leadTime='0.0' uevValue='58cm'"
			+ " ItemID='3' Visible='true' RulePicked='true'>\n"
			+ "    <property name='SIZE' value='58' type='int' />\n"
			+ "    <property name='WEIGHT' value='1.75' type='double' />\n"
			+ "    <property name='BUILT' value='86400000' type='date' />\n"
			+ "</LineItem>\n"
			+ "<LineItem Name='bell' Quantity='0' CommerceItemKey='' Price='1.0000' leadTime='0.0' ItemID='4' Visible='true' RulePicked='false'/>\n"
			+ "</LineItem>\n"
			+ "</ConfiguratorBOM>";

	@Test
	public void bomSurvivesParseAndWriteBack() throws Exception {
		ConfiguredItem ci = new ConfiguredItem();
		// Line items are keyed by their dotted name path from the root, as in bike.frame.
		ILineItemContainer c = ci.parse(BOM);

		assertEquals("bike", c.getModelName());
		assertTrue(c.getHasErrors());
		IMessage m = (IMessage) c.getMessages().get(0);
		assertEquals("warning", m.getType());
		assertEquals("bike.frame", m.getName());
		// The &amp; in the attribute is decoded to a plain ampersand when parsed.
		assertEquals("Frame & fork differ", m.getMessage());

		ILineItem frame = (ILineItem) c.getLineItemMap().get("bike.frame");
		assertEquals(2, frame.getQuantity());
		assertEquals("58cm", frame.getValue());
		// Property values come back typed by their type attribute: int as Integer, double as
		// Double.
		assertEquals(Integer.valueOf(58), frame.get("SIZE").getValue());
		assertEquals(Double.valueOf(1.75), frame.get("WEIGHT").getValue());
		// compareTo ignores scale, so the 12.5000 from the XML equals 12.5.
		assertEquals(0, new BigDecimal("12.5").compareTo(frame.getPrice()));
		assertEquals(Boolean.TRUE, frame.getIsPriceLocked()); // lockprice inherited from the parent
		ILineItem bike = c.getMajorLineItem();
		// Only REGION carries external='true', so it is the first external input property.
		assertEquals("EU", bike.getExternalInputProperties().get(0).getValue());
		assertEquals(5.5, bike.getAdditionalLinePrices().get(0).getPrice().doubleValue(), 0.0);

		String written = ci.toXML(c, "UTF-8");
		// the empty "bell" line is compressed away; everything else is written back
		assertTrue(written, written.indexOf("Name='bell'") < 0);
		// The message is re-escaped on write, and the date property keeps its raw value.
		assertTrue(written, written.indexOf("<message type='warning' item='bike.frame' value='Frame &amp; fork differ' />") >= 0);
		assertTrue(written, written.indexOf("<property name='REGION' value='EU' type='String' external='true' />") >= 0);
		assertTrue(written, written.indexOf("<property name='BUILT' value='86400000' type='date' />") >= 0);

		// Parsing the written text and writing it again must reproduce it exactly.
		String again = ci.toXML(ci.parse(written), "UTF-8");
		assertEquals(written, again);
	}

	@Test
	public void pricesLocksAndDecimalPropertiesKeepTheirValues() throws Exception {
		ConfiguredItem ci = new ConfiguredItem();
		// A kit holding two packs, each holding three cables. The pack price carries five decimals
		// to test rounding.
		ILineItemContainer c = ci.parse("<ConfiguratorBOM ModelName='kit' Version='1.0'>\n"
				+ "<LineItem Name='kit' Quantity='1' Price='0' ItemID='0' Visible='true' RulePicked='false'>\n"
				+ "<AdditionalLinePrices>\n<AdditionalLinePrice PriceTypeName='Setup' IsPriceLocked='false' Price='1.0000' />\n</AdditionalLinePrices>\n"
				+ "<LineItem Name='pack' Quantity='2' Price='12.30035' ItemID='1' Visible='true' RulePicked='false'>\n"
				+ "    <property name='RATE' value='0.1' type='bigdecimal' />\n"
				+ "<LineItem Name='cable' Quantity='3' Price='1' ItemID='2' Visible='true' RulePicked='false'/>\n"
				+ "</LineItem>\n</LineItem>\n</ConfiguratorBOM>");
		// Worked total: 12.30035 rounds to 12.3004, and two packs give 24.6008. The cables count 2
		// × 3 × 1 = 6, so the total is 30.6008. Neither the kit's 0 price nor the 1.0000 setup
		// price is part of it.
		LineItem pack = (LineItem) c.getLineItemMap().get("kit.pack");
		assertEquals(new BigDecimal("12.3004"), pack.getPrice()); // half-up at the list price precision, 4
		assertEquals(2 * 12.3004 + 2 * 3 * 1, c.getTotalPrice(), 0.00001); // three cables in each pack
		// An unlocked additional price is written back with IsPriceLocked='false'.
		assertTrue(ci.toXML(c, "UTF-8").contains("IsPriceLocked='false'"));

		LineItem copy = new LineItem(); // as the BOM's JSON writes and reads its properties
		copy.setProperty(pack.getProperty());
		// BigDecimal equals also compares scale, so the value must read back as exactly 0.1 after
		// its property list is handed to another line.
		assertEquals(new BigDecimal("0.1"), copy.get("RATE").getValue());
	}
}
