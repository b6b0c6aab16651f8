package com.pelmevel.yfc.dom;

import com.ibm.configurator.common.Utils;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper for a DOM Element.
 */
@SuppressWarnings("serial")
public class YFCElement extends YFCNode {

	private static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public YFCElement(YFCDocument doc, Element domElement) {
		super(doc, domElement);
	}

	private Element getElement() {
		return (Element) getDOMNode();
	}

	public String getTagName() {
		return getElement().getTagName();
	}

	/**
	 * Null when the attribute is absent.
	 */
	public String getAttribute(String name) {
		// DOM getAttribute returns "" for an absent attribute. hasAttribute is what separates
		// absent from present but empty.
		if (!getElement().hasAttribute(name)) {
			return null;
		}
		return getElement().getAttribute(name);
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String name, String value) {
		if (value == null) {
			getElement().removeAttribute(name);
		} else {
			getElement().setAttribute(name, value);
		}
	}

	public boolean hasAttribute(String name) {
		return getElement().hasAttribute(name);
	}

	/**
	 * True for Y, yes, true or t (any case); the default when the attribute is absent or blank.
	 */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		String value = getAttribute(name);
		// Only absent or blank values take the default. Any other text is decided by Utils.isTrue.
		if (Utils.isVoid(value)) {
			return defaultValue;
		}
		return Utils.isTrue(value);
	}

	/**
	 * Writes the date alone (YDate.getString, yyyy-MM-dd).
	 */
	public void setDateAttribute(String name, YDate date) {
		setAttribute(name, date == null ? null : date.getString());
	}

	/**
	 * Writes date and time as yyyy-MM-dd'T'HH:mm:ss.
	 */
	public void setDateTimeAttribute(String name, YDate date) {
		setAttribute(name, date == null ? null : date.getString(DATETIME_FORMAT));
	}

	/**
	 * Creates an element of this document and appends it to this element.
	 */
	public YFCElement createChild(String tagName) {
		// The child is created through this element's own document. DOM refuses to append a node
		// that belongs to another document.
		YFCElement child = getOwnerDocument().createElement(tagName);
		appendChild(child);
		return child;
	}

	/**
	 * Deep-imports an element of another document and appends it to this element.
	 */
	public YFCElement importNode(YFCElement node) {
		// The deep import copies the whole subtree into this document and leaves the source
		// element unchanged.
		YFCElement imported = getOwnerDocument().importNode(node, true);
		appendChild(imported);
		return imported;
	}

	/**
	 * The first direct child element with this tag name, or null.
	 */
	public YFCElement getChildElement(String tagName) {
		for (YFCElement child = getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
			// The full node name is compared, so a prefixed element such as "ns:Item" matches only
			// "ns:Item".
			if (child.getNodeName().equals(tagName)) {
				return child;
			}
		}
		return null;
	}

	public YFCElement getFirstChildElement() {
		return nextElement(getDOMNode().getFirstChild());
	}

	public YFCElement getNextSiblingElement() {
		return nextElement(getDOMNode().getNextSibling());
	}

	private YFCElement nextElement(Node node) {
		// Skips text, comment and other non-element nodes between elements.
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (YFCElement) getYFCObject1(node);
	}

	/**
	 * Iterates over the child elements only, as they are when this is called.
	 */
	public YFCIterable<YFCElement> getChildren() {
		// The elements are collected first, so adding or removing children while iterating does
		// not change what is visited.
		final List<Node> elements = new ArrayList<Node>();
		for (Node node = getDOMNode().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				elements.add(node);
			}
		}
		return new YFCNodeListIterator<YFCElement>(document, new NodeList() {
			public Node item(int index) {
				// Returns null past the end, as NodeList.item does.
				return index < elements.size() ? elements.get(index) : null;
			}

			public int getLength() {
				return elements.size();
			}
		});
	}

	/**
	 * The XML text of this element and its subtree, without an XML declaration.
	 */
	public String getString() {
		try {
			StringWriter writer = new StringWriter();
			OutputFormat format = new OutputFormat();
			format.setOmitXMLDeclaration(true);
			XMLSerializer serializer = new XMLSerializer(writer, format);
			serializer.serialize(getElement());
			return writer.toString();
		} catch (IOException ex) {
			// IOException is rethrown as the unchecked YFCException.
			throw new YFCException(ex);
		}
	}

	public String toString() {
		return getString();
	}
}
