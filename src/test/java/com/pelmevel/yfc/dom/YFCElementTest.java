/*
 * Checks how YFCElement builds an API input and serializes it with getString, and that getChildren
 * skips the whitespace text between elements.
 */
package com.pelmevel.yfc.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class YFCElementTest {

	@Test
	public void buildsAnApiInputAsTheAdaptersDo() {
		YFCElement root = YFCDocument.createDocument("ItemList").getDocumentElement();
		root.setAttribute("CallingOrganizationCode", "ORG");
		// XAPIPricingAdapter passes a null customer: the attribute is left out.
		root.setAttribute("CustomerID", null);
		// The & in the value must come out as &amp; in the serialized string.
		root.createChild("Item").setAttribute("ItemID", "A&B");

		assertEquals("<ItemList CallingOrganizationCode=\"ORG\"><Item ItemID=\"A&amp;B\"/></ItemList>", root.getString());
	}

	@Test
	public void childrenAreTheChildElementsOnly() {
		// The newlines and spaces here become text nodes, which the iterator must not return.
		YFCElement parsed = YFCDocument.getDocumentFor("<A>\n <B/>\n <C/>\n</A>").getDocumentElement();
		Iterator<YFCElement> children = parsed.getChildren();
		assertEquals("B", children.next().getTagName());
		assertEquals("C", children.next().getTagName());
		assertTrue(!children.hasNext());
	}
}
