package com.pelmevel.yfc.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class YFCElementTest {

	@Test
	public void buildsAndSerialisesAnApiInputAsTheAdaptersDo() {
		YFCElement root = YFCDocument.createDocument("ItemList").getDocumentElement();
		root.setAttribute("CallingOrganizationCode", "ORG");
		root.setAttribute("CustomerID", null);
		YFCElement item = root.createChild("Item");
		item.setAttribute("ItemID", "A&B");
		// Appending a created child again only moves it.
		root.appendChild(item);
		root.createChild("Item").setAttribute("External", "Y");

		assertEquals("<ItemList CallingOrganizationCode=\"ORG\"><Item ItemID=\"A&amp;B\"/><Item External=\"Y\"/></ItemList>",
				root.getString());
		assertEquals(root.getString(), root.toString());

		YFCElement parsed = YFCDocument.getDocumentFor("<A>\n <B x=\"1\"/>\n <C/>\n</A>").getDocumentElement();
		Iterator<YFCElement> children = parsed.getChildren();
		assertEquals("B", children.next().getTagName());
		assertEquals("C", children.next().getTagName());
		assertTrue(!children.hasNext());
		assertEquals("1", parsed.getChildElement("B").getAttribute("x"));
		assertNull(parsed.getChildElement("B").getAttribute("y"));
		assertTrue(root.getFirstChildElement().getNextSiblingElement().getBooleanAttribute("External", false));
	}
}
