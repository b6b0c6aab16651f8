/*
 * Rewrites an XML selection-criteria string by setting the attribute values that XPath expressions
 * select. Numbered expression and value pairs are read from vrProperties into an ordered map, and
 * bracketed values are expanded through the expression evaluator. The criteria are then parsed
 * into a DOM, the attribute nodes each expression matches are overwritten in order, and the
 * document is written back to text. Errors from parsing, XPath or the transformer are rethrown as
 * ConfiguratorException.
 */
package com.ibm.configurator.ddm.valueresolver.impl;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.ibm.configurator.ddm.ExpressionEvaluator;
import com.ibm.configurator.ddm.valueresolver.AbstractValueResolver;
import com.ibm.configurator.ddm.valueresolver.ResolutionResult;
import com.pelmevel.yfc.core.YFCObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XpathValueResolver extends AbstractValueResolver {
	@Override
	public ResolutionResult resolve(String itemFullName, String selectionCriteria, IPropertyList epc,
			Map<String, String> vrProperties, ExpressionEvaluator expressionEvaluator, String localCode,
			Timestamp configurationDate, String customerId, String buyerUserId,
			boolean ignoreCustomerEntitlementsCheck, Map<String, String> mdmConfigurationProperties)
			throws ConfiguratorException {
		boolean resolved = true;
		Map<String, String[]> xpathMap = new LinkedHashMap<>();
		// Pairs are numbered from 1 and read until the first index that lacks either property, so
		// for pairs 1, 2 and 4 the loop stops at 3 and never reads 4.
		int i = 1;
		while (true) {
			String key = vrProperties.get("DDM VR: XPATH EXP " + i);
			String value = vrProperties.get("DDM VR: XPATH VALUE " + i);
			if (key != null && value != null) {
				key = key.trim();
				value = value.trim();
				// A value such as "[expr]" loses its first and last characters before it is
				// evaluated; a null or empty result marks the whole call unresolved.
				if (value.startsWith("[")) {
					List<String> values = expressionEvaluator.evaluate(value.substring(1, value.length() - 1));
					if (values == null || values.isEmpty()) {
						resolved = false;
						break;
					}
					String[] valueArr = new String[values.size()];
					valueArr = values.toArray(valueArr);
					// LinkedHashMap keeps insertion order, so substitutions run in property-number
					// order; a repeated expression keeps its first position but takes the later
					// values.
					xpathMap.put(key, valueArr);
				} else {
					xpathMap.put(key, new String[] { value });
				}
				i++;
			} else {
				break;
			}
		}
		// An unresolved result has no criteria or values set.
		if (!resolved) {
			ResolutionResult rr = new ResolutionResult();
			rr.setResolved(false);
			return rr;
		} else {
			Document doc = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities from the selection criteria
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(new InputSource(new StringReader(selectionCriteria)));
			} catch (ParserConfigurationException | SAXException | IOException e1) {
				e1.printStackTrace();
				throw new ConfiguratorException(e1);
			}
			XPath xpath = XPathFactory.newInstance().newXPath();
			for (Map.Entry<String, String[]> entry : xpathMap.entrySet()) {
				if(!YFCObject.isVoid(entry.getValue())){
					NodeList myNodeList = null;
					try {
						myNodeList = (NodeList) xpath.compile(entry.getKey()).evaluate(doc, XPathConstants.NODESET);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
						throw new ConfiguratorException(e);
					}
					if(!YFCObject.isVoid(myNodeList)){
						// Values are matched to nodes by position: with 2 values and 3 matching
						// nodes, the third node keeps its current value.
						int count = Math.min(entry.getValue().length, myNodeList.getLength());
						for(int i1=0;i1<count;i1++){
							Node targetNode = myNodeList.item(i1);
							// Only attribute nodes are written; a matched element or text node is
							// left unchanged but still uses up its value slot.
							if (targetNode.getNodeType() == Node.ATTRIBUTE_NODE)
								targetNode.setNodeValue(entry.getValue()[i1]);
						}
					}
				}
			}
			// To get the new selection-criteria
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = tf.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}
			try {
				transformer.transform(domSource, result);
			} catch (TransformerException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}
			ResolutionResult rr = new ResolutionResult();
			rr.setResolved(true);
			// The identity transformer uses default output settings, so the returned text starts
			// with an XML declaration.
			rr.setSelectionCriteria(writer.toString());
			// The map is returned even for expressions that matched no attribute.
			rr.setVariableValues(xpathMap);
			return rr;
		}
	}
}
