package com.selnolia.api.apps.configService;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a service response: a name, attributes in insertion order and child nodes. A node
 * can also wrap an existing element (for example a nested ConfiguratorBOM), which is then written
 * as it is.
 */
public class ServiceNode {
	protected String m_name = null;
	/**
	 * Adding an existing name again replaces its value but keeps its original position.
	 */
	protected Map<String, String> m_attributes = new LinkedHashMap<String, String>();
	protected List<ServiceNode> m_children = new ArrayList<ServiceNode>();
	/**
	 * When this is set, name, attributes and children are ignored on output.
	 */
	protected YFCElement m_element = null;

	public ServiceNode(String name) {
		m_name = name;
	}

	public ServiceNode(String name, YFCElement element) {
		m_name = name;
		m_element = element;
	}

	/**
	 * A null value leaves the attribute out.
	 */
	public void addAttribute(String name, String value) {
		if (value != null) {
			m_attributes.put(name, value);
		}
	}

	public void addAttribute(String name, int value) {
		// Unlike the String form, this always writes the attribute.
		m_attributes.put(name, Integer.toString(value));
	}

	public void addChild(ServiceNode child) {
		m_children.add(child);
	}

	/**
	 * Appends this node and its children as XML, indented by indent spaces.
	 */
	public void toXML(StringBuffer sb, int indent) {
		if (m_element != null) {
			String xml = m_element.toString();
			// The wrapped element is nested, so an XML declaration must not be repeated.
			if (xml.startsWith("<?xml")) {
				// Everything up to the first "?>" is cut, and the rest is trimmed.
				xml = xml.substring(xml.indexOf("?>") + 2).trim();
			}
			pad(sb, indent).append(xml).append('\n');
			return;
		}
		pad(sb, indent).append('<').append(m_name);
		for (Map.Entry<String, String> attr : m_attributes.entrySet()) {
			// Values are single-quoted, so apostrophes in values are escaped. Attribute names are
			// written as given.
			sb.append(' ').append(attr.getKey()).append("='").append(escape(attr.getValue())).append('\'');
		}
		// A node without children is written self-closing, e.g. <Model Name='a'/>.
		if (m_children.isEmpty()) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		for (ServiceNode child : m_children) {
			child.toXML(sb, indent + 2);
		}
		pad(sb, indent).append("</").append(m_name).append(">\n");
	}

	private static StringBuffer pad(StringBuffer sb, int indent) {
		for (int i = 0; i < indent; i++) {
			sb.append(' ');
		}
		return sb;
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the entities added afterwards are not escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}
}
